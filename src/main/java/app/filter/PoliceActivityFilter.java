/*
 * Keeps incidents whose category, not address, contains the word police in any case, under the
 * label "PoliceActivity". PATTERN and ICON are private constants read through the static pattern()
 * and icon() accessors. Companion forwards its FilterInfo methods to those accessors, so the
 * pattern callers see and the one filter compiles are always the same string.
 */
package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import java.util.ArrayList;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Keeps police activity incidents.
 */
public final class PoliceActivityFilter implements IncidentFilter {

    /**
     * Companion object exposing the pattern and icon
     */
    public static final Companion companion = new Companion();

    /**
     * "police" as a whole word anywhere in the category, so "Police activity" and "Police
     * presence" both match, in any case; "policeman" does not.
     */
    private static final String PATTERN = "\\bpolice\\b";

    /**
     * Drawable reported for this filter through icon() and Companion.getIcon.
     */
    private static final int ICON = R.drawable.ic_police_activity;

    /**
     * Returns the filter pattern
     */
    public static final String pattern() {
        // Same constant that filter compiles, so callers see exactly what is matched.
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
            return PoliceActivityFilter.pattern();
        }

        /**
         * Returns the icon resource id
         */
        @Override
        public int getIcon() {
            return PoliceActivityFilter.icon();
        }
    }

    private final String name;

    public PoliceActivityFilter() {
        // Set once here and returned as the label; it is not the category text being matched.
        name = "PoliceActivity";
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
        // Compiled anew on every call; ignoring case lets "POLICE" and "police" match alike.
        Regex regex = new Regex(PATTERN, RegexOption.IGNORE_CASE);
        ArrayList<Incident> output = new ArrayList<>();
	// A null list throws NullPointerException, and an empty one yields an empty result. Matches
	// keep their input order, and the input is left untouched.
	for (Incident entry : incidents) {
            // Testing getCategory means an incident is kept whatever its address says.
            if (regex.containsMatchIn(entry.getCategory())) {
                output.add(entry);
            }
        }
        return output;
    }
}
