/*
 * Keeps the incidents whose category mentions emergency roadworks and publishes the pattern and a
 * drawable icon through the single static INFO object. filter compiles the shared pattern
 * case-insensitively on each call and copies matches, in input order, into a new list, so the
 * caller's list is left unchanged.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class EmergencyRoadworkFilter implements IncidentFilter {
   private final String label = "EmergencyRoadwork";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(EmergencyRoadworkFilter.pattern, RegexOption.IGNORE_CASE);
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
         return EmergencyRoadworkFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return EmergencyRoadworkFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final EmergencyRoadworkFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new EmergencyRoadworkFilter.Info();
      // The s* makes the plural optional: "Emergency Roadwork" and "EMERGENCY ROADWORKS" match,
      // but "emergency roadworksite" does not, since \b finds no word boundary after either
      // "roadwork" or "roadworks".
      pattern = "\\bemergency roadworks*\\b";
      icon = R.drawable.ic_emergency_roadwork;
   }
}
