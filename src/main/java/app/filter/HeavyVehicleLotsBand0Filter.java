/*
 * Keeps the incidents whose category begins with the heavy-vehicle parking text for the 0 band,
 * and publishes that pattern and its icon through INFO. The pattern is anchored with ^, so filter
 * accepts only categories that start with it, and it copies matches into a new list in input
 * order.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class HeavyVehicleLotsBand0Filter implements IncidentFilter {
   private final String label = "HeavyVehicleLotsBand0";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(HeavyVehicleLotsBand0Filter.pattern, RegexOption.IGNORE_CASE);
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
         return HeavyVehicleLotsBand0Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return HeavyVehicleLotsBand0Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final HeavyVehicleLotsBand0Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new HeavyVehicleLotsBand0Filter.Info();
      // Without MULTILINE, ^ ties the match to the start of the whole category: "Available Heavy
      // Vehicle Parking Lots 0" matches, while the same text ending in "05" fails, since \b finds
      // no boundary between 0 and 5.
      pattern = "^\\bavailable heavy vehicle parking lots 0 *\\b";
      icon = R.drawable.ic_carpark_h_0;
   }
}
