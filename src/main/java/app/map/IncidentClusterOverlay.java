/*
 * Shows traffic incidents as clustered map markers by wrapping each Incident in an IncidentItem
 * and handing the items to a ClusterManager, which draws them through an IncidentClusterRenderer.
 * Enabling the layer clears the manager and re-adds every incident before clustering. Disabling it
 * clears the items and both the single and cluster marker collections. The manager only gets
 * camera-idle and marker-click events once registerListeners has added it to the given composite
 * listeners. Positions come from the incidents' latitude and longitude strings, which are parsed
 * to doubles both for the items and in computeBounds.
 */
package app.map;

import android.content.Context;

import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import ui.CompositeCameraIdleListener;
import ui.CompositeMarkerClickListener;

import java.util.List;

public final class IncidentClusterOverlay extends LayerOverlay {
    private final List<Incident> incidents;
    private final ClusterManager<IncidentClusterOverlay.IncidentItem> clusterManager;

    /**
     * Returning false leaves the click unconsumed, so the default marker-click behaviour still
     * runs.
     */
    private static final boolean onClusterItemClick(IncidentItem item) {
        return false;
    }

    public static final class IncidentItem implements ClusterItem {
        private final Incident incident;

        @Override
        public String getSnippet() {
            return this.incident.getDescription();
        }

        @Override
        public LatLng getPosition() {
            // Parsed on each call; a latitude or longitude string that is not a number makes
            // Double.parseDouble throw NumberFormatException.
            return new LatLng(Double.parseDouble(this.incident.getLat()), Double.parseDouble(this.incident.getLng()));
        }

        @Override
        public String getTitle() {
            return this.incident.getTitle();
        }

        public IncidentItem(Incident inc) {
            this.incident = inc;
        }

        public final Incident getIncident() {
            return this.incident;
        }
    }

    private final void addMarkers() {
        // With no incidents nothing is added and cluster() is not called.
        if (!incidents.isEmpty()) {
            // Each incident becomes a new item, and items are only dropped by clearOverlay, so
            // calling this twice without clearing would add each incident twice.
            int i = 0;
            for (int count = incidents.size(); i < count; ++i) {
                Incident incident = incidents.get(i);
                IncidentItem incidentItem = new IncidentItem(incident);
                this.clusterManager.addItem(incidentItem);
            }
            // Asks the manager to regroup and redraw once, after the whole batch has been added.
            this.clusterManager.cluster();
        }
    }

    @Override
    public boolean containsMarker(Marker marker) {
        // Checks only the markers for single items, not the markers that stand for clusters.
        return this.clusterManager.getMarkerCollection().getMarkers().contains(marker);
    }

    public final void registerListeners(CompositeCameraIdleListener cameraIdleListeners, CompositeMarkerClickListener markerClickListeners) {
        // ClusterManager is both a camera-idle and a marker-click listener, so the same object
        // goes into both composites.
        cameraIdleListeners.add(this.clusterManager);
        markerClickListeners.add(this.clusterManager);
    }

    /**
     * Returns null for an empty list, because LatLngBounds.Builder.build throws when no point was
     * included.
     */
    public LatLngBounds computeBounds() {

        LatLngBounds.Builder builder = LatLngBounds.builder();
        int i = 0;
        for (int count = incidents.size(); i < count; ++i) {
            Incident incident = incidents.get(i);
            LatLng latLng = new LatLng(Double.parseDouble(incident.getLat()), Double.parseDouble(incident.getLng()));
            builder.include(latLng);
        }
        if (!incidents.isEmpty()) {
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Clears the item list and both marker collections, which also takes the drawn markers off the
     * map.
     */
    protected void clearOverlay() {
        clusterManager.clearItems();
        clusterManager.getMarkerCollection().clear();
        clusterManager.getClusterMarkerCollection().clear();
    }

    public IncidentClusterOverlay(Context context, GoogleMap map, List<Incident> incidents) {
        super(context, map, "ClusterOverlay");
        this.incidents = incidents;
        // The renderer is set before any item is added, so every marker is drawn by
        // IncidentClusterRenderer.
        this.clusterManager = new ClusterManager<>(context, this.getMap());
        IncidentClusterRenderer renderer =
                new IncidentClusterRenderer(this.getContext(), map, clusterManager);
        clusterManager.setRenderer(renderer);
        this.clusterManager.setOnClusterItemClickListener(item -> onClusterItemClick(item));
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

    }

    public void setEnabled(boolean enabled) {
        super.setActive(enabled);
        if (isActive()) {
            refreshOverlay();
        } else {
            clearOverlay();
        }
    }

    /**
     * Clearing first gives a full rebuild from the current incident list.
     */
    protected void refreshOverlay() {
        clearOverlay();
        addMarkers();
    }

    private static final String TAG = IncidentClusterOverlay.class.getSimpleName();
}
