/*
 * Checks map geometry rules without an activity: MapPoint distance and bearing, UTM latitude bands
 * and zone numbers, degree-minute-second formatting, grid spacing per zoom, and circle radius per
 * length unit. The map tests build a GoogleMap through its private constructor and read private
 * fields by reflection. GridOverlay is driven by moving the camera and calling onCameraIdle by
 * hand.
 */
package app.map;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.mivalix.trafmon.singapore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import app.geo.UtmZones;
import geo.CoordinateFormatter;
import kotlin.Triple;
import ui.MapPoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MapRulesTest {

    @Test
    public void cameraStateDistanceAndBearing() {
        MapPoint origin = new MapPoint(0.0, 0.0);
        // One degree along either axis at the equator is 6371 × π / 180 ≈ 111.19 km.
        assertEquals(111.19, origin.distanceTo(new MapPoint(0.0, 1.0)), 0.01);
        assertEquals(111.19, origin.distanceTo(new MapPoint(1.0, 0.0)), 0.01);
        assertEquals(0.0, origin.distanceTo(origin), 1e-12);
        // Half the equator is π × 6371 ≈ 20015.09 km; this is the antipodal case, where a reaches
        // 1.
        assertEquals(Math.PI * 6371.0, origin.distanceTo(new MapPoint(0.0, 180.0)), 1e-6);
        assertEquals(90.0, origin.bearingTo(new MapPoint(0.0, 1.0)), 1e-9);
        assertEquals(0.0, origin.bearingTo(new MapPoint(1.0, 0.0)), 1e-9);
        assertEquals(180.0, origin.bearingTo(new MapPoint(-1.0, 0.0)), 1e-9);
        assertEquals(270.0, origin.bearingTo(new MapPoint(0.0, -1.0)), 1e-9);
        // Equal points have no direction; the expected 0 is what atan2(0, 0) yields.
        assertEquals(0.0, origin.bearingTo(origin), 1e-9);
    }

    @Test
    public void utmLatitudeBandEdges() {
        assertEquals('C', UtmZones.latitudeBand(-80.0));
        // Just below -80 is outside every band and gives Z, as do values above 84 and NaN.
        assertEquals('Z', UtmZones.latitudeBand(-80.0001));
        assertEquals('M', UtmZones.latitudeBand(-0.1));
        assertEquals('N', UtmZones.latitudeBand(0.0));
        assertEquals('N', UtmZones.latitudeBand(1.3));
        assertEquals('V', UtmZones.latitudeBand(60.0));
        assertEquals('W', UtmZones.latitudeBand(71.999));
        // X is 12 degrees wide, from 72 through 84 inclusive.
        assertEquals('X', UtmZones.latitudeBand(72.0));
        assertEquals('X', UtmZones.latitudeBand(84.0));
        assertEquals('Z', UtmZones.latitudeBand(84.0001));
        assertEquals('Z', UtmZones.latitudeBand(Double.NaN));
    }

    @Test
    public void utmZoneNumberEdges() {
        // The expected values follow zone = floor((lng + 180) / 6) + 1. For example, 103.8 gives
        // floor(283.8 / 6) + 1 = 47 + 1 = 48.
        assertEquals(1, UtmZones.zoneNumber(-180.0));
        assertEquals(1, UtmZones.zoneNumber(-174.0001));
        assertEquals(2, UtmZones.zoneNumber(-174.0));
        assertEquals(30, UtmZones.zoneNumber(-0.0001));
        assertEquals(31, UtmZones.zoneNumber(0.0));
        assertEquals(48, UtmZones.zoneNumber(103.8));
        assertEquals(60, UtmZones.zoneNumber(179.9999));
        // 180 is expected in zone 60, not 61. 186 and -181 wrap as if shifted by 360: 186 - 360 =
        // -174 is zone 2, and -181 + 360 = 179 is zone 60.
        assertEquals(60, UtmZones.zoneNumber(180.0));
        assertEquals(2, UtmZones.zoneNumber(186.0));
        assertEquals(60, UtmZones.zoneNumber(-181.0));
    }

    @Test
    public void coordinateFormatter() {
        // 1.291667 degrees is 1 degree plus 0.291667 × 60 = 17.5 minutes, that is 17 minutes and
        // 30.0 seconds.
        assertEquals("1\u00B017'30.0\"", CoordinateFormatter.format(1.291667));
        assertEquals("-1\u00B030'0.0\"", CoordinateFormatter.format(-1.5));
        assertEquals("0\u00B00'0.0\"", CoordinateFormatter.format(0.0));
        // A tiny negative value rounds to zero seconds and loses its sign. 0.99999 × 3600 =
        // 3599.964 s rounds to 60.0 seconds, which carries into a whole degree.
        assertEquals("0\u00B00'0.0\"", CoordinateFormatter.format(-0.000001));
        assertEquals("1\u00B00'0.0\"", CoordinateFormatter.format(0.99999));
        assertEquals("103\u00B048'0.0\"", CoordinateFormatter.format(103.8));
    }

    /**
     * Builds a map object with no view, through its non-public constructor that takes a
     * SupportMapFragment.
     */
    private static GoogleMap newMap() throws Exception {
        Constructor<GoogleMap> c = GoogleMap.class.getDeclaredConstructor(SupportMapFragment.class);
        c.setAccessible(true);
        return c.newInstance(new SupportMapFragment());
    }

    private static Object field(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Moves the camera to 1.3, 103.8 at the given zoom, calls onCameraIdle as the map would, and
     * reads the spacing the grid picked.
     */
    private static int spacingAt(GridOverlay grid, GoogleMap map, float zoom) throws Exception {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.3, 103.8), zoom));
        grid.onCameraIdle();
        // The expected values read as seconds of arc: 3600 × 20 is 20 degrees, 60 is one minute,
        // and 1 is one second.
        return (Integer) field(grid, GridOverlay.class, "gridSpacing");
    }

    @Test
    public void gridSpacingByZoom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap map = newMap();
        GridOverlay grid = new GridOverlay(context, map);
        grid.setGridActive(true);
        // Spacing drops in steps as zoom rises: 20 degrees at zoom 2, 10 up to 4, 5 at 5 and 6, 1
        // at 10 to 12, one minute at 15 to 18, and one second at 19.
        assertEquals(3600 * 20, spacingAt(grid, map, 2f));
        assertEquals(3600 * 10, spacingAt(grid, map, 2.5f));
        assertEquals(3600 * 10, spacingAt(grid, map, 4f));
        assertEquals(3600 * 5, spacingAt(grid, map, 5f));
        assertEquals(3600 * 5, spacingAt(grid, map, 6f));
        assertEquals(3600, spacingAt(grid, map, 10f));
        assertEquals(3600, spacingAt(grid, map, 12f));
        assertEquals(60, spacingAt(grid, map, 15f));
        assertEquals(60, spacingAt(grid, map, 18f));
        assertEquals(1, spacingAt(grid, map, 19f));
    }

    @Test
    public void latLngGridDrawsTheViewItIsSwitchedOnIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap map = newMap();
        GridOverlay grid = new GridOverlay(context, map);
        // Used at street zoom, switched off, zoomed out and switched on: the spacing suits the view.
        grid.setGridActive(true);
        spacingAt(grid, map, 15f);
        grid.setGridActive(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.3, 103.8), 5f));
        grid.onCameraIdle();
        grid.setGridActive(true);
        // The spacing is recomputed when the grid is switched on, without waiting for the next
        // camera idle.
        assertEquals(3600 * 5, field(grid, GridOverlay.class, "gridSpacing"));
        // At zoom 2 this view spans 0 to 112.5 degrees east: a west edge on the prime meridian
        // still gets 6 meridians and 8 parallels.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.0, 56.25), 2f));
        grid.onCameraIdle();
        // Meridians every 20 degrees from 0 to 100 east account for the 6.
        assertEquals(14, grid.getPolylines().size());
    }

    @Test
    public void circleRadiusInMetresForEachUnit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] multipliers = context.getResources().getStringArray(R.array.linear_uom_multiplier);
        // Multipliers to metres in spinner order: metres, kilometres, feet, miles and nautical
        // miles.
        assertArrayEquals(new String[]{"1.0", "1000.0", "0.3048", "1609.344", "1852.0"}, multipliers);
        double[] expected = {100.0, 100000.0, 30.48, 160934.4, 185200.0};
        GoogleMap map = newMap();
        // The triple is longitude, latitude and radius, as the centre assertions show (103.8 is
        // the longitude, 1.3 the latitude).
        CircleOverlay overlay = new CircleOverlay(context, map, new Triple<>(103.8, 1.3, 100000.0));
        overlay.setEnabled(true);
        @SuppressWarnings("unchecked")
        List<Circle> circles = (List<Circle>) field(map, GoogleMap.class, "circles");
        for (int i = 0; i < multipliers.length; i++) {
            // Radius 100 in each unit; for example, 100 × 1609.344 = 160934.4 m for miles. The
            // overlay updates its one circle instead of adding another.
            overlay.setRadius(100 * Double.parseDouble(multipliers[i]));
            assertEquals(1, circles.size());
            assertEquals(expected[i], (Double) field(circles.get(0), Circle.class, "radius"), 1e-6);
            LatLng center = (LatLng) field(circles.get(0), Circle.class, "center");
            assertEquals(1.3, center.latitude, 1e-12);
            assertEquals(103.8, center.longitude, 1e-12);
        }
        overlay.setEnabled(false);
        // Disabling the overlay removes its circle from the map.
        assertEquals(0, circles.size());
    }
}
