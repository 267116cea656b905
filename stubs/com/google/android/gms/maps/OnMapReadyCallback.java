// Stand-in for the Google Maps SDK's OnMapReadyCallback (the real SDK draws through Google Play
// services, absent here): receives the map from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
