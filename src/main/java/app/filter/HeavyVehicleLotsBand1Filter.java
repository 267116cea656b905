/*
 * Keeps the incidents whose category begins with the heavy-vehicle parking text for the 1 < 20
 * band, and exposes the pattern and icon via INFO. filter compiles the anchored pattern
 * case-insensitively per call and returns matches in a new list in input order. The four
 * heavy-vehicle band patterns differ right after "lots ", so a category matches at most one of
 * them.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class HeavyVehicleLotsBand1Filter implements IncidentFilter {
   private final String label = "HeavyVehicleLotsBand1";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(HeavyVehicleLotsBand1Filter.pattern, RegexOption.IGNORE_CASE);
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
         return HeavyVehicleLotsBand1Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return HeavyVehicleLotsBand1Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final HeavyVehicleLotsBand1Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new HeavyVehicleLotsBand1Filter.Info();
      // "Available Heavy Vehicle Parking Lots 1 < 20" matches, but a category ending "1 < 200"
      // does not, as the trailing \b needs a boundary right after "20".
      pattern = "^\\bavailable heavy vehicle parking lots 1 < 20 *\\b";
      icon = R.drawable.ic_carpark_h_1;
   }
}
