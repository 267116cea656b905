/*
 * Draws a latitude/longitude grid with text labels on a Google map and redraws it each time the
 * camera comes to rest. onCameraIdle stores the visible bounds and zoom in the base class. It
 * picks a spacing in arc-seconds from the zoom band and clears the earlier lines and labels.
 * drawVisibleGrid then splits the visible longitude span at the 180° and 0° meridians and hands
 * each piece to drawGridLines. drawGridLines walks grid-aligned values through steppedRange and
 * NextStep, adding one polyline and one label marker per value through the base class, which keeps
 * them in lists for the next clear. Nothing is drawn on camera idles until setGridActive(true) has
 * enabled the grid.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import geo.CoordinateFormatter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.ClosedRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import kotlin.collections.CollectionsKt;

public final class GridOverlay extends MapOverlayBase implements GoogleMap.OnCameraIdleListener {

    // zoom 1 - 2
    private final static int LARGE_SPACING = 3600 * 20;

    // zoom 2-4
    private final static int MEDIUM_SPACING = 3600 * 10;

    // zoom 4-6
    private final static int SMALL_SPACING = 3600 * 5;

    // zoom 6-12
    private final static int TINY_SPACING = 3600;

    // zoom 12-18
    private final static int MICRO_SPACING = 60;

    // zoom 18-...
    private final static int NANO_SPACING = 1;

    /**
     * Set only by setGridActive. While false, onCameraIdle still records bounds and zoom but
     * neither draws nor clears anything.
     */
    private boolean gridEnabled;

    // Grid spacing in arc-seconds
    private int gridSpacing = TINY_SPACING;

    // --------------------------------------------------------------------

    public GridOverlay(final Context context, final GoogleMap map) {
        super(context, map);
    }

    private void drawVisibleGrid() {
        // Bounds stay null until the first onCameraIdle stores them, so nothing is drawn before
        // that.
        if (getBounds() == null) return;

        Double south = null;
        Double west = null;
        Double east = null;
        Double north = null;

        if (getBounds() != null) {
            south = (getBounds() != null && getBounds().southwest != null ? getBounds().southwest.latitude : null);
            west = (getBounds() != null && getBounds().southwest != null ? getBounds().southwest.longitude : null);
            east = (getBounds() != null && getBounds().northeast != null ? getBounds().northeast.longitude : null);
            north = (getBounds() != null && getBounds().northeast != null ? getBounds().northeast.latitude : null);
        }

        assert west != null;
        assert east != null;
        
        // The spans are chosen so that no single drawGridLines call crosses the 180° meridian.
        // Here west lies in the eastern hemisphere and east in the western, e.g. west 150 and east
        // -170 give the spans 150..180 and -180..-170. When west equals east, no branch matches
        // and nothing is drawn.
        if (west > east && west > 0 && east < 0) {
            // West to International Date Line, International Date Line to East
            drawGridLines(south, north, west, 180.0, true, true);
            drawGridLines(south, north, -180.0, east, false, true);
            // At zoom 2 or below, the spans east..0 and 0..west are added too, so the four calls
            // cover -180..180. With west 150 and east -170, that adds -170..0 and 0..150.
            if (getZoom() <= 2) {
                drawGridLines(south, north, east, 0.0, false, true);
                drawGridLines(south, north, 0.0, west, false, true);
            }
        } else if (west < east && west <= 0 && east <= 0 || west < east && west >= 0 && east >= 0) {
            // Covered once
            drawGridLines(south, north, west, east, true, true);
        } else if (west < east && west < 0 && east > 0) {
            // West to 0, 0 to East
            drawGridLines(south, north, 0.0, east, true, true);
            // Only the first call above passes drawLatLabels true, so latitude labels are drawn
            // once. They sit just east of the 0° meridian, because that call's westBound is 0.0.
            drawGridLines(south, north, west, 0.0, false, true);
            if (getZoom() <= 2) {
                // East to International Date Line, International Date Line to West
                drawGridLines(south, north, east, 180.0, false, true);
                drawGridLines(south, north, -180.0, west, false, true);
            }
        } else if (west > east) {
            // West to International Date Line, International Date Line to East
            drawGridLines(south, north, west, 180.0, true, true);
            // This branch is reached when west > east without the sign pattern of the first
            // branch, and it makes the same calls as that branch.
            drawGridLines(south, north, -180.0, east, false, true);
            if (getZoom() <= 2) {
                // East to 0
                drawGridLines(south, north, east, 0.0, false, true);

                // 0 to West
                drawGridLines(south, north, 0.0, west, false, true);
            }
        }
    }

    /**
     * Each marker is removed from the map first, then the list is emptied. Clearing the list alone
     * would leave the labels on screen with no reference left to remove them.
     */
    private void clearMarkers() {
        for (int i = 0, n = getMarkers().size(); i < n; i++)
            getMarkers().get(i).remove();
        getMarkers().clear();
    }

    /**
     * Same two steps as clearMarkers, applied to the grid lines.
     */
    private void clearPolylines() {
        for (int i = 0, n = getPolylines().size(); i < n; i++)
            getPolylines().get(i).remove();
        getPolylines().clear();
    }

    /**
     * Bounds are in degrees. Each end is snapped down to a multiple of gridSpacing in arc-seconds,
     * so lines fall on round values. With spacing 3600, westBound 103.6 gives floor(372960 / 3600)
     * = 103, a start of 370800 s = 103°, and eastBound 104.1 gives 374400 s = 104°, so meridians
     * are drawn at 103° and 104°. The first line may lie just outside the given span. Values are
     * whole arc-seconds, so the repeated addition of the step stays exact.
     */
    private void drawGridLines(final double southBound,
                               final double northBound,
                               final double westBound,
                               final double eastBound,
                               final boolean drawLatLabels,
                               final boolean drawLongLabels) {

        String lngText;

        for (double lng : steppedRange(RangesKt.rangeTo(
                gridSpacing * Math.floor(60 * 60 * westBound
                        / gridSpacing),
                gridSpacing * Math.floor(60 * 60 * eastBound
                        / gridSpacing)), gridSpacing
        )) {
            // Converts back from arc-seconds to degrees for the LatLng and the label.
            lng /= 3600;
            // Draws a meridian from the southern to the northern bound at this longitude;
            // addPolyline keeps it for clearPolylines.
            addPolyline(CollectionsKt.listOf(
                        new LatLng(southBound, lng),
                        new LatLng(northBound, lng)
                    ));

            // Longitude labels sit just below the northern edge
            double northEdge = (northBound);
            // The offset grows with spacing: 3600 / 5400 ≈ 0.667° at TINY_SPACING and 60 / 5400 ≈
            // 0.011° at MICRO_SPACING.
            double labelOffset = (double) gridSpacing / 5400;
            // The northern bound is floored to a whole arc-second before the offset is subtracted.
            double labelLat = Math.floor(60 * 60 * (northEdge)) / 3600 - labelOffset;

            // Zero counts as east. The formatter receives the magnitude, and the hemisphere letter
            // is appended.
            if (lng >= 0) {
                lngText = String.format("%sE", CoordinateFormatter.format(lng));
                Intrinsics.checkNotNullExpressionValue(lngText, "format(format, *args)");
            } else {
                lngText = String.format("%sW", CoordinateFormatter.format(-lng));
                Intrinsics.checkNotNullExpressionValue(lngText, "format(format, *args)");
            }

            if (drawLongLabels)
                addLabel(lngText, labelLat, lng);
        }

        for (double lat : steppedRange(RangesKt.rangeTo(gridSpacing * Math.floor(60.0 * 60 * southBound / gridSpacing),
                gridSpacing * Math.floor(60.0 * 60 * northBound / gridSpacing)),
                gridSpacing)) {
            // Converts to degrees; each parallel runs across the span from westBound to eastBound.
            lat /= 3600;
            addPolyline(CollectionsKt.listOf(
                    new LatLng(lat, westBound),
                    new LatLng(lat, eastBound)
            ));

            String latText;
            // Latitude labels sit just right of the western edge
            double westEdgeSeconds = (60 * 60 * westBound);
            // Horizontal offset is 3600 / 9000 = 0.4° at TINY_SPACING. The western edge is rounded
            // up to a whole arc-second before the offset is added.
            double labelOffset = (double) gridSpacing / 9000;
            double labelLng = Math.ceil(westEdgeSeconds) / 3600 + labelOffset;

            // Zero counts as north. Southern values are passed as magnitudes with S appended.
            if (lat >= 0) {
                latText = String.format("%sN", CoordinateFormatter.format(lat));
                Intrinsics.checkNotNullExpressionValue(latText, "format(format, *args)");
            } else {
                latText = String.format("%sS", CoordinateFormatter.format(-lat));
                Intrinsics.checkNotNullExpressionValue(latText, "format(format, *args)");
            }

            if (drawLatLabels)
                addLabel(latText, lat, labelLng);
        }
    }

    /**
     * A null result from addMarker is not tracked, so getMarkers holds only markers the map
     * returned.
     */
    private void addLabel(String label, double lat, double lng) {
        MarkerOptions options = createLabelMarker(label, lat, lng);
        options.visible(true);
        Marker marker = this.getMap().addMarker(options);
        if (marker != null) {
            this.getMarkers().add(marker);
        }
    }

    @Override
    public void onCameraIdle() {
        // Runs each time the camera stops moving. Bounds and zoom are refreshed before the enabled
        // check, so they stay current even while the grid is off.
        final CameraPosition position = super.getMap().getCameraPosition();
        assert position != null;
        setBounds(super.getMap().getProjection().getVisibleRegion().latLngBounds);
        setZoom(position.zoom);

        if (gridEnabled) {

            // Check if it needs to be cleared
            setActive(false);

            // Update spacing
            if (1 <= getZoom() && getZoom() <= 2) {
                // Zoom is a float, so the bands are [1,2], (2,4], (4,6], (6,12], (12,18] and above
                // 18. A zoom of 2.0 gets LARGE_SPACING, 2.5 gets MEDIUM_SPACING, and 14 gets
                // MICRO_SPACING, one line per arc-minute.
                setActive(true);
                gridSpacing = LARGE_SPACING;
            } else if (getZoom() > 2 && getZoom() <= 4) {
                setActive(true);
                gridSpacing = MEDIUM_SPACING;
            } else if (getZoom() > 4 && getZoom() <= 6) {
                setActive(true);
                gridSpacing = SMALL_SPACING;
            } else if (getZoom() > 6 && getZoom() <= 12) {
                setActive(true);
                gridSpacing = TINY_SPACING;
            } else if (getZoom() > 12 && getZoom() <= 18) {
                setActive(true);
                gridSpacing = MICRO_SPACING;
            } else if (getZoom() > 18) {
                setActive(true);
                gridSpacing = NANO_SPACING;
            } else {
                // A zoom below 1 leaves the grid inactive, so the branch below clears it.
                setActive(false);
            }

            // Redraw grid if it needs to be.
            if (isActive()) {
                // Old lines and labels are cleared before drawing, so each idle shows only the
                // grid for the new view and spacing.
                clearMarkers();
                clearPolylines();
                drawVisibleGrid();
            } else {
                setActive(false);
                clearPolylines();
                clearMarkers();
            }
        }
    }

    /**
     * Switched on, the grid is drawn at once as on a camera idle: bounds, zoom and spacing are
     * read for the current view.
     */
    public void setGridActive(boolean active) {
        setActive(active);
        gridEnabled = isActive();
        if (isActive()) {
            onCameraIdle();
        } else {
            // Turning the grid off clears the map at once. With gridEnabled false, later camera
            // idles leave it cleared.
            clearPolylines();
            clearMarkers();
        }
    }

    // Values from the start of the range up to its end, spaced by step
    public final Iterable<Double> steppedRange(ClosedRange<Double> range, double step) {
        // Both range ends must be finite and the step positive, otherwise IllegalArgumentException
        // is thrown. The result is lazy: generateSequence starts at the range start and asks
        // NextStep for each following value until it returns null. The start is always yielded,
        // even when it is above the end.
        Intrinsics.checkNotNullParameter(range, "<this>");
        if (Double.isInfinite(range.getStart().doubleValue()) || Double.isNaN(
                range.getStart().doubleValue())) {
            throw new IllegalArgumentException("Failed requirement.");
        } else if (Double.isInfinite(range.getEndInclusive().doubleValue()) || Double.isNaN(
                range.getEndInclusive().doubleValue())) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            boolean stepPositive = false;
            if (step > 0.0d) {
                stepPositive = true;
            }
            if (!stepPositive) {
                String message = "Step must be positive, was: " + step + ".";
                throw new IllegalArgumentException(message);
            }
            return SequencesKt.asIterable(
                    SequencesKt.generateSequence(range.getStart(), new NextStep(step, range))
            );
        }
    }
}
