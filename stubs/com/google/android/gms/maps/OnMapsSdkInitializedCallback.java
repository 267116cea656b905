// Stand-in for the Google Maps SDK's OnMapsSdkInitializedCallback (the real SDK draws through
// Google Play services, absent here): told which renderer MapsInitializer settled on.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
