/*
 * Keeps the incidents whose category starts with the motorcycle parking text for the 0 band, and
 * publishes that pattern and its icon through INFO. filter compiles the anchored pattern
 * case-insensitively on each call and returns matches in a new list in input order. The four
 * motorcycle band patterns differ right after "lots ", so any category matches at most one band.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class MotorcycleLotsBand0Filter implements IncidentFilter {
   private final String label = "MotorcycleLotsBand0";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(MotorcycleLotsBand0Filter.pattern, RegexOption.IGNORE_CASE);
      ArrayList<Incident> filtered = new ArrayList<>();
      Iterator<Incident> iterator = incidents.iterator();
      
      while(iterator.hasNext()) {
         Incident incident = iterator.next();
         if (regex.containsMatchIn(incident.getCategory())) {
            filtered.add(incident);
         }
      }
      
      return filtered;
   }
   
   public static final class Info implements FilterInfo {
      @Override
      public int getIcon() {
         return MotorcycleLotsBand0Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return MotorcycleLotsBand0Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final MotorcycleLotsBand0Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new MotorcycleLotsBand0Filter.Info();
      // " *" allows spaces before \b, so "Available Motorcycle Parking Lots 0" matches, and so
      // does the same text followed by further words.
      pattern = "^\\bavailable motorcycle parking lots 0 *\\b";
      icon = R.drawable.ic_carpark_y_0;
   }
}
