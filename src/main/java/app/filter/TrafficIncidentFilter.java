/*
 * Keeps the incidents whose category contains traffic incident or traffic incidents,
 * case-insensitively, and exposes the pattern and icon through the static INFO object. filter
 * compiles the regex per call, checks each incident's category once and collects matches into a
 * new list in input order.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class TrafficIncidentFilter implements IncidentFilter {
   private final String label = "TrafficIncident";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(TrafficIncidentFilter.pattern, RegexOption.IGNORE_CASE);
      // A new list is returned, so callers may change it without touching the input.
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
         return TrafficIncidentFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return TrafficIncidentFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final TrafficIncidentFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new TrafficIncidentFilter.Info();
      // s* makes the plural optional, and the closing \b stops "Traffic Incidentals" from
      // matching.
      pattern = "\\btraffic incidents*\\b";
      icon = R.drawable.ic_traffic_incidents;
   }
}
