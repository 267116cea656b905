// Stand-in for the Google Maps SDK's PatternItem (the real SDK draws through Google Play
// services, absent here): element type of a polyline stroke pattern list; nothing is drawn.
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
