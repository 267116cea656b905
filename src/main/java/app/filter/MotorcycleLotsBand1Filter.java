/*
 * Keeps the incidents whose category starts with the motorcycle parking text for the 1 < 20 band,
 * exposing the pattern and icon via the single INFO instance. filter checks each category once
 * against a case-insensitive regex built per call and gathers matches into a new list, leaving the
 * input untouched.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class MotorcycleLotsBand1Filter implements IncidentFilter {
   private final String label = "MotorcycleLotsBand1";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(MotorcycleLotsBand1Filter.pattern, RegexOption.IGNORE_CASE);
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
         return MotorcycleLotsBand1Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return MotorcycleLotsBand1Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final MotorcycleLotsBand1Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new MotorcycleLotsBand1Filter.Info();
      // The match is tied to the start of the category, so "Available Motorcycle Parking Lots 1 <
      // 20" matches but "Total available motorcycle parking lots 1 < 20" does not.
      pattern = "^\\bavailable motorcycle parking lots 1 < 20 *\\b";
      icon = R.drawable.ic_carpark_y_1;
   }
}
