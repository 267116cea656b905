/*
 * Keeps the incidents whose category starts with the heavy-vehicle parking text for the 20 < 50
 * band, and shares the pattern and its icon through the single INFO instance, whose constructor is
 * private. filter compiles the pattern case-insensitively on each call and collects matches into a
 * new list in input order.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class HeavyVehicleLotsBand2Filter implements IncidentFilter {
   private final String label = "HeavyVehicleLotsBand2";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(HeavyVehicleLotsBand2Filter.pattern, RegexOption.IGNORE_CASE);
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
         return HeavyVehicleLotsBand2Filter.icon;
      }
      
      @Override
      public String getPattern() {
         return HeavyVehicleLotsBand2Filter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final HeavyVehicleLotsBand2Filter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new HeavyVehicleLotsBand2Filter.Info();
      // The leading ^ rejects a category with anything before this text, even a single space, and
      // the trailing \b rejects "20 < 500".
      pattern = "^\\bavailable heavy vehicle parking lots 20 < 50 *\\b";
      icon = R.drawable.ic_carpark_h_2;
   }
}
