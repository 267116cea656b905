/*
 * Draws a lettered zone grid over a Google map, driven by camera idle events and by
 * setGridEnabled. Each idle stores the visible bounds in the base class. When the grid is on and
 * the overlay active, it removes every polygon, polyline and label marker and rebuilds them.
 * updateGridLines and updateLabelMarkers clamp the bounds, split views that cross the antimeridian
 * into two calls, and pass them to drawGridLines and addLabelMarkers. Those walk the 6° by 8°
 * cells through rangeOf. Map objects are tracked in the base class lists so the clear methods can
 * remove them later.
 */
package app.map;

import android.content.Context;

import app.geo.UtmZones;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import kotlin.ranges.RangesKt;

import kotlin.text.StringsKt;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.ClosedRange;
import kotlin.sequences.SequencesKt;

/**
 * Draws a grid of 6° wide, 8° tall cells counted from 80S and 180W, with cell name labels at mid
 * zoom. Everything is redrawn from the camera bounds when the camera stops.
 */
public final class UtmGridOverlay extends MapOverlayBase implements GoogleMap.OnCameraIdleListener {
    /**
     * Grid lines appear only when the zoom is strictly above this.
     */
    private final int lowZoomThreshold;
    private final float labelMaxZoom;
    /**
     * Labels appear for zooms strictly above labelMinZoom, up to labelMaxZoom inclusive.
     */
    private final float labelMinZoom;

    /**
     * False until setGridEnabled(true); onCameraIdle draws nothing while it is false.
     */
    private boolean gridEnabled;

    public UtmGridOverlay(Context context, GoogleMap map) {
        super(context, map);

        lowZoomThreshold = 2;
        labelMinZoom = 3.0f;
        labelMaxZoom = 7.0f;
    }

