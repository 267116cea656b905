/*
 * Robolectric tests of the main screen, each driving MainActivity against a FeedServer that serves
 * the files under "feeds" and checking what the user would see. A test starts the activity through
 * startMain with the server's base URL, then acts through drawer handlers, the refresh layout,
 * dialogs, list rows and, where a control cannot be reached, reflection. Results are read back
 * from the action bar, drawer counts, list adapter, toasts, started intents, saved preferences and
 * the map camera. setUp and tearDown both call resetStatics and put consent back to UNKNOWN, so
 * repository, preference and consent state from one test never reaches the next.
 */
package com.mivalix.trafmon.singapore.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.navigation.NavigationView;
import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.mivalix.trafmon.singapore.model.webdata.TrafficCamera;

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
import java.util.function.BooleanSupplier;

import app.image.UiUtils;
import app.map.TrafficMapFragment;
import app.traffic.TrafficFeedRepository;
import feedserver.FeedServer;
import ui.SelectListDialog;

import static support.AppRun.lastUpdated;
import static support.AppRun.pump;
import static support.AppRun.pumpUntil;
import static support.AppRun.refreshLayout;
import static support.AppRun.resetStatics;
import static support.AppRun.startMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs in a 900dp-wide configuration, so the layouts and resources for that width are
 * the ones inflated, including the map fragment looked up by tag in the camera test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp")
