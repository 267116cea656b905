/*
 * Keeps the incidents whose category contains the whole word utility, in any case, and exposes
 * that pattern and an icon through the single INFO instance. filter compiles the regex on each
 * call, walks the list once and returns a new list of matches in input order, empty when nothing
 * matches.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class UtilityFilter implements IncidentFilter {
   private final String label = "Utility";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(UtilityFilter.pattern, RegexOption.IGNORE_CASE);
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
         return UtilityFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return UtilityFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final UtilityFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new UtilityFilter.Info();
      // The \b on both sides means "Utility" and "Utility Works" match, but "Utilityworks" and
      // "Utilities" do not.
      pattern = "\\butility\\b";
      icon = R.drawable.ic_utility_problem;
   }
}
