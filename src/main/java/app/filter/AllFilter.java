package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import java.util.ArrayList;

/**
 * Pass-through filter that keeps every incident.
 */
public final class AllFilter implements IncidentFilter {

    /**
     * Companion object exposing the pattern and icon
     */
    public static final Companion companion = new Companion();

    private static final int ICON = R.drawable.ic_traffic_incidents;

    /**
     * The filter method below never uses this. It is only exposed through pattern() and the
     * companion.
     */
    private static final String PATTERN = "";

    /**
     * Returns the icon resource id
     */
    public static final int icon() {
        return ICON;
    }

    /**
     * Returns the filter pattern
     */
    public static final String pattern() {
        return PATTERN;
    }

    /**
     * Describes the pattern and icon of this filter
     */
    public static final class Companion implements FilterInfo {
        /**
         * Private, so the companion field is the only instance.
         */
        private Companion() {}

        /**
         * Returns the filter pattern
         */
        @Override
        public String getPattern() {
            return AllFilter.pattern();
        }

        /**
         * Returns the icon resource id
         */
        @Override
        public int getIcon() {
            return AllFilter.icon();
        }
    }

    private final String name;

    public AllFilter() {
        name = "All";
    }

    /**
     * Getter for the label attribute
     *
     * @return The label name
     */
    @Override
    public String getLabel() {
        return name;
    }

    /**
     * Filter processor for a collection of incidents
     *
     * @param incidents incident collection
     * @return the same incidents, unfiltered
     */
    @Override
    public ArrayList<Incident> filter(
	final ArrayList<Incident> incidents
    ) {
        // Returns the caller's own list, not a copy, so changing the result changes the input. A
        // null input is returned as null.
        return incidents;
    }
}
