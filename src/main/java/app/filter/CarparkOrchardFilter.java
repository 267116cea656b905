/*
 * Keeps incidents whose address contains Orchard as a standalone word, for the area filter
 * labelled "Orchard". Each filter call compiles the static pattern ignoring case and collects the
 * matches into a new list. Info, reachable only through INFO, reports that same pattern and the
 * shared icon.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class CarparkOrchardFilter implements IncidentFilter {
   /**
    * Shown as the filter's name; the regex does not use it.
    */
   private final String label = "Orchard";
   
   @Override
   public String getLabel() {
      return this.label;
   }
   
   /**
    * Because the address is tested, the result can overlap that of any category filter. Output is
    * a new list in input order.
    */
   @Override
   public ArrayList<Incident> filter(ArrayList<Incident> incidents) {
      // Compiled per call from the same constant that Info.getPattern returns.
      Regex regex = new Regex(CarparkOrchardFilter.pattern, RegexOption.IGNORE_CASE);
      ArrayList<Incident> filtered = new ArrayList<>();
      // Iterating a null list throws NullPointerException; an empty list gives an empty result.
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
         return CarparkOrchardFilter.icon;
      }
      
      @Override
      public String getPattern() {
         return CarparkOrchardFilter.pattern;
      }
      
      /**
       * The private constructor leaves INFO as the sole Info.
       */
      private Info() {
      }
   }
   
   public static final CarparkOrchardFilter.Info INFO;
   
   private static final String pattern;
   private static final int icon;

   static {
      // INFO is assigned first, but its getters read pattern and icon only when called, after this
      // block has run.
      INFO = new CarparkOrchardFilter.Info();
      // The address must hold "orchard" as a whole word, in any case, as the carpark area
      // "Orchard" appended after the development does; "Orchard Road" matches too.
      pattern = "\\borchard\\b";
      // The same icon as the other area filters (HarbourfrontFilter, JurongLakeDistrictFilter,
      // CarparkMarinaFilter).
      icon = R.drawable.ic_speed_unknown;
   }
}
