// Stand-in for the Google Maps SDK's BitmapDescriptor (the real SDK draws through Google Play
// services, absent here): holds the marker image it was made from (a Bitmap, a resource id or a
// default-marker hue); nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
