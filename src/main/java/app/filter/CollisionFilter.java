package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import java.util.ArrayList;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Keeps collision and accident incidents.
 */
public final class CollisionFilter implements IncidentFilter {

    /**
     * Companion object exposing the pattern and icon
     */
    public static final Companion companion = new Companion();

    /**
     * Either word is enough. "collisions*" takes collision or collisions, but "accident" is
     * singular only: the boundary after it rejects "accidents".
     */
    private static final String PATTERN = "\\bcollisions*\\b|\\baccident\\b";

    private static final int ICON = R.drawable.ic_collision;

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
            return CollisionFilter.pattern();
        }

        /**
         * Returns the icon resource id
         */
        @Override
        public int getIcon() {
            return CollisionFilter.icon();
        }
    }

    private final String name;

    public CollisionFilter() {
        name = "Collision";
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
