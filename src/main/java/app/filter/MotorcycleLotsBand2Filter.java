/*
 * Keeps the incidents whose category begins with the motorcycle parking text for the 20 < 50 band,
 * and exposes the pattern and icon through INFO. filter compiles the pattern case-insensitively,
 * walks the list with an iterator and returns matches in a new list, in order; an empty list in
 * gives an empty list out.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class MotorcycleLotsBand2Filter implements IncidentFilter {
   private final String label = "MotorcycleLotsBand2";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(MotorcycleLotsBand2Filter.pattern, RegexOption.IGNORE_CASE);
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
         return MotorcycleLotsBand2Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return MotorcycleLotsBand2Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final MotorcycleLotsBand2Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new MotorcycleLotsBand2Filter.Info();
      // The trailing \b means "lots 20 < 50" matches but "lots 20 < 500" does not; case is
      // ignored, so "LOTS" also matches.
      pattern = "^\\bavailable motorcycle parking lots 20 < 50 *\\b";
      icon = R.drawable.ic_carpark_y_2;
   }
}
