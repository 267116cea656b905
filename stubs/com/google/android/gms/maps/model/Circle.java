// Stand-in for the Google Maps SDK's Circle (the real SDK draws through Google Play services,
// absent here): keeps a circle's centre and radius; remove() takes it out of the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final LatLng center;
    private final double radius;

    /** Made by the stand-in GoogleMap.addCircle; owner is the map's circle list. */
    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
