// Stand-in for the Google Maps SDK's CameraUpdate (the real SDK draws through Google Play
// services, absent here): a change of camera position, made by CameraUpdateFactory and applied
// by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
