/*
 * Holds a Context and nothing else, defaulting to the App instance when built with no arguments;
 * it defines no operations of its own.
 */
package app.camera;

import android.content.Context;

import com.mivalix.trafmon.singapore.App;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IncidentStoreStub {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = IncidentStoreStub.class.getSimpleName();
    private final Context context;

    public IncidentStoreStub() {
        this(null, 1, null);
    }

    public IncidentStoreStub(Context ctx) {
        this.context = ctx;

    }

    /**
     * A mask with bit 1 set, as the no-argument constructor passes, ignores the given context and
     * uses App.companion.getInstance() in its place.
     */
    public /* synthetic */ IncidentStoreStub(Context context, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? App.companion.getInstance() : context);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