    /**
     * Cells are drawn only between the latitudes passed in. Callers clamp these to ±72, and the
     * rows above 72N and below 72S are drawn as meridian segments further down.
     */
    private void drawGridLines(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {

        // Snap the area to the 8 x 6 degree grid
        double minLatitudeStart = Math.floor((minLatitude + 80) / 8) * 8 - 80;
        // Using +72 instead of +80 gives the start of the top band, not its end. For example,
        // maxLatitude 20 gives ceil(92 / 8) * 8 - 80 = 16, the band 16..24 that holds 20; the
        // clamped 72 gives 64.
        double maxLatitudeEnd = Math.ceil((maxLatitude + 72) / 8) * 8 - 80;

        // Longitudes are floored to a multiple of 6 counted from -180; for example, 100 gives
        // floor(280 / 6) * 6 - 180 = 96, the column 96..102.
        double minLongitudeStart = Math.floor((minLongitude + 180) / 6) * 6 - 180;
        // The -1 drops the column that would start at the rounded-up edge. For example,
        // maxLongitude 10 gives 192 - 180 - 1 = 11, so columns stop at 6; 180 gives 179, so no
        // column starts at 180.
        double maxLongitudeEnd = Math.ceil((maxLongitude + 180) / 6) * 6 - 180 - 1.0;

        Iterable<Double> gridLongitudes = rangeOf(RangesKt.rangeTo(minLongitudeStart, maxLongitudeEnd), 6.0);
        for (double longitude : gridLongitudes) {
            // Bands are 8° apart from minLatitudeStart. With the clamped bounds of -72 and 72, the
            // rows start at -72 and end with the one at 64, so cells cover exactly -72..72.
            Iterable<Double> gridLatitudes = rangeOf(RangesKt.rangeTo(minLatitudeStart, maxLatitudeEnd), 8.0);
            // Row starts are -80 plus multiples of 8, and column starts are multiples of 6 from
            // -180, so the test below catches only the rows at 56 in the columns at 0 and 6.
            for (double latitude : gridLatitudes) {
                // The cells at 56N starting at 0 and 6 degrees east get no polygon,
                // a single boundary at 3 degrees east is drawn instead
                if ((longitude >= 0.0) &&
                        (longitude <= 6.0) &&
                        (latitude >= 56.0) &&
                        (latitude <= 63.0)) {

                    // Drawn with the 0° column, which holds it, so at most once per call.
                    if (longitude == 0.0) {
                        // 56 to 64 is the full height of the skipped row.
                        List<LatLng> verticalLine = CollectionsKt.listOf(new LatLng[]{
                                new LatLng(56.0, 3.0),
                                new LatLng(64.0, 3.0)
                        });

                        addPolyline(verticalLine);
                    }
                } else {
                    //Generate grid polygon

                    LatLng sw = new LatLng(latitude, longitude);
                    // Each corner is the cell's southwest corner plus 6° east, 8° north, or both.
                    LatLng se = new LatLng(latitude, longitude + 6.0);
                    LatLng nw = new LatLng(latitude + 8.0, longitude);
                    LatLng ne = new LatLng(latitude + 8.0,
                            longitude + 6.0);

                    // A closed ring: the first corner is repeated at the end.
                    List<LatLng> gridTilePoints = CollectionsKt.listOf(new LatLng[]{
                            sw,
                            se,
                            ne,
                            nw,
                            sw
                    });

                    // addPolygon comes from the base class, which keeps the polygon so
                    // clearPolygons can remove it.
                    this.addPolygon(gridTilePoints);
                }
            }
        }

        //Special polar area handling
        LatLngBounds cameraBounds = this.getBounds();

        // getBounds() still holds the unclamped view, so this tests the camera's real north edge,
        // the value updateGridLines reads as northBorder.
        if (cameraBounds.northeast.latitude > 72.0) {

            // Rebuilt from the same limits, so the polar segments line up with the cell columns.
            gridLongitudes = rangeOf(RangesKt.rangeTo(minLongitudeStart, maxLongitudeEnd), 6.0);

            //Generate meridian segments between 72N and 84N

            for (double longitude : gridLongitudes) {
                // Columns 6 to 36 are skipped; the meridians at 0 and 42 are still drawn.
                if ((longitude > 0.0) && (longitude < 42.0)) {
                    continue;
                }
                // Runs from the top of the last cell row at 72 up to 84.
                List<LatLng> polarLongitudeLine = CollectionsKt.listOf(new LatLng[]{
                        new LatLng(72.0, longitude),
                        new LatLng(84.0, longitude)
                });

                addPolyline(polarLongitudeLine);
            }
            //Between 0 and 42 degrees east the boundaries are at 9, 21 and 33 degrees
            List<LatLng> polarLine9East = CollectionsKt.listOf(new LatLng[]{
                    new LatLng(72.0, 9.0),
                    new LatLng(84.0, 9.0)
            });

            // These three meridians are drawn whenever the test above passes, whatever longitude
            // range was passed in.
            addPolyline(polarLine9East);

            // The 21° line lies inside the 18..24 column, whose 34X label addLabelMarkers skips;
            // 33° does the same for 36X, and 9° for 32X.
            List<LatLng> polarLine21East = CollectionsKt.listOf(new LatLng[]{
                    new LatLng(72.0, 21.0),
                    new LatLng(84.0, 21.0)
            });

            addPolyline(polarLine21East);

            List<LatLng> polarLine33East = CollectionsKt.listOf(new LatLng[]{
                    new LatLng(72.0, 33.0),
                    new LatLng(84.0, 33.0)
            });

            addPolyline(polarLine33East);
        }

        // Below 72S every 6° meridian in range is drawn, with no exceptions.
        if (cameraBounds.southwest.latitude < -72.0) {

            gridLongitudes = rangeOf(RangesKt.rangeTo(minLongitudeStart, maxLongitudeEnd), 6.0);

            //Generate meridian segments between 84S and 72S

            for (double longitude : gridLongitudes) {

                // Mirrors the northern segments, from 84S up to the bottom cell row at 72S.
                List<LatLng> polarLongitudeLine = CollectionsKt.listOf(new LatLng[]{
                        new LatLng(-84.0, longitude),
                        new LatLng(-72.0, longitude)
                });

                addPolyline(polarLongitudeLine);
            }
        }
    }

    /**
     * Also clears polylines, so this removes everything drawGridLines adds, including the 3° and
     * polar lines.
     */
    private void clearPolygons() {
        // Each shape is removed from the map first; clearing the list alone would leave it drawn.
        for (int i = 0; i < getPolygons().size(); i++) {
            getPolygons().get(i).remove();
        }

        // Emptied afterwards so removed shapes are not removed again on the next clear.
        getPolygons().clear();

        clearPolylines();
    }

    private void clearMarkers() {
        // Same pattern as clearPolygons: remove each marker from the map, then forget it.
        for (int i = 0; i < getMarkers().size(); i++) {
            getMarkers().get(i).remove();
        }

        getMarkers().clear();
    }

    private void clearPolylines() {
        for (int i = 0; i < getPolylines().size(); i++) {
            getPolylines().get(i).remove();
        }

        getPolylines().clear();
    }

    /**
     * Adds one text marker per cell in the given box, named by zone number and band letter. The
     * few names that clash with the irregular lines are moved or skipped.
     */
    private void addLabelMarkers(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {

        // Unlike drawGridLines, this uses +80, so the range runs one band past the top. For
        // example, maxLatitude 20 gives 24, which adds the row centred at 28.
        double minLatitudeStart = Math.floor((minLatitude + 80) / 8) * 8 - 80;
        double maxLatitudeEnd = Math.ceil((maxLatitude + 80) / 8) * 8 - 80;

        // Same column snapping as drawGridLines, so each label sits in a drawn column.
        double minLongitudeStart = Math.floor((minLongitude + 180) / 6) * 6 - 180;
        double maxLongitudeEnd = Math.ceil((maxLongitude + 180) / 6) * 6 - 180 - 1.0;

        Iterable<Double> gridTileLongitudes = rangeOf(RangesKt.rangeTo(minLongitudeStart, maxLongitudeEnd), 6.0);
        for (double gridTileLongitude : gridTileLongitudes) {
            Iterable<Double> gridTileLatitudes = rangeOf(RangesKt.rangeTo(minLatitudeStart, maxLatitudeEnd), 8.0);
            for (double gridTileLatitude : gridTileLatitudes) {
                // Label at the centre of the cell
                double labelLatitude = gridTileLatitude + 4.0;
                // For example, the cell starting at (48, 0) gets its label at (52, 3).
                double labelLongitude = gridTileLongitude + 3.0;

                // For the cell starting at (56, 0), the label point is (60, 3), which gives band V
                // and zone 31, hence "31V".
                char gridLetter = UtmZones.latitudeBand(labelLatitude);
                int gridNumber = UtmZones.zoneNumber(labelLongitude);
                // Names are the zone number followed by the band letter, for example "31V".
                String gridTileName = String.format("%d%s", new Object[]{gridNumber, gridLetter});

                // 31V is the cell west of the 3° line drawn in drawGridLines, so its label moves
                // to the middle of 0..3.
                if (StringsKt.compareTo(gridTileName, "31V", true) == 0) {
                    // Only the longitude moves; the label stays at latitude 60.
                    labelLongitude = 1.5;
                } else {
                    // No labels for 32X, 34X and 36X
                    if ((StringsKt.compareTo(gridTileName, "32X", true) == 0)
                            || (StringsKt.compareTo(gridTileName, "34X", true) == 0)
                            || (StringsKt.compareTo(gridTileName, "36X", true) == 0)) {
                        // These are the columns replaced by the 9°, 21° and 33° polar meridians.
                        continue;
                    }
                }
                // createLabelMarker is inherited and builds the marker options for this name at
                // this point.
                MarkerOptions gridLabelMarker = createLabelMarker(gridTileName, labelLatitude, labelLongitude);

                gridLabelMarker.visible(true);

                // Only markers that were actually returned are tracked, so clearMarkers never sees
                // a null.
                Marker marker = this.getMap().addMarker(gridLabelMarker);
                if (marker != null) {
                    this.getMarkers().add(marker);
                }
            }
        }
    }

    private void updateGridLines() {

        // There are no bounds until onCameraIdle has stored them, so nothing is drawn before then.
        if (this.getBounds() == null) {
            return;
        }

        double southBorder = this.getBounds().southwest.latitude;
        double westBorder = this.getBounds().southwest.longitude;
        double eastBorder = this.getBounds().northeast.longitude;
        double northBorder = this.getBounds().northeast.latitude;

        // Clamped to ±72 so the cell loop stops where the polar segments begin.
        if (southBorder <= -72.0) {
            southBorder = -72.0;
        }
        if (northBorder >= 72.0) {
            northBorder = 72.0;
        }

        // These equal westBorder and eastBorder; the test compares the raw camera edges.
        double minCameraLongitude = this.getBounds().southwest.longitude;
        double maxCameraLongitude = this.getBounds().northeast.longitude;
        // The view crosses the antimeridian
        if (minCameraLongitude > maxCameraLongitude) {
            // For a view from 170 to -170, this call draws the columns at 168 and 174, and the
            // next one draws -180 and -174.
            drawGridLines(southBorder, northBorder, this.getBounds().southwest.longitude, 180.0);
            drawGridLines(southBorder, northBorder, -180.0, this.getBounds().northeast.longitude);
        } else {
            drawGridLines(southBorder, northBorder, westBorder, eastBorder);
        }
    }

    private void updateLabelMarkers() {
        // Same guard as updateGridLines: nothing is drawn until the first idle.
        if (this.getBounds() == null) {
            return;
        }

        double southBorder = this.getBounds().southwest.latitude;
        double westBorder = this.getBounds().southwest.longitude;
        double eastBorder = this.getBounds().northeast.longitude;
        double northBorder = this.getBounds().northeast.latitude;

        // Labels go up to ±80, beyond the ±72 line limit, so the polar rows still get names.
        if (southBorder <= -80.0) {
            southBorder = -80.0;
        }
        if (northBorder >= 80.0) {
            // Any north edge above 72 makes addLabelMarkers end with the row starting at 80, so
            // the highest labels sit at latitude 84.
            northBorder = 80.0;
        }

        double minCameraLongitude = this.getBounds().southwest.longitude;
        double maxCameraLongitude = this.getBounds().northeast.longitude;
        // The view crosses the antimeridian
        if (minCameraLongitude > maxCameraLongitude) {
            // Split the same way as in updateGridLines, so labels appear on both sides of the
            // antimeridian.
            addLabelMarkers(southBorder, northBorder, this.getBounds().southwest.longitude, 180.0);
            addLabelMarkers(southBorder, northBorder, -180.0, this.getBounds().northeast.longitude);
        } else {
            addLabelMarkers(southBorder, northBorder, westBorder, eastBorder);
        }
    }

    @Override
    public void onCameraIdle() {

        // Read before the bounds, so the zoom tests below use this same camera position.
        CameraPosition cameraPosition = this.getMap().getCameraPosition();

        // The bounding box of what is visible, which getBounds returns from here on.
        LatLngBounds cameraBounds = this.getMap().getProjection().getVisibleRegion().latLngBounds;

        // Stored on every idle, even while the grid is off, so the next setGridEnabled(true)
        // draws for the current view; the updates below read the bounds back through getBounds().
        this.setBounds(cameraBounds);

        // While the grid is disabled, the bounds are still saved above, but nothing is cleared or
        // drawn.
        if (gridEnabled) {
            float zoomLevel = cameraPosition.zoom;

            // setGridEnabled sets both this flag and gridEnabled.
            if (this.isActive()) {

                //Clear the current grid line segments and any label markers from the map
                clearPolygons();
                // Cleared first so each idle event replaces the grid instead of stacking another
                // copy.
                clearMarkers();

                // Lines show above zoom 2 and labels only for zoom in (3, 7], so at zoom 2 or
                // lower no grid is shown.
                if (zoomLevel > lowZoomThreshold) {

                    updateGridLines();
                }
                // For example, at zoom 5 both lines and labels show; at 8 only lines show; at 3
                // lines show but no labels.
                if (zoomLevel > labelMinZoom && zoomLevel <= labelMaxZoom) {

                    updateLabelMarkers();
                } else {
                    clearMarkers();
                }
            }
        }
    }

    /**
     * Uses the bounds stored by the last onCameraIdle. Disabling removes all markers, polygons and
     * polylines.
     */
    public void setGridEnabled(boolean enabled) {
        this.gridEnabled = enabled;
        // Kept in step with gridEnabled; onCameraIdle needs both to be true.
        this.setActive(enabled);

        if (this.isActive()) {
            // A grid already shown is cleared first, so it is not drawn twice.
            clearPolygons();
            clearMarkers();

            // The current zoom decides what to draw, using the bounds saved by the last idle
            // event; before any idle, the update methods return without drawing.
            CameraPosition cameraPosition = this.getMap().getCameraPosition();

            // Read the same way as in onCameraIdle, so both paths apply identical thresholds.
            float zoomLevel = cameraPosition.zoom;

            if (zoomLevel > lowZoomThreshold) {

                updateGridLines();
            } else {
                clearPolygons();
            }

            // Same zoom window as onCameraIdle, so turning the grid on shows what the next idle
            // would show.
            if (zoomLevel > labelMinZoom && zoomLevel <= labelMaxZoom) {

                updateLabelMarkers();
            } else {
                clearMarkers();
            }

        } else {
            // Markers go first, then clearPolygons, which also clears polylines.
            clearMarkers();
            clearPolygons();
        }
    }

    // Values from the start of the range up to its end, in steps of the given size
    public final Iterable<Double> rangeOf(ClosedRange<Double> range, double step) {
        // Start and end must be finite, and step must be positive; NaN fails that test too. Values
        // run from start up to and including end.
        double start = range.getStart().doubleValue();
        if (Double.isInfinite(start) || Double.isNaN(start)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        double end = range.getEndInclusive().doubleValue();
        if (Double.isInfinite(end) || Double.isNaN(end)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!(step > 0.0d)) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }

        // generateSequence starts at the range start and keeps calling StepSequence for the next
        // value until it returns null; the result is lazy, so values are produced only as a loop
        // iterates.
        return SequencesKt.asIterable(
                SequencesKt.generateSequence(
                        range.getStart(),
                        new StepSequence(step, range))
        );
    }
}
