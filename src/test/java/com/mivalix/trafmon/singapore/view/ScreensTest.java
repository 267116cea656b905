package com.mivalix.trafmon.singapore.view;

import android.content.Intent;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.image.UiUtils;
import app.traffic.TrafficFeedRepository;
import feedserver.FeedServer;

import static support.AppRun.pumpUntil;
import static support.AppRun.resetStatics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private FeedServer server;

    @Before
    public void setUp() {
        resetStatics();
        ConsentInformation.getInstance(App.companion.getInstance()).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        resetStatics();
    }

    private void startServer(int port) throws Exception {
        Exception last = null;
        for (int i = 0; i < 20; i++) {
            try {
                server = FeedServer.start(new File("feeds"), port);
                break;
            } catch (Exception e) {
                last = e;
                Thread.sleep(250);
            }
        }
        if (server == null) throw last;
        UiUtils.instance.putPreference(App.companion.getInstance(), "trafmonPrefs",
                TrafficFeedRepository.PREF_FEED_ENDPOINT, server.getBaseUrl());
    }

    @Test
    public void incidentDetailShowsTitleAndAddress() throws Exception {
        startServer(0);
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(App.companion.getInstance());
        List<Incident> loaded = repo.loadTrafficIncidents(0);
        assertNotNull(loaded);
        List<Incident> incidents = repo.getIncidents();
        assertFalse(incidents.isEmpty());
        Incident incident = incidents.get(0);

        Intent intent = IncidentDetailActivity.IncidentDetailLauncher.newIntent(App.companion.getInstance(), incident.getTextId());
        IncidentDetailActivity activity = Robolectric.buildActivity(IncidentDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(incident.getTitle(), String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(incident.getAddress(), String.valueOf(activity.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void displayImageOpensAndAboutStartsAboutImage() throws Exception {
        // The camera feed links its image at 127.0.0.1:8089.
        startServer(8089);
        Intent intent = DisplayImageActivity.Companion.createIntent(App.companion.getInstance(),
                DisplayImageActivity.KEY_CAMERA_ID, "1701");
        ActivityController<DisplayImageActivity> controller =
                Robolectric.buildActivity(DisplayImageActivity.class, intent).setup();
        DisplayImageActivity activity = controller.get();
        TrafficFeedRepository repo = TrafficFeedRepository.getOrCreate(activity);
        pumpUntil(() -> repo.getTrafficImage("1701") != null);
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("toast: " + ShadowToast.getTextOfLatestToast(), started);
        assertEquals(AboutImageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingsAndAboutOpen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.Companion.createIntent(App.companion.getInstance())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(settings.isFinishing());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                AboutActivity.AboutLauncher.newIntent(App.companion.getInstance())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(about.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(about.isFinishing());
    }
}
