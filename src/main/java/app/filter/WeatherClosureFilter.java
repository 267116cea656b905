/*
 * Keeps the incidents whose category is a weather closure or plain weather, matched
 * case-insensitively, and exposes that two-way pattern and an icon through INFO. filter compiles
 * the regex per call, tests each category once and returns matches in a new list, keeping input
 * order.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class WeatherClosureFilter implements IncidentFilter {
   private final String label = "WeatherClosure";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      // Without the MULTILINE option, ^ and $ in the second alternative apply to the whole
      // category, not to each line, while the first alternative may match anywhere in it.
      Regex regex = new Regex(WeatherClosureFilter.pattern, RegexOption.IGNORE_CASE);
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
         return WeatherClosureFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return WeatherClosureFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final WeatherClosureFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new WeatherClosureFilter.Info();
      // The second alternative accepts a category that is just "weather", so "Weather Closure"
      // and "Weather" match but "Weather Alert" and "weatherproof" do not.
      pattern = "\\bweather closure\\b|^weather$";
      icon = R.drawable.ic_weather_closure;
   }
}
