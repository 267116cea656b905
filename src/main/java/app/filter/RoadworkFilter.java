/*
 * Keeps the incidents whose category matches a roadwork regex and does not contain the whole word
 * emergency, and exposes the roadwork pattern and icon through INFO. filter builds both regexes
 * case-insensitively per call; an incident is added only when the first matches and the second
 * does not, and results keep input order in a new list.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class RoadworkFilter implements IncidentFilter {
   private final String label = "Roadwork";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(RoadworkFilter.pattern, RegexOption.IGNORE_CASE);
      // Only the whole word counts, so "Emergency Roadworks" is dropped here and kept by
      // EmergencyRoadworkFilter, while "Nonemergency Roadwork" stays, because \b finds no boundary
      // before its "emergency".
      Regex emergencyRegex = new Regex("\\bemergency\\b", RegexOption.IGNORE_CASE);
      ArrayList<Incident> filtered = new ArrayList<>();
      Iterator<Incident> iterator = incidents.iterator();
      
      while(iterator.hasNext()) {
         Incident incident = iterator.next();
         if (regex.containsMatchIn(incident.getCategory())) {
            String category = incident.getCategory();
            // Emergency roadworks are left out of this filter
            if (!emergencyRegex.containsMatchIn(category)) {
               filtered.add(incident);
            }
         }
      }
      
      return filtered;
   }
   
   public static final class Info implements FilterInfo {
      @Override
      public int getIcon() {
         return RoadworkFilter.icon;
      }
      
      @Override
      public String getPattern() {
         // This returns only the roadwork pattern; the emergency exclusion lives in filter alone,
         // so matching by this string on its own also accepts emergency roadworks.
         return RoadworkFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final RoadworkFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new RoadworkFilter.Info();
      // " *" and "s*" let "Roadwork", "Road Works" and "road  works" all match.
      pattern = "\\broad *works*\\b";
      icon = R.drawable.ic_roadwork;
   }
}
