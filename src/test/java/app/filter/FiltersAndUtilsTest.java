/*
 * Checks the incident filters and the shared UiUtils helpers under Robolectric. Each filter test
 * builds incidents that differ only in category or address, runs a filter, and compares the kept
 * text ids in order, which pins both the matching rule and preserved order. Further tests cover
 * the filter factories by name and menu id, typed preference storage, camel-case splitting, and
 * the object-to-text rendering that expands JSON held in a field.
 */
package app.filter;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.image.UiUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FiltersAndUtilsTest {

    /**
     * Only textId, category and address vary; the other fields are fixed, and the title is derived
     * from the id so each incident is distinct.
     */
    private static Incident incident(String textId, String category, String address) {
        return new Incident(0, textId, "title " + textId, category, "p", "d", "1.3", "103.8", address, "{}");
    }

    /**
     * Reduces results to their ids, so assertions compare order and membership as plain string
     * lists.
     */
    private static List<String> ids(List<Incident> incidents) {
        List<String> out = new ArrayList<>();
        for (Incident i : incidents) out.add(i.getTextId());
        return out;
    }

    /**
     * Each test gets a fresh mutable list, so a filter that changed its input would show up in the
     * size checks.
     */
    private static ArrayList<Incident> list(Incident... incidents) {
        return new ArrayList<>(Arrays.asList(incidents));
    }

    @Test
    public void collisionFilterKeepsCollisionsAndSingularAccident() {
        ArrayList<Incident> in = list(
                incident("1", "Accident", "PIE"),
                incident("2", "Collisions reported", "PIE"),
                incident("3", "Accidents", "PIE"),
                incident("4", "Roadwork", "PIE"),
                incident("5", "collision", "AYE"));
        // Expected: the singular "Accident" and "Collisions reported" pass, "Accidents" does not,
        // and lower-case "collision" passes; the address plays no part.
        assertEquals(Arrays.asList("1", "2", "5"), ids(new CollisionFilter().filter(in)));
        // The input still holds all five, so the filter returns a separate list instead of
        // removing from the given one.
        assertEquals(5, in.size());
    }

    @Test
    public void roadClosureVariantsKeepOnlyTheirArea() {
        ArrayList<Incident> in = list(
                incident("1", "Road Closure East", "x"),
                incident("2", "east bound road closures", "x"),
                incident("3", "Road Closure Eastern", "x"),
                incident("4", "Road Closure West", "x"),
                incident("5", "Northeast road closure", "x"),
                incident("6", "Roadwork east", "x"));
        // East keeps the area word in either position and case, but not "Eastern" or "Northeast".
        // The general closure filter keeps every closure variant and drops only "Roadwork east".
        assertEquals(Arrays.asList("1", "2"), ids(new RoadClosureEastFilter().filter(in)));
        assertEquals(Arrays.asList("4"), ids(new RoadClosureWestFilter().filter(in)));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(new RoadClosureFilter().filter(in)));
    }

    @Test
    public void carLotsBand1MatchesOnlyItsBandAtStart() {
        ArrayList<Incident> in = list(
                incident("1", "Available car parking lots 1 < 20", "x"),
                incident("2", "available car parking lots 1 < 200", "x"),
                incident("3", "Note: available car parking lots 1 < 20", "x"),
                incident("4", "Available car parking lots 0", "x"),
                incident("5", "Available car parking lots 20 < 50", "x"));
        // Only a category that starts with the band text and has a bound of exactly 20 passes. A
        // longer number, text before the band, a count of 0 and the next band are all dropped.
        assertEquals(Arrays.asList("1"), ids(new CarLotsBand1Filter().filter(in)));
    }

    @Test
    public void roadworkAndHeavyTrafficAndAll() {
        ArrayList<Incident> in = list(
                incident("1", "Roadwork", "x"),
                incident("2", "Road works", "x"),
                incident("3", "Heavy Traffic", "x"),
                incident("4", "Vehicle breakdown", "x"));
        assertEquals(Arrays.asList("1", "2"), ids(new RoadworkFilter().filter(in)));
        assertEquals(Arrays.asList("3"), ids(new HeavyTrafficFilter().filter(in)));
        ArrayList<Incident> weather = list(incident("1", "Weather Closure", "x"),
                incident("2", "Weather", "x"), incident("3", "Weather Alert", "x"));
        // Bare "Weather" passes alongside "Weather Closure", while "Weather Alert" does not.
        assertEquals(Arrays.asList("1", "2"), ids(new WeatherClosureFilter().filter(weather)));
        // AllFilter keeps every incident in order, and any filter given an empty list returns an
        // empty one.
        assertEquals(Arrays.asList("1", "2", "3", "4"), ids(new AllFilter().filter(in)));
        assertTrue(new CollisionFilter().filter(new ArrayList<>()).isEmpty());
    }

    @Test
    public void harbourfrontFilterMatchesAddressNotCategory() {
        ArrayList<Incident> in = list(
                incident("1", "Available car parking lots 1 < 20", "HarbFront Centre"),
                incident("2", "Harbfront", "Orchard Road"),
                incident("3", "x", "Harbfronts Tower"),
                incident("4", "x", "harbfront"),
                incident("5", "x", "Harb Front"));
        // The expected ids require a case-insensitive match on the address as a whole word.
        // "Harbfronts" and "Harb Front" fail, and a category of "Harbfront" with another address
        // does not count.
        assertEquals(Arrays.asList("1", "4"), ids(new HarbourfrontFilter().filter(in)));
    }

    @Test
    public void createFilterByNameAndId() {
        // An unknown name gives null, unlike createFilterById further down.
        assertNull(UiUtils.instance.createFilterByName("NoSuchFilter"));
        assertTrue(UiUtils.instance.createFilterByName("Collision") instanceof CollisionFilter);
        assertTrue(UiUtils.instance.createFilterByName("RoadClosureEast") instanceof RoadClosureEastFilter);
        assertTrue(UiUtils.instance.createFilterByName("Harbourfront") instanceof HarbourfrontFilter);
        assertTrue(UiUtils.instance.createFilterById(R.id.nav_collision) instanceof CollisionFilter);
        assertTrue(UiUtils.instance.createFilterById(R.id.nav_carpark_c_1) instanceof CarLotsBand1Filter);
        // Documented: an unknown id falls back to AllFilter rather than null.
        assertTrue(UiUtils.instance.createFilterById(-12345) instanceof AllFilter);
    }

    @Test
    public void preferencesByType() {
        Context ctx = RuntimeEnvironment.getApplication();
        UiUtils.Helpers u = UiUtils.instance;
        // All values go to one preferences file, each under its own key with a different type.
        u.putPreference(ctx, "testPrefs", "s", "hello");
        u.putPreference(ctx, "testPrefs", "i", 42);
        u.putPreference(ctx, "testPrefs", "f", 1.5f);
        u.putPreference(ctx, "testPrefs", "d", 2.25d);
        u.putPreference(ctx, "testPrefs", "b", Boolean.TRUE);
        assertEquals("hello", u.getPreference(ctx, "testPrefs", "s", "def"));
        // A missing key returns the given default, for strings and ints alike.
        assertEquals("def", u.getPreference(ctx, "testPrefs", "missing", "def"));
        assertEquals(42, u.getPreference(ctx, "testPrefs", "i", 0));
        assertEquals(7, u.getPreference(ctx, "testPrefs", "missingInt", 7));
        // Float and double come back through the general return type, so they are cast and
        // compared with a tolerance.
        assertEquals(1.5f, (Float) u.getPreference(ctx, "testPrefs", "f", 0f), 0.0001f);
        assertEquals(2.25d, (Double) u.getPreference(ctx, "testPrefs", "d", 0d), 0.0001d);
        // Documented: Boolean is neither stored nor read; the default comes back.
        assertEquals(Boolean.FALSE, u.getPreference(ctx, "testPrefs", "b", Boolean.FALSE));
        assertFalse(ctx.getSharedPreferences("testPrefs", 0).contains("b"));
    }

    @Test
    public void splitCamelCase() {
        UiUtils.Helpers u = UiUtils.instance;
        // A word break goes before each capital and before a digit, and the first letter is
        // upper-cased. A run of capitals stays together up to the capital that starts a lower-case
        // word, as in "ABCDef".
        assertEquals("Lots Available 2", u.splitCamelCase("lotsAvailable2"));
        assertEquals("Road Closure East", u.splitCamelCase("RoadClosureEast"));
        assertEquals("ABC Def", u.splitCamelCase("ABCDef"));
        assertEquals("Collision", u.splitCamelCase("Collision"));
    }

    /**
     * Serialised by objectToJson into parallel arrays of field names and field values.
     */
    static final class Inner {
        String lotsAvailable = "12";
    }

    /**
     * The test expects title to be left out of the text, data1 to be expanded from its JSON, and
     * roadName to be shown with a split name.
     */
    static final class Holder {
        String title = "Hidden";
        String data1;
        String roadName = "PIE";
        Holder(String data1) { this.data1 = data1; }
    }

    @Test
    public void objectToTextExpandsData1() {
        UiUtils.Helpers u = UiUtils.instance;
        String json = u.objectToJson(new Inner());
        // The exact string is pinned, including the space after the opening brace.
        assertEquals("{ \"fieldNames\":[\"lotsAvailable\"],\"fieldValues\":[\"12\"]}", json);
        String text = u.objectToText(new Holder(json));
        // The JSON held in data1 becomes "Lots Available: 12" instead of appearing raw, and its
        // "fieldNames" key never reaches the text.
        assertTrue(text, text.contains("Lots Available: 12"));
        assertTrue(text, text.contains("Road Name: PIE"));
        assertFalse(text, text.contains("Hidden"));
        assertFalse(text, text.contains("fieldNames"));
    }
}
