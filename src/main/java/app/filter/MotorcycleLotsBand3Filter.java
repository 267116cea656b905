/*
 * Keeps the incidents whose category starts with the motorcycle parking text for the over-50 band,
 * and provides the pattern and icon through the INFO singleton. On each call filter compiles a
 * case-insensitive regex, tests every category and returns the matching incidents in a new list,
 * preserving order and duplicates.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class MotorcycleLotsBand3Filter implements IncidentFilter {
   private final String label = "MotorcycleLotsBand3";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(MotorcycleLotsBand3Filter.pattern, RegexOption.IGNORE_CASE);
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
         return MotorcycleLotsBand3Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return MotorcycleLotsBand3Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final MotorcycleLotsBand3Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      // Assigning INFO ahead of pattern and icon is harmless: Info's getters read those fields
      // only when called, after this block has run.
      INFO = new MotorcycleLotsBand3Filter.Info();
      pattern = "^\\bavailable motorcycle parking lots > 50 *\\b";
      icon = R.drawable.ic_carpark_y_3;
   }
}
