// Stand-in for the Google Maps SDK's Projection (the real SDK draws through Google Play
// services, absent here): converts between LatLng and view pixels for a snapshot of the camera
// and view size, with a Web Mercator world 256 * 2^zoom pixels wide (no tilt or bearing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final int width;
    private final int height;
    private final double worldSize;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height) {
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        this.centerX = x(camera.target.longitude) * worldSize;
        this.centerY = y(camera.target.latitude) * worldSize;
    }

    /**
     * The corners always form a rectangle here, while in the SDK a tilted camera gives a
     * trapezoid.
     */
    public VisibleRegion getVisibleRegion() {
        double west = longitudeAt(0);
        double east = longitudeAt(width);
        if (east - west >= 360.0) {
            // The view shows the whole world across.
            west = -180.0;
            east = 180.0 - 1e-9;
        }
        double north = latitudeAt(0);
        double south = latitudeAt(height);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * worldSize - centerX;
        dx -= worldSize * Math.round(dx / worldSize); // nearest copy of the world
        double dy = y(location.latitude) * worldSize - centerY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitudeAt(point.y), longitudeAt(point.x));
    }

    private double longitudeAt(double px) {
        return (centerX + px - width / 2.0) / worldSize * 360.0 - 180.0;
    }

    private double latitudeAt(double py) {
        return latitude((centerY + py - height / 2.0) / worldSize);
    }

    /** Camera that centres the bounds at the largest zoom showing them in width x height pixels. */
    static CameraPosition fit(LatLngBounds bounds, int width, int height) {
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        if (east < west) east += 1.0; // crosses the 180th meridian
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double zoomX = log2(Math.max(width, 1) / (256.0 * (east - west)));
        double zoomY = log2(Math.max(height, 1) / (256.0 * (south - north)));
        LatLng target = new LatLng(latitude((north + south) / 2.0), (west + east) / 2.0 * 360.0 - 180.0);
        return new CameraPosition(target, (float) Math.min(zoomX, zoomY), 0f, 0f);
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        double clamped = Math.max(0.0, Math.min(1.0, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
