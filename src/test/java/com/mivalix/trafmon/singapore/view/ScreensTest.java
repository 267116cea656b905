/*
 * Robolectric tests of the screens besides the main one: incident detail, camera image, settings
 * and about. A test that needs feed data starts a FeedServer through startServer, which also
 * stores the server's URL as the feed endpoint, then fills the repository directly or lets the
 * activity download. Activities are launched from their own intent builders and driven by idle,
 * settle or pumpUntil until the asynchronous work has shown on screen. tearDown stops any server,
 * resets statics and puts night mode back to off, since both survive in the process between tests.
 */
package com.mivalix.trafmon.singapore.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.tabs.TabLayout;
import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.Incident;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.image.UiUtils;
import app.map.SettingsFragment;
import app.traffic.TrafficFeedRepository;
import feedserver.FeedServer;

import static support.AppRun.pumpUntil;
import static support.AppRun.resetStatics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Stays null in the tests that need no feed, which is why tearDown checks it before stopping
     * it.
     */
    private FeedServer server;

    @Before
    public void setUp() {
        resetStatics();
        // Consent is reset here because the consent-row test leaves it PERSONALIZED.
        ConsentInformation.getInstance(App.companion.getInstance()).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        resetStatics();
        // The night-mode test changes this process-wide setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Starts the server on the given port and points the feed endpoint preference at it; port 0 is
     * used where the address does not matter, 8089 where the camera feed's image links need it.
     */
    private void startServer(int port) throws Exception {
        Exception last = null;
        // Tries up to 20 times, 250 ms apart, so about 5 s in all, letting a port that is still
        // busy be retried instead of failing at once.
        for (int i = 0; i < 20; i++) {
            try {
                server = FeedServer.start(new File("feeds"), port);
                break;
            } catch (Exception e) {
                last = e;
                Thread.sleep(250);
            }
        }
        // If every try failed, server is still null and the last start exception is rethrown as
        // the test's failure.
        if (server == null) throw last;
        UiUtils.instance.putPreference(App.companion.getInstance(), "trafmonPrefs",
                TrafficFeedRepository.PREF_FEED_ENDPOINT, server.getBaseUrl());
    }

    @Test
    public void incidentDetailShowsTitleAddressAndFields() throws Exception {
        startServer(0);
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(App.companion.getInstance());
        // Loads incidents on the test thread with the endpoint set by startServer; a null result
        // means the load failed.
        List<Incident> loaded = repo.loadTrafficIncidents(0);
        assertNotNull(loaded);
        List<Incident> incidents = repo.getIncidents();
        assertFalse(incidents.isEmpty());
        Incident incident = incidents.get(0);

        // The detail screen is opened by the incident's text id, and its action bar must show that
        // incident's title and address.
        Intent intent = IncidentDetailActivity.IncidentDetailLauncher.newIntent(App.companion.getInstance(), incident.getTextId());
        IncidentDetailActivity activity = Robolectric.buildActivity(IncidentDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(incident.getTitle(), String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(incident.getAddress(), String.valueOf(activity.getSupportActionBar().getSubtitle()));
        // The fields follow, with the feed record kept in data1 expanded into its own rows.
        androidx.preference.PreferenceScreen screen = ((androidx.preference.PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.incident_detail_container)).getPreferenceScreen();
        java.util.Map<String, String> rows = new java.util.HashMap<>();
        // Maps each preference row's lowercased title to its summary; String.valueOf turns a
        // missing summary into "null" instead of throwing.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            rows.put(screen.getPreference(i).getTitle().toString().toLowerCase(),
                    String.valueOf(screen.getPreference(i).getSummary()));
        }
        // Coordinates are shown as latitude, a comma and a space, then longitude.
        assertEquals(incident.getLat() + ", " + incident.getLng(), rows.get("coordinates (lat, lng)"));
        assertEquals(incident.getDescription(), rows.get("description"));
        assertEquals("Accident", rows.get("type"));
        // No row keeps the raw data1 title, since its contents are shown as rows of their own.
        assertFalse(rows.containsKey("data1"));
    }

    @Test
    public void displayImageOpensAndAboutStartsAboutImage() throws Exception {
        // The camera feed links its image at 127.0.0.1:8089.
        startServer(8089);
        // Opens the image screen for camera "1701", which the camera feed lists.
        Intent intent = DisplayImageActivity.Companion.createIntent(App.companion.getInstance(),
                DisplayImageActivity.KEY_CAMERA_ID, "1701");
        ActivityController<DisplayImageActivity> controller =
                Robolectric.buildActivity(DisplayImageActivity.class, intent).setup();
        DisplayImageActivity activity = controller.get();
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(activity);
        // The repository holding an image for "1701" shows the download finished before the menu
        // is tested.
        pumpUntil(() -> repo.getTrafficImage("1701") != null);
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // When no activity started, the latest toast is put in the message to show why.
        assertNotNull("toast: " + ShadowToast.getTextOfLatestToast(), started);
        assertEquals(AboutImageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingsAndAboutOpen() {
        // Feed index 2 is stored first, so the about screen must show entry 2 of each of the feed
        // name, description and URL arrays.
        UiUtils.instance.putPreference(App.companion.getInstance(), "trafmonPrefs", "prefFeedIdx", 2);
        UiUtils.instance.putPreference(App.companion.getInstance(), "trafmonPrefs", "prefLastUpdated", "Tue Dec 15 08:00:00 UTC 2026");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.Companion.createIntent(App.companion.getInstance())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Settings must inflate its fragment into R.id.container and stay open.
        assertNotNull(settings.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(settings.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                AboutActivity.AboutLauncher.newIntent(App.companion.getInstance())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.preference.PreferenceFragmentCompat aboutFragment = (androidx.preference.PreferenceFragmentCompat)
                about.getSupportFragmentManager().findFragmentById(R.id.container);
        assertFalse(about.isFinishing());
        // The chosen feed, its description and address, and the last update.
        android.content.res.Resources res = about.getResources();
        assertEquals(res.getStringArray(R.array.feed_names)[2], aboutFragment.findPreference("prefFeed").getSummary());
        assertEquals(res.getStringArray(R.array.feed_descs)[2], aboutFragment.findPreference("prefFeedDescription").getSummary());
        assertEquals(res.getStringArray(R.array.feed_urls)[2], aboutFragment.findPreference("prefFeedUrl").getSummary());
        assertEquals("Tue Dec 15 08:00:00 UTC 2026", aboutFragment.findPreference("prefLastUpdated").getSummary());
        // The legal notices row must be selectable, since it is the one that opens further
        // content.
        assertTrue(aboutFragment.findPreference("prefLegalNotices").isSelectable());
    }

    /**
     * Needs more than one incident, because the wide detail test taps the second row and expects
     * its title.
     */
    private List<Incident> loadIncidents() throws Exception {
        startServer(0);
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(App.companion.getInstance());
        assertNotNull(repo.loadTrafficIncidents(0));
        List<Incident> incidents = repo.getIncidents();
        assertTrue(incidents.size() > 1);
        return incidents;
    }

    /**
     * The idle lets the posted fragment and action-bar work finish before the caller checks the
     * screen.
     */
    private static IncidentDetailActivity startDetail(Incident incident) {
        Intent intent = IncidentDetailActivity.IncidentDetailLauncher.newIntent(App.companion.getInstance(), incident.getTextId());
        IncidentDetailActivity activity = Robolectric.buildActivity(IncidentDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper with its clock moving, so view animations start and end. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 20 ms of real time and 100 ms of looper time give animations about 1 s of
        // looper clock while real time moves too.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The idle lets the settings fragment be attached before the caller looks it up.
     */
    private static SettingsActivity startSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.Companion.createIntent(App.companion.getInstance())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static SettingsFragment settingsFragment(SettingsActivity settings) {
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Registers one default activity that resolves the intent, so the activity's check for a
     * handler finds one and it starts the intent instead of toasting.
     */
    private static void addHandler(IncidentDetailActivity activity, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.isDefault = true;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler.app";
        info.activityInfo.name = "handler.app.Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void incidentDetailMenuStartsIntentsOrToastsWithoutHandler() throws Exception {
        Incident incident = loadIncidents().get(0);
        IncidentDetailActivity activity = startDetail(incident);
        UiUtils.Helpers ui = UiUtils.instance;

        // Nothing handles the intents yet: each item toasts instead of starting one.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gmap_incident));
        assertEquals("Unable to open Maps", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_incident));
        assertEquals("Unable to share", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_streetview_incident));
        assertEquals("Unable to open StreetView", ShadowToast.getTextOfLatestToast());
        // All three items only toasted, so no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Built with the same UiUtils helpers as the screen uses, so the registered intents
        // resolve the ones the menu items build.
        Intent geo = ui.buildGeoIntent(incident.getTitle(), incident.getLat(), incident.getLng());
        Intent share = ui.buildShareIntent(ui.objectToText(incident), "Subject");
        Intent street = ui.buildStreetViewIntent(incident.getLat(), incident.getLng());
        addHandler(activity, geo);
        addHandler(activity, share);
        addHandler(activity, street);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gmap_incident));
        // With a handler present, the geo item starts an intent carrying the same URI that was
        // registered.
        assertEquals(geo.getData(), shadowOf(activity).getNextStartedActivity().getData());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_incident));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(ui.objectToText(incident), shared.getStringExtra(Intent.EXTRA_TEXT));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_streetview_incident));
        assertEquals(street.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void wideIncidentDetailListRowSwapsTheIncident() throws Exception {
        List<Incident> incidents = loadIncidents();
        IncidentDetailActivity activity = startDetail(incidents.get(0));
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.incident_list).getView();
        assertNotNull(list);
        // Tapping the second row must swap the detail to that incident without leaving the
        // activity.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(incidents.get(1).getTitle(), String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(incidents.get(1).getAddress(), String.valueOf(activity.getSupportActionBar().getSubtitle()));
        // The swap check above proves something only when the two incidents have different titles.
        assertNotEquals(incidents.get(0).getTitle(), incidents.get(1).getTitle());
    }

    @Test
    public void displayImageTabsToggleSeekBarAndRefreshFetchesAgain() throws Exception {
        startServer(8089);
        ActivityController<DisplayImageActivity> controller = startImage("1701");
        DisplayImageActivity activity = controller.get();
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(activity);
        pumpUntil(() -> repo.getTrafficImage("1701") != null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        SeekBar seekBar = activity.findViewById(R.id.imageSeekBar);

        // Tab 1 shows the seek bar and tab 0 hides it; settle runs the view animations so the
        // visibility has reached its final value.
        tabs.getTabAt(1).select();
        settle();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        tabs.getTabAt(0).select();
        settle();
        assertNotEquals(View.VISIBLE, seekBar.getVisibility());

        String before = repo.getTrafficImage("1701").getCreateDate();
        // The create date has a resolution of one second.
        Thread.sleep(1100);
        // The refresh button must fetch the image again, which gives it a new create date.
        activity.findViewById(R.id.refreshImageFAB).performClick();
        settle();
        // Waits until the stored create date differs from the one before the tap.
        pumpUntil(() -> !before.equals(repo.getTrafficImage("1701").getCreateDate()));
        assertNotEquals(before, repo.getTrafficImage("1701").getCreateDate());
        // A live activity would be recreated by a later night-mode change and download again.
        controller.pause().stop().destroy();
    }

    private static ActivityController<DisplayImageActivity> startImage(String cameraId) {
        return Robolectric.buildActivity(DisplayImageActivity.class, DisplayImageActivity.Companion.createIntent(
                App.companion.getInstance(), DisplayImageActivity.KEY_CAMERA_ID, cameraId)).setup();
    }

    @Test
    public void displayImageSeekBarStaysFromBrightnessToContrastAndTheTabAndAdjustmentSurviveResume() throws Exception {
        startServer(8089);
        ActivityController<DisplayImageActivity> controller = startImage("1701");
        DisplayImageActivity activity = controller.get();
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(activity);
        pumpUntil(() -> repo.getTrafficImage("1701") != null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        SeekBar seekBar = activity.findViewById(R.id.imageSeekBar);
        tabs.getTabAt(1).select();
        settle();
        // Moving straight from tab 1 to tab 2 must keep the seek bar visible, not hide and show it
        // again.
        tabs.getTabAt(2).select();
        settle();
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        tabs.getTabAt(1).select();
        settle();
        // On the brightness tab, the test expects progress 75 to show as brightness 1.5 after the
        // restart.
        seekBar.setProgress(75);
        // Back from another screen: the brightness tab and its 1.5 stay.
        controller.pause().stop().restart().resume();
        settle();
        // Tab position and brightness must be the same after pause, stop, restart and resume as
        // before them.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1.5f, ((ImageFilterView) activity.findViewById(R.id.displayImageView)).getBrightness(), 1e-6f);
        // Destroyed so the activity cannot be recreated by a later night-mode change and download
        // again.
        controller.pause().stop().destroy();
    }

    @Test
    public void displayImageOfACameraMissingFromTheFeedToastsTheFailure() throws Exception {
        startServer(8089);
        // "9999" is not in the camera feed, so the download fails and the screen shows the failure
        // toast.
        ActivityController<DisplayImageActivity> controller = startImage("9999");
        pumpUntil(() -> "Unable to download image".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable to download image", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void settingsNightModeChoiceAppliesAndIsSaved() {
        SettingsActivity settings = startSettings();
        ListPreference night = settingsFragment(settings).findPreference("prefNightMode");
        // Night mode starts at entry 0.
        assertEquals(0, night.findIndexOfValue(night.getValue()));
        // What the list dialog does when the other entry is tapped.
        String other = night.getEntryValues()[1].toString();
        // The value is saved only if the change listener accepts it, which is the order the list
        // dialog uses.
        if (night.callChangeListener(other)) night.setValue(other);
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting entry 1 turns night mode on for the whole process, which tearDown puts back.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The chosen index is saved as an int under prefNightModeIdx, with 0 as the default if
        // missing.
        assertEquals(1, UiUtils.instance.getPreference(App.companion.getInstance(), "trafmonPrefs", "prefNightModeIdx", 0));
    }

    @Test
    public void settingsConsentRowShowsConsentStatus() {
        ConsentInformation consent = ConsentInformation.getInstance(App.companion.getInstance());
        // The status is set before the screen starts, and a new settings screen is started for
        // each status, since the row is checked only as built.
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        SettingsActivity settings = startSettings();
        Preference ads = settingsFragment(settings).findPreference("prefAdvertisement");
        assertEquals(settings.getString(R.string.non_personalized), String.valueOf(ads.getSummary()));

        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        settings = startSettings();
        ads = settingsFragment(settings).findPreference("prefAdvertisement");
        assertEquals(settings.getString(R.string.personalized), String.valueOf(ads.getSummary()));
    }

    @Test
    public void settingsBackAndUpLeaveTheScreen() {
        SettingsActivity settings = startSettings();
        // Back must finish settings.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // Up has a parent to go to, MainActivity.
        assertTrue(startSettings().onSupportNavigateUp());
    }
}
