package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import java.util.ArrayList;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Keeps car park reports with no available lots.
 */
public final class CarLotsBand0Filter implements IncidentFilter {

    /**
     * Companion object exposing the pattern and icon
     */
    public static final Companion companion = new Companion();

    /**
     * The ^ ties the phrase to the start of the category text, so any text before it fails. The "
     * *\b" after 0 needs a word boundary, so "lots 0" matches but "lots 05" does not.
     */
    private static final String PATTERN = "^\\bavailable car parking lots 0 *\\b";

    private static final int ICON = R.drawable.ic_carpark_c_0;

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
            return CarLotsBand0Filter.pattern();
        }

        /**
         * Returns the icon resource id
         */
        @Override
        public int getIcon() {
            return CarLotsBand0Filter.icon();
        }
    }

    private final String name;

    public CarLotsBand0Filter() {
        name = "CarLotsBand0";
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
	// keep their input order in a new list.
	for (Incident entry : incidents) {
            if (regex.containsMatchIn(entry.getCategory())) {
                output.add(entry);
            }
        }
        return output;
    }
}
