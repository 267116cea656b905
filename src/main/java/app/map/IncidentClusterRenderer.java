/*
 * Renders clustered incident markers on a Google Map. Before each item's marker is created, it
 * centres the anchor, uses the incident address as the title and sets a 28 dp icon chosen by the
 * incident category. After the marker exists, its tag is set to the incident's text id, so the
 * marker can later be matched to its incident.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.image.UiUtils;

import com.mivalix.trafmon.singapore.model.webdata.Incident;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Clusters themselves are drawn by the library default; only single-item markers are customised
 * here.
 */
public final class IncidentClusterRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<IncidentClusterOverlay.IncidentItem> {

    private final Context context;

    public IncidentClusterRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<IncidentClusterOverlay.IncidentItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    // Marker icon from the incident category, scaled to 28 dp
    @Override
    protected void onBeforeClusterItemRendered(IncidentClusterOverlay.IncidentItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        UiUtils.Helpers uiHelper = UiUtils.instance;

        int categoryIcon = uiHelper.getCategoryIcon( (item != null ? item.getIncident() : null).getCategory());

        // Decodes the full-size category drawable on every item render; it is scaled down further
        // on.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), categoryIcon);

        if (markerOptions != null) {

            markerOptions.anchor(0.5f, 0.5f);
        }

        if (markerOptions != null) {
            markerOptions.title(item.getIncident().getAddress());
        }

        if (markerOptions != null) {

            // Width and height are both derived from 28 dp, so the icon stays square whatever the
            // source bitmap's aspect ratio.
            int iconBitmapWidth = uiHelper.dpToPx(context, 28);
            int iconBitmapHeight = uiHelper.dpToPx(context, 28);
            // Passing false turns off bilinear filtering, so the resize uses nearest-neighbour
            // sampling.
            Bitmap smallIcon = Bitmap.createScaledBitmap(largeIcon, iconBitmapWidth, iconBitmapHeight, false);

            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(smallIcon);

            markerOptions.icon(icon);
        }
    }

    @Override
    protected void onClusterItemRendered(IncidentClusterOverlay.IncidentItem item, Marker marker) {
        if (marker != null) {
            String textId = null;
            Incident incident;
            if (item != null && (incident = item.getIncident()) != null) {
                textId = incident.getTextId();
            }
            // The tag is null when the item or its incident is null, and it is set before the
            // super call runs.
            marker.setTag(textId);
        }
        super.onClusterItemRendered(item, marker);
    }
}
