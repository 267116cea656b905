/*
 * Keeps the incidents whose category starts with the heavy-vehicle parking text for the over-50
 * band, and exposes pattern and icon through INFO. filter builds a case-insensitive regex per
 * call, tests each category once and returns the matches as a new list in input order, empty when
 * none match.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class HeavyVehicleLotsBand3Filter implements IncidentFilter {
   private final String label = "HeavyVehicleLotsBand3";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(HeavyVehicleLotsBand3Filter.pattern, RegexOption.IGNORE_CASE);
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
         return HeavyVehicleLotsBand3Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return HeavyVehicleLotsBand3Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final HeavyVehicleLotsBand3Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new HeavyVehicleLotsBand3Filter.Info();
      // The > is a literal character here, not regex syntax: "Available Heavy Vehicle Parking Lots
      // > 50" matches, while "Lots > 500" does not, because no word boundary follows "50".
      pattern = "^\\bavailable heavy vehicle parking lots > 50 *\\b";
      icon = R.drawable.ic_carpark_h_3;
   }
}
