// Stand-in for the Google Maps SDK's CameraUpdateFactory (the real SDK draws through Google Play
// services, absent here): builds the camera changes the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the bounds and picks the largest zoom at which they fit in a width x height view
     * less padding pixels on every side; tilt and bearing return to 0.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(current -> Projection.fit(bounds, width - 2 * padding, height - 2 * padding));
    }
}
