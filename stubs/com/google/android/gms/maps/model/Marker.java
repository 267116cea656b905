// Stand-in for the Google Maps SDK's Marker (the real SDK draws through Google Play services,
// absent here): keeps a marker's state; remove() takes it out of the map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Marker {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String id = "m" + NEXT_ID.getAndIncrement();
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private float zIndex;
    private Object tag;

    /** Made by the stand-in GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        // Only these options are copied; alpha, anchor, info window anchor, rotation, draggable
        // and flat are dropped, whereas the SDK's Marker keeps them and returns them from
        // getAlpha, getRotation, isDraggable and isFlat.
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
