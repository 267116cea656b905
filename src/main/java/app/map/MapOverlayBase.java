/*
 * Base for overlays built from vector shapes on a Google map, as GridOverlay does. Subclasses add
 * polylines, polygons and label markers through its helpers. Each helper pushes the map object
 * into a list, so the subclass can later remove them all. It also keeps the visible bounds and
 * zoom a subclass stores, plus an active flag. Stroke colour and width apply to every shape added
 * afterwards.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public abstract class MapOverlayBase {
    private final Context context;
    private final GoogleMap map;
    private final ArrayList<Marker> markers;
    private final ArrayList<Polygon> polygons;
    private final ArrayList<Polyline> polylines;
    private float lineWidth;
    /**
     * Stored as a long and narrowed with (int) when used, which keeps the low 32 bits as the ARGB
     * word. The default exceeds Integer.MAX_VALUE and becomes a negative int after narrowing.
     */
    private long color;
    private boolean active;
    private float zoom;
    /**
     * Null until a subclass calls setBounds; GridOverlay checks for that before drawing.
     */
    private LatLngBounds bounds;

    public MapOverlayBase(final Context context, final GoogleMap map) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        this.context = context;
        this.map = map;
        this.zoom = 16.0F;
        this.polylines = new ArrayList<Polyline>();
        this.polygons = new ArrayList<Polygon>();
        this.markers = new ArrayList<Marker>();
        this.color = 4278190080L;
        this.lineWidth = 1.0F;
    }

    /**
     * Renders the label text to a bitmap with IconGenerator; the null background leaves only the
     * text. The anchor 0.5, 0.5 centres the bitmap on lat/lng. Only the options are returned, so
     * the caller adds the marker and tracks it.
     */
    protected final MarkerOptions createLabelMarker(String label, double lat, double lng) {
        Intrinsics.checkNotNullParameter(label, "label");
        final IconGenerator iconGenerator = new IconGenerator(this.context);
        iconGenerator.setBackground(null);
        final LatLng markerPosition = new LatLng(lat, lng);
        final Bitmap labelIcon = iconGenerator.makeIcon(label);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);
        markerOptions.title("");
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(labelIcon));
        markerOptions.position(markerPosition);
        markerOptions.anchor(0.5f, 0.5f);
        return markerOptions;
    }

    protected final void addPolygon(List<LatLng> vertices) {
        Intrinsics.checkNotNullParameter(vertices, "vertices");

        final PolygonOptions options = new PolygonOptions();
        for (int i = 0, n = vertices.size(); i < n; i++)
            options.add(vertices.get(i));
        // Polygons are outlines only: a transparent fill, stroked with the shared colour and
        // width.
        options.fillColor(Color.TRANSPARENT);
        options.strokeColor((int) color);
        options.strokeWidth(lineWidth);

        final Polygon polygon = this.map.addPolygon(options);
        Intrinsics.checkNotNullExpressionValue(polygon, "mMap.addPolygon(polygonOptions)");
        this.polygons.add(polygon);
    }

    protected final void addPolyline(List<LatLng> vertices) {
        Intrinsics.checkNotNullParameter(vertices, "vertices");
        final PolylineOptions lineOptions = new PolylineOptions();
        for (int i = 0, n = vertices.size(); i < n; i++)
            lineOptions.add(vertices.get(i));
        lineOptions.width(this.lineWidth);
        lineOptions.color((int) this.color);
        
        // Each added line is kept in polylines, the list subclasses walk to remove their lines
        // from the map.
        final Polyline mapLine = this.map.addPolyline(lineOptions);
        Intrinsics.checkNotNullExpressionValue(mapLine, "mMap.addPolyline(lineOptions)");
        this.polylines.add(mapLine);
    }

    protected final LatLngBounds getBounds() {
        return this.bounds;
    }

    protected final ArrayList<Marker> getMarkers() {
        return this.markers;
    }

    protected final GoogleMap getMap() {
        return this.map;
    }

    protected final ArrayList<Polygon> getPolygons() {
        return this.polygons;
    }

    protected final ArrayList<Polyline> getPolylines() {
        return this.polylines;
    }

    protected final float getZoom() {
        return this.zoom;
    }

    public final boolean isActive() {
        return this.active;
    }

    protected final void setBounds(LatLngBounds latLngBounds) {
        this.bounds = latLngBounds;
    }

    public final void setColor(long color) {
        this.color = color;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    protected final void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
