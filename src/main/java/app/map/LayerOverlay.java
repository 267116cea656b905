/*
 * Base for map layers drawn by subclasses such as HeatmapOverlay. It holds the context, the map
 * and a layer name, along with the markers the layer owns, a zoom value starting at 16, a
 * two-value float range and an active flag. containsMarker and indexOfMarker let callers check
 * whether a Marker from the map belongs to this layer's list, and where.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public abstract class LayerOverlay {
    private final String layerName;
    private final Context context;
    private final GoogleMap map;
    private final ArrayList<Marker> markers;
    private float zoom;
    /**
     * Starts as {1, 99}. getRange returns this same array, so a caller that writes to it changes
     * the stored values.
     */
    private float[] range;
    private boolean active;

    public LayerOverlay(final Context context, final GoogleMap map, final String layerName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(layerName, "layerName");
        this.context = context;
        this.map = map;
        this.zoom = 16.0F;
        this.markers = new ArrayList<Marker>();
        this.layerName = layerName;
        this.range = new float[]{1.0F, 99.0F};
    }

    public boolean containsMarker(Marker marker) {
        Intrinsics.checkNotNullParameter(marker, "marker");
        return this.markers.contains(marker);
    }

    protected final Context getContext() {
        return this.context;
    }

    protected final GoogleMap getMap() {
        return this.map;
    }

    protected final ArrayList<Marker> getMarkers() {
        return this.markers;
    }

    protected final float[] getRange() {
        return this.range;
    }

    protected final float getZoom() {
        return this.zoom;
    }

    public final int indexOfMarker(Marker marker) {
        Intrinsics.checkNotNullParameter(marker, "marker");
        return this.markers.indexOf(marker);
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    protected final void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
