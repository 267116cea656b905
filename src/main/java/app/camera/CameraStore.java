/*
 * Holds an Android Context given by the caller or, with the no-argument constructor, taken from
 * App.companion.getInstance(), and defines no other operations.
 */
package app.camera;

import android.content.Context;

import com.mivalix.trafmon.singapore.App;

public final class CameraStore {
    public static final Defaults Companion = new Defaults();
    private static final String TAG = CameraStore.class.getSimpleName();
    private final Context context;

    public CameraStore(final Context ctx) {
        this.context = ctx;
    }

    public CameraStore() {
        this(App.companion.getInstance());
    }

    public static final class Defaults {
        private Defaults() {}

    }
}
