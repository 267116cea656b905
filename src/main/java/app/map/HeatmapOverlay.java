/*
 * Shows incident locations as a heatmap tile layer on a Google map. The incident list is passed in
 * once and kept, so changes to that list appear on the next refresh. refresh removes the current
 * tile overlay, and createHeatmap builds a new one from every incident's parsed coordinates.
 * setVisible drives both paths through the active flag inherited from LayerOverlay.
 */
package app.map;

import android.content.Context;

import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class HeatmapOverlay extends LayerOverlay {
    public static final Companion companion = new Companion(null);
    private static final String TAG = HeatmapOverlay.class.getSimpleName();

    private final List<Incident> incidents;

    /**
     * The tile overlay currently added, or null before the first heatmap is built.
     */
    private TileOverlay overlay;

    public HeatmapOverlay(final Context context, final GoogleMap map, final List<Incident> incidents) {
        super(context, map, "HeatmapOverlay");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(map, "map");
        Intrinsics.checkNotNullParameter(incidents, "incidents");
        this.incidents = incidents;
    }

    private final void createHeatmap() {
        // With no incidents no overlay is added, so after a refresh the map shows no heatmap.
        if (this.incidents.isEmpty()) return;
        final ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        for (int i = 0, n = this.incidents.size(); i < n; i++) {
            final Incident incident = this.incidents.get(i);
            // Latitude and longitude arrive as strings. Double.parseDouble throws
            // NumberFormatException on a non-numeric value, which aborts the whole build.
            final LatLng position
                = new LatLng(Double.parseDouble(incident.getLat()), Double.parseDouble(incident.getLng()));
            latLngs.add(position);
        }
        final HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
        final HeatmapTileProvider provider = builder.data(latLngs).build();
        // Any earlier overlay is taken off the map before the new one is added, so layers do not
        // stack up across refreshes.
        if (this.overlay != null) {
            overlay.remove();
        }

        this.overlay = this.getMap().addTileOverlay(
            new TileOverlayOptions().tileProvider(provider)
        );
    }
    
    protected void removeOverlay() {
        if (this.overlay != null) {
            overlay.remove();
        }
    }
    
    public void setVisible(boolean visible) {
        this.setActive(visible);
        if (this.isActive()) {
            this.refresh();
        } else {
            this.removeOverlay();
        }
    }

    protected void refresh() {
        this.removeOverlay();
        this.createHeatmap();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }
    }
}
