/*
 * Keeps a static handle to the running Application, set in onCreate, so code without a Context can
 * reach it through companion.getInstance().
 */
package com.mivalix.trafmon.singapore;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

public final class App extends Application {
    private static App instance = null;
    public static final Companion companion = new Companion();
    @Override public void onCreate() {
        super.onCreate();
        instance    = this;
    }
    public static final class Companion {
        private Companion() {}
        public App getInstance()    {
            App app = App.instance;
            if (app != null) {
                return app;
            }
            // Throws when called before onCreate has run, so the return below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            return null;
        }
    }
}
