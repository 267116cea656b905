/*
 * Keeps the incidents whose category contains the phrase vehicle fire as whole words, ignoring
 * case, and shares the pattern and icon through the INFO singleton. filter builds the regex per
 * call and copies the incidents that match into a new list, in the order they appear.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class VehicleFireFilter implements IncidentFilter {
   private final String label = "VehicleFire";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(VehicleFireFilter.pattern, RegexOption.IGNORE_CASE);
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
         return VehicleFireFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return VehicleFireFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final VehicleFireFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new VehicleFireFilter.Info();
      // Exactly one space is allowed between the words, and the closing \b excludes the plural:
      // "Vehicle Fire" matches, while "Vehicle Fires" and "vehicle  fire" do not.
      pattern = "\\bvehicle fire\\b";
      icon = R.drawable.ic_vehicle_fire;
   }
}
