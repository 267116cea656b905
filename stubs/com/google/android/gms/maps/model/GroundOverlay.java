// Stand-in for the Google Maps SDK's GroundOverlay (the real SDK draws through Google Play
// services, absent here): keeps the overlay's bounds and visibility; remove() takes it out of
// the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> owner;
    private final LatLngBounds bounds;
    private boolean visible;

    /** Made by the stand-in GoogleMap.addGroundOverlay; owner is the map's ground overlay list. */
    public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions options) {
        this.owner = owner;
        this.bounds = options.getBounds();
        this.visible = options.isVisible();
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
