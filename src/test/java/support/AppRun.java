/*
 * Test helpers that drive the app's main activity under Robolectric. startController writes the
 * feed endpoint into the app's preferences and sets up MainActivity. It then alternates real
 * sleeps with looper runs until the swipe-refresh spinner stops and a last-updated time is stored.
 * The sleeps give background work time to post its results back to the main looper. resetStatics
 * belongs between tests, before the next startController.
 */
package support;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivalix.trafmon.singapore.App;
import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.image.UiUtils;
import app.map.TrafficMapFragment;
import app.traffic.TrafficFeedRepository;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the app does, against a given feed endpoint, and waits for its first refresh. */
public final class AppRun {
    private AppRun() {
    }

    /** Clears the process-wide singletons, which would carry one test's objects into the next. */
    public static void resetStatics() {
        TrafficFeedRepository.setInstance(null);
        app.database.IncidentsDatabase.setInstanceRef(null);
        app.database.CameraDatabase.setInstanceRef(null);
        app.database.TrafficImageDatabase.setInstanceRef(null);
        // The map fragment's static is cleared by reflection; if that field is renamed or removed,
        // clear throws AssertionError and the test fails.
        clear(TrafficMapFragment.class, "instance");
    }

    private static void clear(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // The receiver is null because the field is static; for an instance field, Field.set
            // would throw NullPointerException.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, for 15 s at the most. */
    public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each sleep, so a condition already true costs no wait. On timeout
        // this returns normally rather than failing, so the caller's own asserts must catch an
        // unfinished refresh.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 100 ms lets callbacks posted just after done turned true run before the caller
        // looks.
        pump(100);
    }

    public static void pump(long ms) throws InterruptedException {
        // Rounds up to whole 50 ms steps: pump(100) idles twice, pump(120) three times (t = 0, 50,
        // 100), and pump(0) not at all.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static SwipeRefreshLayout refreshLayout(MainActivity activity) {
        View parent = activity.findViewById(R.id.incidentList);
        // Returns null when the incident list is absent. If no SwipeRefreshLayout wraps it, the
        // walk reaches the window root, whose parent is not a View, and the cast throws.
        while (parent != null && !(parent instanceof SwipeRefreshLayout)) {
            parent = (View) parent.getParent();
        }
        return (SwipeRefreshLayout) parent;
    }

    public static String lastUpdated(Context context) {
        // A missing value comes back as the default given here, so callers can test isEmpty
        // without a null check.
        return (String) UiUtils.instance.getPreference(context, "trafmonPrefs", "prefLastUpdated", "");
    }

    /** Points the feed setting at endpoint, starts MainActivity and lets its first refresh finish. */
    public static MainActivity startMain(String endpoint) throws InterruptedException {
        return startController(endpoint).get();
    }

    /** As startMain, handing back the controller that can re-create the activity. */
    public static ActivityController<MainActivity> startController(String endpoint) throws InterruptedException {
        // Written before the activity is built, so the refresh started during setup reads this
        // endpoint.
        UiUtils.instance.putPreference(App.companion.getInstance(), "trafmonPrefs",
                TrafficFeedRepository.PREF_FEED_ENDPOINT, endpoint);
        // setup runs create, start, postCreate, resume and visible, so the activity is attached
        // and on screen when this returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        pumpUntil(() -> {
            SwipeRefreshLayout refresh = refreshLayout(activity);
            // Both conditions are needed: a spinner that is off alone could pass before the
            // refresh has even started.
            return refresh != null && !refresh.isRefreshing() && !lastUpdated(activity).isEmpty();
        });
        return controller;
    }
}
