// Stand-in for the Google Maps SDK's TileOverlay (the real SDK draws through Google Play
// services, absent here): keeps the overlay's provider; remove() takes it out of the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;

    /** Made by the stand-in GoogleMap.addTileOverlay; owner is the map's tile overlay list. */
    public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.getTileProvider();
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
