/*
 * Keeps one filled circle on the map, described by a triple whose first value is used as
 * longitude, second as latitude and third as radius in metres. setCenter and setRadius replace the
 * triple and, while the layer is active, redraw the circle by removing the old one and adding a
 * new one. setEnabled shows or removes it the same way. Colours and stroke width are fixed in the
 * constructor.
 */
package app.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import kotlin.Pair;
import kotlin.Triple;

/**
 * Provides an overlay to the Map fragment that allows circles to be drawn on the Map
 */
final public class CircleOverlay extends LayerOverlay {
    private final int mFillColor;
    private final int mStrokeColor;
    private final int mStrokeWidth;
    /**
     * Holds what addCircle draws; setCenter and setRadius replace it with a new triple rather than
     * changing it.
     */
    private Triple<Double, Double, Double> circleData;
    private Circle circle;
    private Pair<Double, Double> center;
    private double radius;

    public static final Companion Companion = new Companion();

    public CircleOverlay(final Context context, final GoogleMap map, Triple<Double, Double, Double> initialCircle) {
        super(context, map, "CircleOverlay");
        circleData = initialCircle;
        // The leading hex pair is alpha, so the fill is red at 0x55 of 0xff opacity and the stroke
        // is fully opaque red.
        this.mFillColor = Color.parseColor("#55fb1701");
        this.mStrokeColor = Color.parseColor("#ffFF0000");
        this.mStrokeWidth = 2;
        this.center = new Pair<>(circleData.getFirst(), circleData.getSecond());

        // Default radius of 1000000 meters or 1000 km.
        this.radius = 1000000;
    }

    private final void addCircle() {
        // LatLng takes latitude first, so the second value is read as latitude and the first as
        // longitude; a triple of (103.8, 1.35, 500) gives a 500 m circle at latitude 1.35,
        // longitude 103.8.
        LatLng centerLatLng = new LatLng(circleData.getSecond(), circleData.getFirst());
        CircleOptions circleOptions = new CircleOptions()
                .center(centerLatLng)
                .radius(circleData.getThird())
                .strokeColor(this.mStrokeColor)
                .strokeWidth(this.mStrokeWidth)
                .fillColor(this.mFillColor);
        circle = this.getMap().addCircle(circleOptions);

    }

    protected void removeCircle() {
        if (circle != null) {
            circle.remove();
        }
    }

    public final void setCenter(Pair<Double, Double> value) {
        circleData = new Triple<>(value.getFirst(), value.getSecond(), circleData.getThird());
        // When inactive, the old circle is removed rather than redrawn, so a hidden layer shows
        // nothing after its centre moves.
        if (isActive()) {
            refreshCircle();
        } else {
            removeCircle();
        }
        center = value;
    }

    /**
     * Unlike setCenter, nothing is removed while inactive; the new radius is only used at the next
     * redraw.
     */
    public final void setRadius(double radius) {
        circleData = new Triple<>(circleData.getFirst(), circleData.getSecond(), radius);
        if (isActive()) {
            refreshCircle();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public final void setEnabled(boolean enabled) {
        super.setActive(enabled);
        if (isActive()) {
            refreshCircle();
        } else {
            removeCircle();
        }
    }

    /**
     * Removing first keeps a single circle on the map; addCircle then replaces the stored
     * reference with the new circle.
     */
    protected void refreshCircle() {
        this.removeCircle();
        this.addCircle();
    }

    private static final String TAG = CircleOverlay.class.getSimpleName();
}