public class MainActivityTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown; its base URL is what
     * the activity is pointed at.
     */
    private FeedServer server;

    @Before
    public void setUp() throws Exception {
        // Clears shared state before the server starts, so a failed earlier test cannot leave
        // incidents or preferences behind.
        resetStatics();
        // The ads test expects no non-personalised extras at start, which holds only while consent
        // is UNKNOWN.
        ConsentInformation.getInstance(App.companion.getInstance()).setConsentStatus(ConsentStatus.UNKNOWN);
        // Port 0 is passed, and the tests read the address back through getBaseUrl instead of
        // assuming a port.
        server = FeedServer.start(new File("feeds"), 0);
    }

    @After
    public void tearDown() {
        // server stays null when FeedServer.start threw in setUp; the check keeps tearDown from
        // failing on top of that.
        if (server != null) server.stop();
        resetStatics();
        // adsFollowConsent sets NON_PERSONALIZED on the shared consent instance, so it is reset
        // after each test as well as before.
        ConsentInformation.getInstance(App.companion.getInstance()).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    /**
     * Fails on a missing menu id with an assertion here instead of a null pointer in the caller.
     */
    private static MenuItem drawerItem(MainActivity activity, int id) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        MenuItem item = menu.findItem(id);
        assertNotNull(item);
        return item;
    }

    /**
     * Counts adapter items, not laid-out children, so rows off screen still count; with no adapter
     * set yet, as after a failed download, the result is 0.
     */
    private static int visibleRows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.incidentList);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Reads only the children the RecyclerView has laid out, one title per line, so it can hold
     * fewer rows than visibleRows reports.
     */
    private static String rowTitles(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.incidentList);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText()).append('\n');
        }
        return titles.toString();
    }

    @Test
    public void opensWithDrawerCountsTitleSubtitleAndRows() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        // The stored last-update text must be non-empty after the first download and is the exact
        // subtitle shown under the title.
        String updated = lastUpdated(activity);
        assertFalse(updated.isEmpty());
        assertEquals(updated, String.valueOf(activity.getSupportActionBar().getSubtitle()));

        // The feed holds 4 incidents.
        MenuItem all = drawerItem(activity, R.id.nav_all_alerts);
        assertTrue(all.isVisible());
        // Each drawer item's action view is a TextView holding the count of matching incidents: 4
        // in all, 1 of them a collision.
        assertEquals("4", ((TextView) all.getActionView()).getText().toString());
        MenuItem collision = drawerItem(activity, R.id.nav_collision);
        assertTrue(collision.isVisible());
        assertEquals("1", ((TextView) collision.getActionView()).getText().toString());
        // No fire in the feed: hidden.
        assertFalse(drawerItem(activity, R.id.nav_vehicle_fire).isVisible());
        // Car-park bands stay hidden while the feed in use has no car parks in them.
        assertFalse(drawerItem(activity, R.id.nav_carpark_c_1).isVisible());

        assertEquals(4, visibleRows(activity));
        String titles = rowTitles(activity);
        // Passing the titles as the message shows every row's title when the check fails.
        assertTrue(titles, titles.toLowerCase().contains("accident"));
    }

    @Test
    public void drawerFilterSetsTitleAndList() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        // The handler is called directly instead of tapping the drawer; the idle lets the fragment
        // change it posts take effect before the checks.
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_collision));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Collision", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, visibleRows(activity));
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_all_alerts));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        assertEquals(4, visibleRows(activity));
    }

    @Test
    public void refreshToastsDownloadedThenNoUpdates() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        // The first download at start reports the same 4 records that fill the list.
        assertEquals("Downloaded 4 records", ShadowToast.getTextOfLatestToast());
        SwipeRefreshLayout refresh = refreshLayout(activity);
        // Clears the start-up toast so the latest toast can only come from the refresh below.
        ShadowToast.reset();
        activity.onRefreshRequested(refresh);
        // Waits past both the refreshing spinner and the interim "Downloading" toast; the server
        // still holds the same files, so the second download finds nothing new.
        pumpUntil(() -> !refresh.isRefreshing() && !"Downloading. Please wait.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No updates", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableFeedDownloadsNothing() throws Exception {
        // The endpoint preference is written before the activity is built, so its first refresh
        // already aims at an endpoint that cannot be reached.
        UiUtils.instance.putPreference(App.companion.getInstance(), "trafmonPrefs",
                TrafficFeedRepository.PREF_FEED_ENDPOINT, "http://127.0.0.1:1/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = refreshLayout(activity);
        pumpUntil(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        // Some toast must appear, but not a success one; the toast text is the failure message.
        assertFalse(toast, toast.startsWith("Downloaded"));
        // No last-update time is stored and no rows are listed when nothing was downloaded.
        assertTrue(lastUpdated(activity).isEmpty());
        assertEquals(0, visibleRows(activity));
    }

    @Test
    public void destroyDuringTheFirstRefreshLeavesTheActivityAlone() throws Exception {
        UiUtils.instance.putPreference(App.companion.getInstance(), "trafmonPrefs",
                TrafficFeedRepository.PREF_FEED_ENDPOINT, server.getBaseUrl());
        // The list asks for the refresh as the activity starts; none of these steps runs the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // The activity is torn down before the main looper has run, so the refresh it started
        // completes only after destroy.
        controller.pause().stop().destroy();
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(App.companion.getInstance());
        // A non-zero incident count shows the download finished and reached the repository.
        pumpUntil(() -> repo.getIncidentCount() > 0);
        // Gives any update posted for the activity 400 ms to run, so its absence below is not just
        // a matter of timing.
        pump(400);
        // The feed is stored, but the destroyed activity takes no update.
        assertTrue(lastUpdated(controller.get()).isEmpty());
    }

    @Test
    public void listFragmentsForTwoFiltersAreTwoFragments() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        IncidentListFragment shown = (IncidentListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(IncidentListFragment.class.getSimpleName());
        // newInstance returns a new fragment each call, and the filter travels in its arguments
        // under "filter_name".
        IncidentListFragment other = IncidentListFragment.Companion.newInstance("Collision");
        assertNotSame(shown, other);
        // The unfiltered list shown at start carries an empty filter name, not a missing one.
        assertEquals("", shown.requireArguments().getString("filter_name"));
        assertEquals("Collision", other.requireArguments().getString("filter_name"));
    }

    @Test
    public void cameraPickerClosesOnATapOutside() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_camera));
        shadowOf(Looper.getMainLooper()).idle();
        SelectListDialog dialog = (SelectListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A tap far above and left of the dialog's window.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -500, -500, 0));
        // An UP 10 ms later at the same point completes the tap outside the dialog.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, -500, -500, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowTapStartsIncidentDetail() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        RecyclerView list = activity.findViewById(R.id.incidentList);
        assertTrue(list.getChildCount() > 0);
        // Taps the first laid-out row; the idle runs the posted click handling before the started
        // intent is read.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(IncidentDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void drawerCommandsChooseTheFeedAndOpenSettingsAndAbout() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        // The feed chooser saves the choice and refreshes from that feed: car parks in the north.
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_feed));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Since toasts were reset after the chooser opened, the first "Downloaded" toast here can
        // only come from the newly chosen feed.
        pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Downloaded"));
        assertEquals(1, pref(activity, "prefFeedIdx"));
        assertEquals("Downloaded 3 records", ShadowToast.getTextOfLatestToast());
        assertEquals(3, visibleRows(activity));
        // The car park with 12 lots counts under the band that the repository computes, 1 to 20.
        MenuItem band1 = drawerItem(activity, R.id.nav_carpark_c_1);
        assertEquals("1", ((TextView) band1.getActionView()).getText().toString());
        // The drawer title carries the band limits, 1 to 20, and the count 1 is the single car
        // park with 12 lots.
        assertEquals("Car lots: 1 to 20", band1.getTitle().toString());

        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_settings));
        // Settings and About start activities directly, with no idle needed, and each is read from
        // the started-activity queue in order.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_about_and_feedback));
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsFollowConsent() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        AdView adView = activity.findViewById(R.id.mainAdView);
        // At start, with consent UNKNOWN, an ad request is made without AdMob network extras.
        assertNotNull(adView.getLastAdRequest());
        assertNull(adView.getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // NON_PERSONALIZED makes personalized false, which must add the "npa" extra set to "1".
        boolean personalized = ConsentInformation.getInstance(activity).getConsentStatus() != ConsentStatus.NON_PERSONALIZED;
        UiUtils.instance.configureAdRequest(activity, adView, personalized);
        Bundle extras = adView.getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        assertNotNull(extras);
        assertEquals("1", extras.getString("npa"));

        // Asking for a personalised request again leaves no AdMob extras on the latest request.
        UiUtils.instance.configureAdRequest(activity, adView, true);
        assertNull(adView.getLastAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    /**
     * Returns -1 when the key is absent, so an unsaved choice fails the equality checks against
     * real indexes.
     */
    private static Object pref(MainActivity activity, String key) {
        return UiUtils.instance.getPreference(activity, "trafmonPrefs", key, -1);
    }

    /** Opens the camera picker from the drawer, picks the action in its spinner and taps a camera row. */
    private static void chooseCamera(MainActivity activity, int action, int position) throws Exception {
        activity.onNavigationItemSelected(drawerItem(activity, R.id.nav_camera));
        shadowOf(Looper.getMainLooper()).idle();
        SelectListDialog dialog = (SelectListDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.itemOptionSpinner)).setSelection(action);
        // The spinner's selection is handled before the row tap, so the tap uses the action just
        // chosen; pump(100) then lets the tap's posted work run.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) dialog.findViewById(R.id.selectItemListView)).performItemClick(null, position, position);
        pump(100);
    }

    @Test
    public void incidentMoreActionsStartMapShareAndStreetView() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        // Uses the first incident the repository holds after startMain's download.
        Incident incident = TrafficFeedRepository.getOrCreate(activity).getIncidents().get(0);
        // The row's popup cannot open in Robolectric; its click listener calls this method.
        Method onItem = MainActivity.class.getDeclaredMethod("onIncidentMenuItem", Incident.class, MenuItem.class);
        // onIncidentMenuItem is not public, so it has to be made accessible before invoke.
        onItem.setAccessible(true);

        // A RoboMenuItem carries just the menu id, which is all the handler switches on.
        onItem.invoke(activity, incident, new RoboMenuItem(R.id.menu_gmap_incident));
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI must begin with the incident's latitude and longitude; startsWith allows
        // anything the intent adds after them.
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:" + incident.getLat() + "," + incident.getLng()));

        onItem.invoke(activity, incident, new RoboMenuItem(R.id.menu_share_incident));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertFalse(text.isEmpty());
        // The shared text is exactly UiUtils.objectToText of the incident, so any change there
        // must keep both sides in step.
        assertEquals(UiUtils.instance.objectToText(incident), text);

        onItem.invoke(activity, incident, new RoboMenuItem(R.id.menu_streetview_incident));
        Intent street = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, street.getAction());
        assertTrue(street.getDataString(), street.getDataString().startsWith(
                "google.streetview:cbll=" + incident.getLat() + "," + incident.getLng()));
    }

    @Test
    public void cameraPickerOpensImageOrShowsCameraOnMapAndSavesChoice() throws Exception {
        MainActivity activity = startMain(server.getBaseUrl());
        // Camera indexes 2 and 3 are used below, so the feed must list at least four cameras.
        List<TrafficCamera> cameras = TrafficFeedRepository.getOrCreate(activity).getCameras();

        // Action 0 with camera row 2 opens the image screen for that camera's id and saves both
        // indexes.
        chooseCamera(activity, 0, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DisplayImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(cameras.get(2).getCameraID(), started.getStringExtra(DisplayImageActivity.KEY_CAMERA_ID));
        assertEquals(0, pref(activity, "prefCameraActionIdx"));
        assertEquals(2, pref(activity, "prefCameraIdx"));

        chooseCamera(activity, 1, 3);
        // Action 1 starts no activity; instead it moves the map to the chosen camera.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The map is a private field of TrafficMapFragment, read by reflection to check its camera
        // position.
        Field mapField = TrafficMapFragment.class.getDeclaredField("map");
        mapField.setAccessible(true);
        GoogleMap map = (GoogleMap) mapField.get(activity.getSupportFragmentManager()
                .findFragmentByTag(TrafficMapFragment.class.getSimpleName()));
        CameraPosition pos = map.getCameraPosition();
        // The map must zoom to exactly 16 and centre on camera 3 to within 1e-9 degrees.
        assertEquals(16f, pos.zoom, 0f);
        assertEquals(cameras.get(3).getLatitude(), pos.target.latitude, 1e-9);
        assertEquals(cameras.get(3).getLongitude(), pos.target.longitude, 1e-9);
        assertEquals(1, pref(activity, "prefCameraActionIdx"));
        assertEquals(3, pref(activity, "prefCameraIdx"));
    }
}
