/*
 * Draws an icon marker for each traffic camera in the given list and shows or hides those markers
 * as the map zoom changes. When the map stops moving, onCameraIdle records the visible bounds and
 * zoom. If zoom toggling is on and the zoom has crossed into or out of the layer's range, it calls
 * setEnabled. setEnabled stores the active flag in the base layer, then either rebuilds the
 * markers through refreshMarkers (clear, then add) or removes them. The markers it creates are
 * kept in the base class's marker list, which clearMarkers empties after taking each one off the
 * map.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivalix.trafmon.singapore.R;
import com.mivalix.trafmon.singapore.model.webdata.TrafficCamera;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.image.UiUtils;

import java.util.List;

/** Map overlay that shows markers for live traffic cameras. */
final public class CameraOverlay extends LayerOverlay implements GoogleMap.OnCameraIdleListener {
    // Visible region of the map, updated when the camera stops moving.
    private LatLngBounds bounds;
    // Whether the overlay is switched on and off by the zoom level.
    private boolean toggleOnZoom;
    /**
     * Camera list held by reference; computeBounds and addMarkers both read it, and each marker
     * drawn from it gets that camera's id as its tag.
     */
    private final List<TrafficCamera> cameras;

    public static final Companion Companion = new Companion();

    // Layer is shown only when zoomed in enough, so that hundreds of traffic cameras will not get
    // shown at the same time.
    public CameraOverlay(Context context, GoogleMap map, List<TrafficCamera> cameras) {
        super(context, map, "CameraOverlay");
        // Sets the lower zoom limit to 11; onCameraIdle treats index 0 as the minimum and index 1
        // as the maximum, so at zoom 10 the layer is out of range and is switched off.
        this.getRange()[0] = 11;
        this.toggleOnZoom = true;
        this.cameras = cameras;
    }

    /**
     * Returns the smallest box holding every camera position, or null for an empty list, because
     * LatLngBounds.Builder.build throws when no point was included.
     */
    public LatLngBounds computeBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (TrafficCamera cam : this.cameras) {
            LatLng latLng = new LatLng(cam.getLatitude(), cam.getLongitude());
            builder.include(latLng);
        }
        return !this.cameras.isEmpty() ? builder.build() : null;
    }

    @Override
    public void onCameraIdle() {
        CameraPosition pos = this.getMap().getCameraPosition();
        setBounds(this.getMap().getProjection().getVisibleRegion().latLngBounds);
        setZoom(pos.zoom);
        boolean inRange = false;
        if (this.getZoom() >= this.getRange()[0] && this.getZoom() <= this.getRange()[1]) {
            inRange = true;
        }
        // Only a change of state is applied, so an active layer that stays in range does not
        // rebuild its markers on every pan.
        if (toggleOnZoom && this.isActive() != inRange) {
            setEnabled(inRange);
        }
    }

    // Clears all markers from the map for removal.
    protected void clearMarkers() {
        // Each marker is removed from the map before the list is cleared; clearing the list alone
        // would leave the icons drawn.
        for (int i = 0; i < this.getMarkers().size(); i++) {
            this.getMarkers().get(i).remove();
        }
        this.getMarkers().clear();
    }

    // Add markers to the map.
    private final void addMarkers() {
        if (cameras.isEmpty()) {
            return;
        }

        for (int i = 0; i < cameras.size(); i++) {
            TrafficCamera cam = cameras.get(i);
            LatLng camPos = new LatLng(cam.getLatitude(), cam.getLongitude());
            // The bounds are built from the same list that supplies camPos, so each camera's
            // position is one of the points they were built from.
            LatLngBounds cameraBounds = this.computeBounds();

            if (cameraBounds.contains(camPos)) {
                // Load traffic camera icon.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.ic_traffic_camera);

                MarkerOptions options = new MarkerOptions();
                options.position(camPos);
                // An anchor of 0.5, 0.5 centres the icon on the camera position instead of the
                // default bottom-centre.
                options.anchor(0.5f, 0.5f);
                options.title(cam.getLabel());

                UiUtils.Helpers helpers = UiUtils.instance;
                // Scales the icon to 24 dp square, converted to pixels for the screen density;
                // false turns off bilinear filtering.
                options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, helpers.dpToPx(this.getContext(), 24), helpers.dpToPx(this.getContext(), 24), false)));

                // Only a non-null marker is tagged with the camera id and tracked, so clearMarkers
                // can later remove it.
                Marker marker = this.getMap().addMarker(options);
                if (marker != null) {
                    marker.setTag(cam.getCameraID());
                }
                if (marker != null) {
                    this.getMarkers().add(marker);
                }
            }
        }
    }

    /**
     * Unlike setActive alone, this also adds or removes the markers to match the new state.
     */
    public final void setEnabled(boolean active) {
        super.setActive(active);
        if (this.isActive()) {
            this.refreshMarkers();
        } else {
            this.clearMarkers();
        }
    }

    public final void setBounds(LatLngBounds latLngBounds) {
        bounds = latLngBounds;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Clears before adding, so enabling a layer that is already active does not draw each camera
     * twice.
     */
    protected void refreshMarkers() {
        this.clearMarkers();
        this.addMarkers();
    }

    private static final String TAG = CameraOverlay.class.getSimpleName();
}
