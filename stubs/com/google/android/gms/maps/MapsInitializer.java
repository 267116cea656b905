// Stand-in for the Google Maps SDK's MapsInitializer (the real SDK draws through Google Play
// services, absent here): there is nothing to load, so it reports success and posts the
// callback on the main thread with the requested renderer (LATEST when none is asked for).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public enum Renderer {
        LEGACY,
        LATEST
    }

    private MapsInitializer() {
    }

    /**
     * Ignores the context and always returns SUCCESS; the SDK loads its renderer and can return an
     * error code.
     */
    public static synchronized int initialize(Context context, Renderer preferredRenderer,
                                              OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            Renderer renderer = preferredRenderer != null ? preferredRenderer : Renderer.LATEST;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        }
        return ConnectionResult.SUCCESS;
    }
}
