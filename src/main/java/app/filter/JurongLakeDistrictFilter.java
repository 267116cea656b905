/*
 * Selects incidents by a whole-word, case-insensitive match of juronglakedistrict, and exposes
 * that pattern with an icon through the static INFO object. filter rebuilds the regex on every
 * call, scans the list once and returns the kept incidents in a new list, in their original order.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class JurongLakeDistrictFilter implements IncidentFilter {
   private final String label = "JurongLakeDistrict";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(JurongLakeDistrictFilter.pattern, RegexOption.IGNORE_CASE);
      ArrayList<Incident> filtered = new ArrayList<>();
      Iterator<Incident> iterator = incidents.iterator();
      
      while(iterator.hasNext()) {
         Incident incident = iterator.next();
         // Matched against the address rather than the category
         if (regex.containsMatchIn(incident.getAddress())) {
            filtered.add(incident);
         }
      }
      
      return filtered;
   }
   
   public static final class Info implements FilterInfo {
      @Override
      public int getIcon() {
         return JurongLakeDistrictFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return JurongLakeDistrictFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final JurongLakeDistrictFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new JurongLakeDistrictFilter.Info();
      // The pattern has no spaces, so an address must contain juronglakedistrict as one run of
      // letters, in any case, bounded by non-word characters; "Jurong Lake District" written with
      // spaces does not match.
      pattern = "\\bjuronglakedistrict\\b";
      icon = R.drawable.ic_speed_unknown;
   }
}
