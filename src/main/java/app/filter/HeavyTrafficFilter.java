/*
 * Keeps the incidents whose category contains the phrase heavy traffic, matched
 * case-insensitively, and offers the pattern and icon through the static INFO object. filter reads
 * each incident's category once, adds matches to a fresh list in the order met and returns it;
 * duplicates in the input stay duplicated in the result.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class HeavyTrafficFilter implements IncidentFilter {
   private final String label = "HeavyTraffic";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(HeavyTrafficFilter.pattern, RegexOption.IGNORE_CASE);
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
         return HeavyTrafficFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return HeavyTrafficFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final HeavyTrafficFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      // INFO is created before pattern and icon are set, which is harmless because Info's getters
      // read those static fields only when called, after class initialisation has finished.
      INFO = new HeavyTrafficFilter.Info();
      pattern = "\\bheavy traffic*\\b";
      icon = R.drawable.ic_heavy_traffic;
   }
}
