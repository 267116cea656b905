package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import java.util.ArrayList;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Keeps detour and diversion incidents.
 */
public final class DetourFilter implements IncidentFilter {

    /**
     * Companion object exposing the pattern and icon
     */
    public static final Companion companion = new Companion();

    /**
     * Either whole word is enough. "detours" and "diversions" fail the boundary after the singular
     * form. A hyphen counts as a boundary, so "detour-route" still matches.
     */
    private static final String PATTERN = "\\bdetour\\b|\\bdiversion\\b";

    private static final int ICON = R.drawable.ic_nav_detour;

    /**
     * Returns the filter pattern
     */
    public static final String pattern() {
        return PATTERN;
    }

    /**
     * Returns the icon resource id
     */
    public static final int icon() {
        return ICON;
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
            return DetourFilter.pattern();
        }

        /**
         * Returns the icon resource id
         */
        @Override
        public int getIcon() {
            return DetourFilter.icon();
        }
    }

    private final String name;

    public DetourFilter() {
        name = "Detour";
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
     * @return filtered incidents
     */
    @Override
    public ArrayList<Incident> filter(
	final ArrayList<Incident> incidents
    ) {
        Regex regex = new Regex(PATTERN, RegexOption.IGNORE_CASE);
        ArrayList<Incident> output = new ArrayList<>();
	// A null list throws NullPointerException, and an empty one yields an empty result. Matches
	// keep their input order, and the input is left untouched.
	for (Incident entry : incidents) {
            if (regex.containsMatchIn(entry.getCategory())) {
                output.add(entry);
            }
        }
        return output;
    }
}
