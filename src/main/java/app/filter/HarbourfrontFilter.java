/*
 * Selects incidents by a whole-word, case-insensitive match of harbfront, and exposes that pattern
 * with an icon through the static INFO object. Each filter call compiles the regex, walks the list
 * once and returns the matches in a new list in input order; an empty input yields an empty list.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class HarbourfrontFilter implements IncidentFilter {
   private final String label = "Harbourfront";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      Regex regex = new Regex(HarbourfrontFilter.pattern, RegexOption.IGNORE_CASE);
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
         return HarbourfrontFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return HarbourfrontFilter.pattern;
      }
      
      private Info() {
      }
   }
   
   public static final HarbourfrontFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      INFO = new HarbourfrontFilter.Info();
      // Both \b anchors require a whole word, so "Harbfront Walk" matches in any case, while
      // "harbfronts" does not.
      pattern = "\\bharbfront\\b";
      // This icon id is the same drawable that JurongLakeDistrictFilter uses, so the two area
      // filters cannot be told apart by their icon alone.
      icon = R.drawable.ic_speed_unknown;
   }
}
