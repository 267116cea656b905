/*
 * Makes back always close the current screen. handleBack runs after the activity's default back
 * handling and finishes the activity unless it is null or already finishing, so calling it twice
 * does nothing more.
 */
package app.navigation;

import android.app.Activity;

/**
 * Back navigation shared by the screens.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    /**
     * Called after the activity's default back handling. The screens keep no fragment back stack,
     * so back always leaves the screen: an activity that the default handling left open is
     * finished here, and one already finishing is left alone.
     */
    public static void handleBack(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
