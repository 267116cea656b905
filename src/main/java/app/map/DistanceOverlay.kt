/*
 * Measures a path the user builds on a GoogleMap. The path starts at a start point, takes a fixed
 * vertex at the camera centre on each addPoint call, and always ends in a moving segment to the
 * current camera target. On every camera move, undo and redraw, it removes the old polyline, draws
 * a new one, and recomputes the total length and the bearing of the last segment. It reports both
 * through Callbacks and replaces the dot marker at the target. The host context must implement
 * Callbacks. The isActive flag, set through setOverlayVisible, decides whether camera events draw
 * anything.
 */
package app.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import app.image.UiUtils.instance as UiUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import ui.MapPoint

class DistanceOverlay(
    context: Context, map: GoogleMap, lat: Double, lng: Double
    ) : LayerOverlay(context, map, "DistanceOverlay"), GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener {

    /**
     * Receives the total length and bearing each time the path is redrawn.
     */
    fun interface Callbacks {
        fun onDistanceChanged(kilometers: Double, bearing: Double)
    }

    companion object {
        private val TAG = DistanceOverlay::class.java.simpleName

        private val defaultCallbacks = Callbacks { _, _ -> }
    }

    private var callbacks: Callbacks = defaultCallbacks
    private var startPoint = MapPoint(lat, lng)
    private var currentPoint = startPoint
    /**
     * The fixed vertices in order. The camera target is never stored here. The list never drops
     * below one entry: resetPath re-adds startPoint and undoLastPoint keeps the first point.
     */
    private val points = ArrayList<MapPoint>()

    private val pathColor = Color.parseColor("#ffFF0000")
    private val pathWidth = 2

    private val circleStrokeColor = Color.parseColor("#ffFF0000")
    private val circleStrokeWidth = 1
    private val circleFillColor = Color.parseColor("#55FB1701")
    private var polyline: Polyline? = null
    private var marker: Marker? = null
    /**
     * Initializers run in declaration order, so the colour fields above are already set when
     * createCircleIcon runs. Placed above them, it would read zeros.
     */
    private var dotIcon: BitmapDrawable = createCircleIcon()
    private var bounds: LatLngBounds
    private var lastDistance: Double = 0.0
    private var lastBearing: Double = 0.0

    init {
        points.add(MapPoint(lat, lng))
        bounds = LatLngBounds.Builder().include(LatLng(lat, lng)).build()
        // These setters replace any camera listeners set earlier on this map.
        map.setOnCameraMoveStartedListener(this)
        map.setOnCameraMoveListener(this)

        // Throws with the host's class name if the overlay context does not implement Callbacks.
        callbacks = this.context as? Callbacks
            ?: throw RuntimeException(context::class.java.simpleName + " must implement " + TAG + " Callbacks")
    }

    private fun createCircleIcon(): BitmapDrawable {
        val iconSizeDp = 24

        val width = UiUtils.dpToPx(context, iconSizeDp)
        val height = UiUtils.dpToPx(context, iconSizeDp)
        // The circle radius, from 8, is smaller than the half-width of the 24-sized square, so the
        // stroke stays inside the bitmap.
        val radius = UiUtils.dpToPx(context, 8)

        val circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(circleBitmap)

        val fillPaint = Paint().apply {
            isAntiAlias = true
            color = circleFillColor
            style = Paint.Style.FILL
        }

        // The fill is drawn first, then the stroke over the same circle, so the outline sits on
        // top of the translucent fill.
        canvas.drawCircle(width / 2f, height / 2f, radius.toFloat(), fillPaint)

        val strokePaint = Paint().apply {
            color = circleStrokeColor
            strokeWidth = circleStrokeWidth.toFloat()
            style = Paint.Style.STROKE
        }

        canvas.drawCircle(width / 2f, height / 2f, radius.toFloat(), strokePaint)

        return BitmapDrawable(context.resources, circleBitmap)
    }

    private fun addMarker(latLng: LatLng) {
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        // An anchor of (0.5, 0.5) centres the dot on the camera target.
        markerOptions.anchor(0.5f, 0.5f)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(dotIcon.bitmap))

        marker = map.addMarker(markerOptions)
    }

    /**
     * Draws the path on the map up to the given position and calculates
     * the total distance and the bearing of the last segment.
     */
    private fun drawPathAndMeasure(latLng: LatLng): Pair<Double, Double> {
        val lineOptions = PolylineOptions()

        // Measure the path
        var distance: Double = 0.0
        var bearing: Double = 0.0
        // Each stored point pairs with the next one, and the last pairs with the target. For [A,
        // B] and target T, distance = AB + BT. Bearing is taken only once the running total is
        // above zero, so a path of zero-length segments reports 0.0.
        for ((i, point) in points.withIndex()) {
            val next = if ((i + 1) < points.size) points[i + 1] else MapPoint(latLng.latitude, latLng.longitude)
            val segment = point.distanceTo(next)
            distance += segment
            if (distance > 0) {
                bearing = point.bearingTo(next)
            }
        }

        // Add points to polyline array
        for (point in points) {
            lineOptions.add(LatLng(point.latitude, point.longitude))
        }

        // Add last point as center point of display window
        lineOptions.add(latLng)

        lineOptions
            .width(pathWidth.toFloat())
            .color(pathColor)
            .geodesic(true)

        // Add polyline
        polyline = map.addPolyline(lineOptions)

        return Pair(distance, bearing)
    }

    /**
     * Redraws the path to the center of the map when the map starts moving.
     */
    override fun onCameraMoveStarted(reason: Int) {
        // When inactive, nothing is drawn or reported.
        if (!isActive) return
        val latLng = map.cameraPosition.target
        polyline?.apply {
            setVisible(false)
            remove()
        }
        val (distance, bearing) = drawPathAndMeasure(latLng)

        lastDistance = distance
        lastBearing = bearing

        callbacks.onDistanceChanged(lastDistance, lastBearing)

        // The marker is replaced, not moved, each time.
        marker?.remove()
        addMarker(latLng)
    }

    /**
     * Repeats the onCameraMoveStarted sequence for every camera step.
     */
    override fun onCameraMove() {
        if (!isActive) return
        val latLng = map.cameraPosition.target
        polyline?.apply {
            setVisible(false)
            remove()
        }
        val (distance, bearing) = drawPathAndMeasure(latLng)
        lastDistance = distance
        lastBearing = bearing
        callbacks.onDistanceChanged(lastDistance, lastBearing)

        marker?.remove()
        addMarker(latLng)
    }

    /**
     * Fixes the current target as a vertex without redrawing. The next camera event or redraw
     * shows it.
     */
    fun addPoint() {
        val latLng = map.cameraPosition.target
        points.add(MapPoint(latLng.latitude, latLng.longitude))
    }

    /**
     * Leaves points as just [startPoint] and clears the line and dot from the map.
     */
    protected fun resetPath() {
        polyline?.remove()
        points.clear()
        points.add(startPoint)
        marker?.remove()
    }

    fun undoLastPoint(): Boolean {
        // With only the start point left, nothing is removed and false is returned.
        if (points.size < 2)
            return false

        points.removeAt(points.size - 1)
        val latLng = map.cameraPosition.target
        polyline?.apply {
            setVisible(false)
            remove()
        }
        val (distance, bearing) = drawPathAndMeasure(latLng)
        lastDistance = distance
        lastBearing = bearing
        callbacks.onDistanceChanged(lastDistance, lastBearing)

        marker?.remove()
        addMarker(latLng)

        return true
    }

    /**
     * Resets the path to the new start but does not redraw.
     */
    fun setStartPoint(value: MapPoint) {
        startPoint = value
        resetPath()
        currentPoint = value
    }

    fun setOverlayVisible(value: Boolean) {
        isActive = value
        if (isActive) {
            redraw()
        } else {
            resetPath()
        }
    }

    /**
     * Resetting first discards added vertices. For example, [S, P1, P2] becomes [S], and the line
     * is drawn S to target.
     */
    protected fun redraw() {
        resetPath()

        val latLng = map.cameraPosition.target
        polyline?.apply {
            setVisible(false)
            remove()
        }
        val (distance, bearing) = drawPathAndMeasure(latLng)
        lastDistance = distance
        lastBearing = bearing
        callbacks.onDistanceChanged(lastDistance, lastBearing)

        marker?.remove()
        addMarker(latLng)
    }
}
