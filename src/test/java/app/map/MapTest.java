/*
 * Runs the whole app under Robolectric against a local feed server and drives the traffic map
 * through its UI. It covers markers and heatmap, fit-all and map type, the bottom sheet, the
 * circle and distance tools, show-on-map, camera markers, and the UTM and lat/long grids. Each
 * test starts the server over the feeds folder with port argument 0, starts MainActivity against
 * it, and pumps the main looper so loading and rendering finish. Map state is read from private
 * fields of GoogleMap and of the fragment. Taps are delivered by calling the stored listeners
 * directly. Static state is reset before and after every test.
 */
package app.map;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.tabs.TabLayout;
import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.image.UiUtils;
import app.traffic.TrafficFeedRepository;
import feedserver.FeedServer;
import support.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MapTest {
    /**
     * Set by startApp; tearDown stops the server only when a test started one.
     */
    private FeedServer server;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        AppRun.resetStatics();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Reset after the test as well as before, so this test's app state cannot reach the next
        // test.
        AppRun.resetStatics();
    }

    private MainActivity startApp() throws Exception {
        server = FeedServer.start(new File("feeds"), 0);
        controller = AppRun.startController(server.getBaseUrl());
        activity = controller.get();
        // Pumps before checking, so an empty incident list after loading fails the test at once.
        AppRun.pump(200);
        assertFalse("incidents loaded", incidents().isEmpty());
        return activity;
    }

    private List<Incident> incidents() {
        // The same repository the app filled from the server's feed.
        return TrafficFeedRepository.getOrCreate(activity).getIncidents();
    }

    private TrafficMapFragment fragment() {
        // The map fragment is found by the tag it is expected to be added under: its simple class
        // name.
        return (TrafficMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TrafficMapFragment.class.getSimpleName());
    }

    private GoogleMap map() throws Exception {
        return (GoogleMap) get(fragment(), TrafficMapFragment.class, "map");
    }

    private static Object get(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> mapList(String name) throws Exception {
        return (List<T>) get(map(), GoogleMap.class, name);
    }

    private void selectMapTab() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab index 1 holds the map, as showOnMapFocusesAtZoom16 also checks.
        tabs.getTabAt(1).select();
        AppRun.pump(200);
    }

    private MenuItem toolbarItem(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        assertNotNull(item);
        return item;
    }

    private boolean hasMarkerAt(Incident incident) throws Exception {
        double lat = Double.parseDouble(incident.getLat());
        double lng = Double.parseDouble(incident.getLng());
        List<Marker> markers = mapList("markers");
        // Iterates while holding the list's own lock, as the incident marker search does.
        synchronized (markers) {
            for (Marker m : markers) {
                LatLng p = m.getPosition();
                // Positions match within 1e-6 degrees, about 0.1 m, because the feed gives
                // coordinates as strings that are parsed here.
                if (p != null && Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lng) < 1e-6) return true;
            }
        }
        return false;
    }

    /** Taps the incident marker the cluster renderer put on the stand-in map for the first incident. */
    private Incident tapIncidentMarker() throws Exception {
        Object overlay = get(fragment(), TrafficMapFragment.class, "incidentOverlay");
        Marker found = null;
        // Polls up to 60 times, pumping 100 between tries, until a marker with a String tag that
        // the incident overlay owns appears.
        for (int i = 0; i < 60 && found == null; i++) {
            List<Marker> markers = mapList("markers");
            synchronized (markers) {
                for (Marker m : markers) {
                    // Camera markers also carry String tags, so ownership by the incident overlay
                    // is what tells the two kinds apart.
                    if (m.getTag() instanceof String && ((IncidentClusterOverlay) overlay).containsMarker(m)) {
                        found = m;
                        break;
                    }
                }
            }
            if (found == null) AppRun.pump(100);
        }
        assertNotNull("cluster-rendered incident marker", found);
        Incident incident = TrafficFeedRepository.getOrCreate(activity).getIncident((String) found.getTag());
        assertNotNull(incident);
        GoogleMap.OnMarkerClickListener listener =
                (GoogleMap.OnMarkerClickListener) get(map(), GoogleMap.class, "onMarkerClickListener");
        // Calls the map's stored click listener, the same path a real tap takes to the app's
        // handler.
        listener.onMarkerClick(found);
        AppRun.pump(100);
        return incident;
    }

    private double circleRadius() throws Exception {
        List<Circle> circles = mapList("circles");
        // Exactly one circle must be on the map, so a circle left over from an earlier setting
        // would fail here.
        assertEquals(1, circles.size());
        return (Double) get(circles.get(0), Circle.class, "radius");
    }

    @Test
    public void mapTabShowsIncidentMarkersAndHeatmapToggle() throws Exception {
        startApp();
        selectMapTab();
        boolean all = false;
        // Retries up to 60 times until every incident has a marker at its position, pumping
        // between tries.
        for (int i = 0; i < 60 && !all; i++) {
            all = true;
            for (Incident inc : incidents()) all &= hasMarkerAt(inc);
            if (!all) AppRun.pump(100);
        }
        assertTrue("a marker for each incident", all);
        // No tile overlay exists while markers are the visualization.
        assertEquals(0, mapList("tileOverlays").size());

        MenuItem heatmap = toolbarItem(R.id.menu_heatmap);
        assertEquals("Heatmap", heatmap.getTitle().toString());
        // Each selection flips between heatmap and markers. The item title names the mode it would
        // switch to, and the chosen mode is saved as a preference.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, heatmap);
        AppRun.pump(100);
        assertEquals(1, mapList("tileOverlays").size());
        assertEquals("Markers", heatmap.getTitle().toString());
        assertEquals("Heatmap", UiUtils.instance.getPreference(activity, "trafmonPrefs", "prefEventVisualization", ""));

        // A second selection removes the tile overlay and restores the title.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, heatmap);
        AppRun.pump(100);
        assertEquals(0, mapList("tileOverlays").size());
        assertEquals("Heatmap", heatmap.getTitle().toString());
    }

    /**
     * Runs on a 900dp-wide screen; unlike the other map tests, this one never selects the map tab.
     */
    @Test
    @Config(qualifiers = "w900dp")
    public void fitAllMovesCameraToIncidentBoundsAndLayersSetsMapType() throws Exception {
        startApp();
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (Incident inc : incidents()) {
            b.include(new LatLng(Double.parseDouble(inc.getLat()), Double.parseDouble(inc.getLng())));
        }
        LatLngBounds bounds = b.build();
        // Fit-all is expected to centre the camera on the bounds of all incidents within 1e-3
        // degrees, with a zoom below 16 and above 2.
        fragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_fit_all));
        AppRun.pump(100);
        CameraPosition pos = map().getCameraPosition();
        assertEquals(bounds.getCenter().latitude, pos.target.latitude, 1e-3);
        assertEquals(bounds.getCenter().longitude, pos.target.longitude, 1e-3);
        assertTrue("zoomed out to fit, zoom " + pos.zoom, pos.zoom < 16f && pos.zoom > 2f);

        fragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_layers));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Picks the second entry, which is expected to set satellite and save index 1 as the map
        // type preference.
        dialog.getListView().performItemClick(null, 1, 1);
        AppRun.pump(50);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        assertEquals(1, UiUtils.instance.getPreference(activity, "trafmonPrefs", "prefMapTypeIdx", 0));
    }

    @Test
    public void markerTapShowsBottomSheetAndMapTapClearsIt() throws Exception {
        startApp();
        selectMapTab();
        Incident incident = tapIncidentMarker();
        View sheet = activity.findViewById(R.id.bottom_sheet1);
        TextView title = activity.findViewById(R.id.bottomTitleTextView);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // The sheet title shows the incident's description, and the incident itself is kept as the
        // title view's tag.
        assertEquals(incident.getDescription(), title.getText().toString());
        assertEquals(incident, title.getTag());

        GoogleMap.OnMapClickListener click = (GoogleMap.OnMapClickListener) get(map(), GoogleMap.class, "onMapClickListener");
        // A tap anywhere on the map, here 0, 0, hides the sheet.
        click.onMapClick(new LatLng(0, 0));
        AppRun.pump(50);
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void circleButtonUsesRadiusTimesUnitMultiplier() throws Exception {
        startApp();
        // 5 in unit index 1 (kilometres in the multiplier list) gives an expected circle of 5 ×
        // 1000 = 5000 m.
        UiUtils.instance.putPreference(activity, "trafmonPrefs", "prefCircleRadius", 5);
        UiUtils.instance.putPreference(activity, "trafmonPrefs", "prefCircleRadiusUnitIdx", 1);
        selectMapTab();
        Incident incident = tapIncidentMarker();
        activity.findViewById(R.id.circleButton).performClick();
        AppRun.pump(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radiusLayout).getVisibility());
        assertEquals(5000.0, circleRadius(), 1e-9);
        Circle c = (Circle) mapList("circles").get(0);
        LatLng center = (LatLng) get(c, Circle.class, "center");
        // The circle is centred on the tapped incident.
        assertEquals(Double.parseDouble(incident.getLat()), center.latitude, 1e-9);
        assertEquals(Double.parseDouble(incident.getLng()), center.longitude, 1e-9);

        // The radius dialog: 3 miles.
        activity.findViewById(R.id.radiusButton).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.radiusEditText)).setText("3");
        ((android.widget.Spinner) dialog.findViewById(R.id.radiusUnitSpinner)).setSelection(3);
        // Spinner index 3 is miles, so 3 becomes 3 × 1609.344 = 4828.032 m.
        dialog.findViewById(R.id.radiusOkButton).performClick();
        AppRun.pump(50);
        assertEquals(3 * 1609.344, circleRadius(), 1e-6);
        // The dialog saves the unit index, and the radius button shows the bare number without a
        // unit.
        assertEquals(3, UiUtils.instance.getPreference(activity, "trafmonPrefs", "prefCircleRadiusUnitIdx", 0));
        assertEquals("3", ((TextView) activity.findViewById(R.id.radiusButton)).getText().toString());
        // Switched off and on again, the button reads the unit that the dialog saved.
        activity.findViewById(R.id.circleButton).performClick();
        activity.findViewById(R.id.circleButton).performClick();
        AppRun.pump(50);
        assertEquals(3 * 1609.344, circleRadius(), 1e-6);
    }

    @Test
    public void distanceToolMeasuresFromTheSelectionWithAddedAndUndonePoints() throws Exception {
        startApp();
        selectMapTab();
        Incident incident = tapIncidentMarker();
        activity.findViewById(R.id.distanceButton).performClick();
        AppRun.pump(50);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.distanceLayout).getVisibility());
        // Opening the tool only hints to move the map. With no added point, undo reports that
        // there is nothing to remove.
        assertEquals("Move the map to measure", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.undoPointButton).performClick();
        AppRun.pump(50);
        assertEquals("No previous point to remove", ShadowToast.getTextOfLatestToast());

        // From the selection to the map centre, in the default unit (metres), and its bearing.
        ui.MapPoint start = new ui.MapPoint(Double.parseDouble(incident.getLat()), Double.parseDouble(incident.getLng()));
        ui.MapPoint centre = new ui.MapPoint(1.30, 103.85);
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.30, 103.85), 12f));
        AppRun.pump(50);
        // Distance is shown in metres to four decimals: the kilometres from distanceTo times 1000,
        // formatted in Locale.US so the decimal mark is a dot.
        assertEquals(String.format(java.util.Locale.US, "%.4f", start.distanceTo(centre) * 1000),
                ((TextView) activity.findViewById(R.id.distanceValueButton)).getText().toString());
        // Bearing is shown to one decimal, followed by a degree sign.
        assertEquals(String.format(java.util.Locale.US, "%.1f\u00B0", start.bearingTo(centre)),
                ((TextView) activity.findViewById(R.id.bearingValueUnitButton)).getText().toString());
        // An added point makes the path go through it; undoing it leaves the straight line.
        activity.findViewById(R.id.addPointButton).performClick();
        ui.MapPoint next = new ui.MapPoint(1.32, 103.90);
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.32, 103.90), 12f));
        AppRun.pump(50);
        // With a point added at the old centre, the total is the sum of the two legs: start to old
        // centre, and old centre to new centre.
        assertEquals(String.format(java.util.Locale.US, "%.4f", (start.distanceTo(centre) + centre.distanceTo(next)) * 1000),
                ((TextView) activity.findViewById(R.id.distanceValueButton)).getText().toString());
        activity.findViewById(R.id.undoPointButton).performClick();
        AppRun.pump(50);
        // Undo drops the added point, so the measure runs straight from the start to the current
        // centre.
        assertEquals(String.format(java.util.Locale.US, "%.4f", start.distanceTo(next) * 1000),
                ((TextView) activity.findViewById(R.id.distanceValueButton)).getText().toString());
    }

    @Test
    public void showOnMapFocusesAtZoom16() throws Exception {
        startApp();
        // The camera starts at 0, 0 and zoom 8, so the later check shows that it really moved.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 8f));
        AppRun.pump(50);
        Incident incident = incidents().get(1);
        // onIncidentMenuItem is private, so it is called by reflection with the show-on-map item;
        // true means the item was handled.
        Method m = MainActivity.class.getDeclaredMethod("onIncidentMenuItem", Incident.class, MenuItem.class);
        m.setAccessible(true);
        assertEquals(true, m.invoke(activity, incident, new RoboMenuItem(R.id.menu_map_incident)));
        AppRun.pump(100);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_map).getVisibility());
        CameraPosition pos = map().getCameraPosition();
        // Zoom must be exactly 16 and the target exactly the incident's position.
        assertEquals(16f, pos.zoom, 0f);
        assertEquals(Double.parseDouble(incident.getLat()), pos.target.latitude, 1e-9);
        assertEquals(Double.parseDouble(incident.getLng()), pos.target.longitude, 1e-9);
    }

    @Test
    public void cameraMarkersFromZoom11AndTheCameraPositionIsRestored() throws Exception {
        startApp();
        selectMapTab();
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.323604, 103.872082), 10f));
        AppRun.pump(100);
        // No marker for camera 1701 at zoom 10, but one at 12, so the display threshold lies
        // between those zooms.
        assertNull(cameraMarker("1701"));
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.323604, 103.872082), 12f));
        AppRun.pump(100);
        Marker camera = cameraMarker("1701");
        assertNotNull(camera);
        // The marker title is the bare location, while the sheet title adds "Camera at" and the
        // region.
        assertEquals("CTE (AYE) - Moulmein Flyover", camera.getTitle());
        ((GoogleMap.OnMarkerClickListener) get(map(), GoogleMap.class, "onMarkerClickListener")).onMarkerClick(camera);
        AppRun.pump(100);
        assertEquals("Camera at CTE (AYE) - Moulmein Flyover, Central",
                ((TextView) activity.findViewById(R.id.bottomTitleTextView)).getText().toString());

        // Re-created in the same process (rotation, night mode), the map holds each camera once.
        activity = controller.recreate().get();
        selectMapTab();
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.323604, 103.872082), 12f));
        AppRun.pump(100);
        int copies = 0;
        for (Marker m : this.<Marker>mapList("markers")) {
            // Markers are counted by tag, so a re-created fragment that added its cameras again
            // would show two.
            if ("1701".equals(m.getTag())) copies++;
        }
        assertEquals(1, copies);

        // A new start puts the camera back where the last one left it.
        AppRun.resetStatics();
        // startMain launches afresh against the same server after statics were reset, so only
        // stored preferences can carry the camera position over.
        activity = AppRun.startMain(server.getBaseUrl());
        selectMapTab();
        CameraPosition restored = map().getCameraPosition();
        assertEquals(12f, restored.zoom, 0f);
        // The preferences keep a Double as a float.
        assertEquals(1.323604, restored.target.latitude, 1e-4);
        assertEquals(103.872082, restored.target.longitude, 1e-4);
    }

    @Test
    public void gridMenuShowsUtmZonesOrLatLngLinesAndRecoloursThem() throws Exception {
        startApp();
        selectMapTab();
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.35, 103.8), 5f));
        AppRun.pump(100);
        // Chosen, the grid shows its cells for the current view before the camera moves.
        chooseGrid(1);
        assertTrue("UTM cells around Singapore", polygonNear(103.8));
        // The UTM grid follows the camera: each idle redraws it for the new view.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.0, -100.0), 5f));
        AppRun.pump(100);
        assertTrue("UTM cells redrawn for the new view", polygonNear(-100.0));
        // No cell is left near 103.8, so the previous view's cells are removed when the grid
        // redraws.
        assertFalse(polygonNear(103.8));
        // Switched off, moved and chosen again, it draws for the view it is chosen in.
        chooseGrid(0);
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1.35, 103.8), 5f));
        AppRun.pump(100);
        chooseGrid(1);
        assertTrue("UTM cells around Singapore again", polygonNear(103.8));
        assertFalse(polygonNear(-100.0));

        // The picker starts from the saved colour; OK saves it and recolours the grid that shows.
        UiUtils.instance.putPreference(activity, "trafmonPrefs", "prefGridLineColor", 0xFFFF0000L);
        // Index 3 opens the colour picker, which starts from the colour saved just above; its OK
        // button saves that colour and applies it to the grid that is showing.
        chooseGrid(3);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.pump(100);
        List<Polygon> cells = mapList("polygons");
        assertFalse(cells.isEmpty());
        // The stroke colour is compared as an int, so the colour saved as a long is expected to
        // reach the polygons as the same 32-bit ARGB value.
        assertEquals(0xFFFF0000, (int) (Integer) get(cells.get(0), Polygon.class, "strokeColor"));

        // Index 2 replaces the UTM polygons with latitude/longitude polylines.
        chooseGrid(2);
        assertTrue("latitude/longitude lines replace the UTM cells", mapList("polygons").isEmpty());
        assertFalse(mapList("polylines").isEmpty());
    }

    private void chooseGrid(int index) throws Exception {
        fragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_grid));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entries are picked by position: in this test, 0 turns the grid off, 1 shows UTM zones, 2
        // shows lat/long lines and 3 sets the colour.
        dialog.getListView().performItemClick(null, index, index);
        AppRun.pump(100);
    }

    @SuppressWarnings("unchecked")
    private boolean polygonNear(double longitude) throws Exception {
        List<Polygon> polygons = mapList("polygons");
        for (Polygon p : polygons) {
            for (LatLng point : (List<LatLng>) get(p, Polygon.class, "points")) {
                // 12 degrees is two UTM zone widths; a polygon counts as near when any vertex lies
                // within that distance of the longitude.
                if (Math.abs(point.longitude - longitude) < 12) {
                    return true;
                }
            }
        }
        return false;
    }

    private Marker cameraMarker(String cameraId) throws Exception {
        List<Marker> markers = mapList("markers");
        for (Marker m : markers) {
            // A match needs the camera id as tag, a non-empty title and ownership by the camera
            // overlay, so an incident marker cannot pass.
            if (cameraId.equals(m.getTag()) && m.getTitle() != null && !m.getTitle().isEmpty()
                    && ((CameraOverlay) get(fragment(), TrafficMapFragment.class, "cameraOverlay")).containsMarker(m)) {
                return m;
            }
        }
        return null;
    }
}
