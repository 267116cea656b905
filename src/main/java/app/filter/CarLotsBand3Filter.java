package app.filter;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import java.util.ArrayList;
import kotlin.text.Regex;
import kotlin.text.RegexOption;

/**
 * Keeps car park reports with more than 50 available lots.
 */
public final class CarLotsBand3Filter implements IncidentFilter {

    /**
     * Companion object exposing the pattern and icon
     */
    public static final Companion companion = new Companion();

    /**
     * "> 50" is literal text and no number is parsed, so "lots 80" fails. The ^ requires the
     * phrase to open the category text. The " *\b" tail needs a boundary after 50, so "> 500"
     * fails.
     */
    private static final String PATTERN = "^\\bavailable car parking lots > 50 *\\b";

    private static final int ICON = R.drawable.ic_carpark_c_3;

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
            return CarLotsBand3Filter.pattern();
        }

        /**
         * Returns the icon resource id
         */
        @Override
        public int getIcon() {
            return CarLotsBand3Filter.icon();
        }
    }

    private final String name;

    public CarLotsBand3Filter() {
        name = "CarLotsBand3";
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
	// keep their input order.
	for (Incident entry : incidents) {
            if (regex.containsMatchIn(entry.getCategory())) {
                output.add(entry);
            }
        }
        return output;
    }
}
