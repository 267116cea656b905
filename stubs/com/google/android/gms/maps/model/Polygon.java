// Stand-in for the Google Maps SDK's Polygon (the real SDK draws through Google Play services,
// absent here): keeps a polygon's state; remove() takes it out of the map's polygon list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private final int strokeColor;
    private boolean visible;
    private boolean clickable;
    private float zIndex;

    /** Made by the stand-in GoogleMap.addPolygon; owner is the map's polygon list. */
    public Polygon(List<Polygon> owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        this.visible = options.isVisible();
        this.clickable = options.isClickable();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
