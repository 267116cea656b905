/*
 * A map fragment that shows traffic cameras and incidents on a Google Map, restores the last
 * camera position and display choices, and reports marker taps to its host activity. The host must
 * implement Callbacks (onAttach), and initMap then wires the map in getMapAsync. All overlays are
 * built only in onMapLoaded, and applyFilter later rebuilds the incident cluster and heatmap
 * overlays for a new filter. The map has a single camera-idle slot and a single marker-click slot,
 * so both are filled by composite listeners that pass each event on to this fragment and to the
 * overlays. Camera position, map type, grid type, grid colour and the marker/heatmap choice are
 * all kept in the "trafmonPrefs" preferences, which is how the choices survive between sessions.
 */
package app.map

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import app.image.UiUtils.instance as UiUtils
import app.traffic.TrafficFeedRepository
import com.mivalix.trafmon.singapore.R
import com.mivalix.trafmon.singapore.model.webdata.Incident
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import java.lang.ref.WeakReference
import java.util.Locale
import ui.CompositeMarkerClickListener
import ui.MapPoint
import ui.CompositeCameraIdleListener
import yuku.ambilwarna.AmbilWarnaDialog

/**
 * The map calls this fragment directly for map clicks, info-window clicks and map loading.
 * Camera-idle and marker-click events reach it only through the composite listeners it adds itself
 * to in initMap.
 */
class TrafficMapFragment : SupportMapFragment(), GoogleMap.OnMapClickListener,
    GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnMapLoadedCallback, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Assigned only inside the getMapAsync callback in initMap. The click handlers that read these
     * fields are registered in that same callback, but any other read before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var distanceOverlay: DistanceOverlay
    lateinit var circleOverlay: CircleOverlay
    private var map: GoogleMap? = null
    private var utmGridOverlay: UtmGridOverlay? = null
    private var latLngGridOverlay: GridOverlay? = null
    private var cameraOverlay: CameraOverlay? = null
    private var incidentOverlay: IncidentClusterOverlay? = null
    private var heatmapOverlay: HeatmapOverlay? = null
    /**
     * Grid line colour as read from preferences and passed to the grid overlays' setColor. It is
     * reloaded from preferences on each setGridType call.
     */
    private var gridColor = 0L
    /**
     * The incident list currently shown. onMarkerClick reports a tapped incident's position in
     * this list as its index.
     */
    private var incidents: ArrayList<Incident> = ArrayList()
    /**
     * Stays a no-op object until onAttach replaces it with the host activity.
     */
    private var callbacks: Callbacks = NO_OP_CALLBACKS
    /**
     * Fan-out listeners. The map accepts only one camera-idle listener and one marker-click
     * listener, and this fragment, the camera overlay, both grids and each incident overlay all
     * need those events.
     */
    private val cameraIdleListeners = CompositeCameraIdleListener()
    private val markerClickListeners = CompositeMarkerClickListener()
    /**
     * Kept even while the map is not ready, so that onMapLoaded can build the incident overlays
     * with it.
     */
    private var filterName = ""                                // filter_name bundle key value


    /**
     * Called after a new colour is picked, to recolour the grid type stored in preferences. Only
     * an active grid is switched off and on again after setColor; an inactive grid just keeps the
     * colour for later. Types other than 1 and 2 do nothing.
     */
    private fun applyGridSettings() {
        val lineColor = UiUtils.getPreference(
            requireActivity(), "trafmonPrefs", "prefGridLineColor",
            0xFF000000L
        ) as Long
        val gridTypeIndex = UiUtils.getPreference(
            requireActivity(), "trafmonPrefs", "prefGridTypeIdx",
            0
        ) as Int
        when (gridTypeIndex) {
            1 -> if (utmGridOverlay != null) {
                utmGridOverlay?.setColor(lineColor)
                if (utmGridOverlay!!.isActive()) {
                    utmGridOverlay?.setGridEnabled(false)
                    utmGridOverlay?.setGridEnabled(true)
                }
            }

            2 -> if (latLngGridOverlay != null) {
                latLngGridOverlay?.setColor(lineColor)
                if (latLngGridOverlay!!.isActive()) {
                    latLngGridOverlay?.setGridActive(false)
                    latLngGridOverlay?.setGridActive(true)
                }
            }

            else -> {}
        }
    }

    /**
     * 1 selects the UTM grid and 2 the latitude/longitude grid; any other value turns both off.
     * The other grid is switched off first, so at most one is shown. Does nothing before the map is
     * ready.
     */
    private fun setGridType(type: Int) {
        if (map == null) return
        // Reread on every call, so a colour saved by the picker applies the next time a grid is
        // chosen.
        gridColor = UiUtils.getPreference(
            requireActivity(), "trafmonPrefs", "prefGridLineColor",
            0xFF000000L
        ) as Long
        when (type) {
            1 -> {
                if (latLngGridOverlay != null) latLngGridOverlay?.setGridActive(false)
                if (utmGridOverlay != null) {
                    utmGridOverlay?.setColor(gridColor)
                    utmGridOverlay?.setGridEnabled(true)
                }
            }

            2 -> {
                if (utmGridOverlay != null) utmGridOverlay?.setGridEnabled(false)
                if (latLngGridOverlay != null) latLngGridOverlay?.setColor(gridColor)
                latLngGridOverlay?.setGridActive(true)
            }

            else -> {
                if (utmGridOverlay != null) utmGridOverlay?.setGridEnabled(false)
                if (latLngGridOverlay != null) latLngGridOverlay?.setGridActive(false)
            }
        }
    }

    /**
     * The index comes straight from the dialog position in onMapTypeSelected, so
     * R.array.map_layers must list the layers in this order. For example, position 3 gives
     * MAP_TYPE_HYBRID, and 0 or any unknown value gives MAP_TYPE_NORMAL.
     */
    private fun setMapType(type: Int) {
        if (map == null) return
        when (type) {
            1 -> map?.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> map?.mapType = GoogleMap.MAP_TYPE_TERRAIN
            3 -> map?.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> map?.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
    }

    /**
     * The view is captured before the asynchronous call. The callback sets up listeners, restores
     * the saved camera with an animation, and creates the distance and circle overlays at the
     * restored position. On first run the defaults 0.0, 0.0 and zoom 16 apply.
     */
    private fun initMap() {
        val mapView = view
        this.getMapAsync { googleMap: GoogleMap ->
            this@TrafficMapFragment.map = googleMap
            map?.setOnMapClickListener(this)
            map?.setOnInfoWindowClickListener(this)
            map?.setOnMarkerClickListener(markerClickListeners)
            map?.setOnCameraIdleListener(cameraIdleListeners)
            // Adding the fragment to its own composites is what makes onCameraIdle and
            // onMarkerClick run at all, since the map itself holds the composites.
            cameraIdleListeners.addListener(this)
            markerClickListeners.addListener(this)
            map?.setOnMapLoadedCallback(this)
            setMapType(
                UiUtils.getPreference(
                    requireActivity(), "trafmonPrefs", "prefMapTypeIdx",
                    0
                ) as Int
            )
            val zoom = UiUtils.getPreference(
                requireActivity(), "trafmonPrefs", "zoom", 16.0f
            ) as Float
            val lat = UiUtils.getPreference(
                requireActivity(), "trafmonPrefs", "lat", 0.0
            ) as Double
            val lng = UiUtils.getPreference(
                requireActivity(), "trafmonPrefs", "lng", 0.0
            ) as Double
            moveCameraTo(lat, lng, zoom, true)
            if ((mapView != null) && (mapView.viewTreeObserver != null)) {
                mapView.viewTreeObserver.addOnGlobalLayoutListener(
                    this
                )
            }
            distanceOverlay = DistanceOverlay(requireActivity(), map!!, lat, lng)
            // The Triple lists longitude before latitude, the same order as the Pair passed to
            // setCenter in onMarkerClick.
            circleOverlay = CircleOverlay(
                requireActivity(),
                map!!,
                Triple(lng, lat, 100000.0)
            )
        }
    }

    /**
     * The menu title names the mode the item switches to. The old title is stored before the title
     * changes, so the preference records the mode now shown. For example, tapping "Heatmap" stores
     * "Heatmap", shows the heatmap, and relabels the item "Markers".
     */
    private fun toggleEventVisualization(item: MenuItem) {
        val title = item.title.toString()
        // updates map, save state
        UiUtils.putPreference(
            requireActivity(), "trafmonPrefs",
            "prefEventVisualization",
            title
        )
        // Locale.US keeps the lowercase comparison from changing with the device locale, for
        // example Turkish dotted and dotless i.
        when (title.lowercase(Locale.US)) {
            "heatmap" -> {
                item.title = "Markers"
                item.icon = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.ic_menu_marker
                    )
                heatmapOverlay?.setVisible(true)
                incidentOverlay?.setEnabled(false)
            }
            else -> {
                item.title = "Heatmap"
                item.icon = ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.ic_menu_heatmap
                    )
                heatmapOverlay?.setVisible(false)
                incidentOverlay?.setEnabled(true)
            }
        }
    }

    /**
     * Reads the mode stored by toggleEventVisualization, compared without regard to case. A
     * missing preference defaults to "Markers", which shows the cluster overlay.
     */
    private fun restoreEventVisualization() {
        val viz = UiUtils.getPreference(
            requireActivity(), "trafmonPrefs",
            "prefEventVisualization",
            "Markers"
        ) as String
        val result = viz.compareTo("Heatmap", true)
        if (result == 0) {
            incidentOverlay?.setEnabled(false)
            heatmapOverlay?.setVisible(true)
        } else {
            incidentOverlay?.setEnabled(true)
            heatmapOverlay?.setVisible(false)
        }
    }

    /**
     * Frames all incidents with 50 pixels of padding. Because && binds tighter than ||, each null
     * check pairs with its own zero test, and the method returns early when the view has a zero
     * width or height or the incident overlay gives no bounds.
     */
    private fun zoomToFitAll() {
        val mapView = view
        val width = mapView?.measuredWidth
        val height = mapView?.measuredHeight
        if (width != null && width == 0 || height != null && height == 0 ||
            incidentOverlay?.computeBounds() == null
        ) return
        map?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                incidentOverlay?.computeBounds()!!,
                width!!,
                height!!,
                50
            )
        )
    }

    /**
     * When createFilterByName gives no filter, or the filter returns null, the full repository
     * list is returned.
     */
    private fun loadIncidents(filterName: String): ArrayList<Incident> {
        val filter = UiUtils.createFilterByName(filterName)
        val allIncidents = TrafficFeedRepository.getOrCreate(
            requireActivity()
        ).getIncidents() as ArrayList<Incident>
        var filteredIncidents = allIncidents
        if (filter != null) {
            val filtered = filter.filter(allIncidents)
            if (filtered != null) filteredIncidents = filtered
        }
        return filteredIncidents
    }


    /**
     * With warp set the camera animates to the target; otherwise it jumps there at once.
     */
    @Suppress("unused")
    fun moveCameraTo(lat: Double, lng: Double, zoom: Float, warp: Boolean = false) {
        val latLng = LatLng(lat, lng)
        if (warp) {
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    zoom
                )
            )
        } else {
            map?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    zoom
                )
            )
        }

    }

    /**
     * Moves to a new point but keeps the current zoom, which is read from the map's camera
     * position. This needs a ready map.
     */
    @Suppress("unused")
    fun moveCamera(lat: Double, lng: Double, warp: Boolean) {
        val zoom: Float?
        var position: CameraPosition? = null
        zoom = if (this.map != null && this.map?.cameraPosition.also { position = it } != null) {
            position!!.zoom
        } else {
            null
        }
        moveCameraTo(lat, lng, zoom!!, warp)
    }

    /**
     * Rebuilds both incident overlays for the new filter. The old ones are switched off first so
     * they do not stay shown beside the new ones. Before the map is ready only the filter is
     * kept: onMapLoaded builds the overlays for it.
     */
    fun applyFilter(filterName: String) {
        this.filterName = filterName
        if (map == null) return
        incidents = loadIncidents(filterName)
        if (incidentOverlay != null) {
            if (incidentOverlay!!.isActive()) {
                incidentOverlay?.setEnabled(false)
            }
        }
        // registerListeners hooks the new overlay into the shared composites, so it gets
        // camera-idle and marker-click events.
        incidentOverlay = IncidentClusterOverlay(
            requireActivity(), map!!, incidents
        ).also { it.registerListeners(cameraIdleListeners, markerClickListeners) }
        if (heatmapOverlay != null) {
            if (heatmapOverlay!!.isActive()) {
                heatmapOverlay?.setVisible(false)
            }
        }
        heatmapOverlay =
            HeatmapOverlay(requireActivity(), map!!, incidents)
        // Runs after both overlays are rebuilt, so the stored marker/heatmap mode decides which of
        // the new pair is visible.
        restoreEventVisualization()
    }

    /**
     * The view exists by this point, so initMap can capture it for the global-layout listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initMap()
    }

    /**
     * Attaching to a host without Callbacks fails at once with IllegalStateException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callbacks) {
            callbacks = context
        } else {
            throw IllegalStateException(
                context.javaClass.simpleName +
                        " must implement Callbacks of TrafficMapFragment"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When UiUtils returns an error dialog, setup stops here: filterName stays empty and no
        // options menu is requested.
        if (UiUtils.getErrorDialog(requireActivity()) != null) return
        filterName = arguments?.getString("filter_name") ?: ""
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_heatmap -> toggleEventVisualization(item)
            R.id.menu_fit_all -> zoomToFitAll()
            R.id.menu_layers -> {
                with(AlertDialog.Builder(
                    activity
                )) {
                    val mapLayers = resources.getStringArray(
                        R.array.map_layers
                    )
                    setTitle("Show Map Layers")
                    // The checked item -1 preselects no entry, and the tapped position is used
                    // directly as the map type.
                    setSingleChoiceItems(mapLayers, -1) { dialog, mapIndex ->
                        onMapTypeSelected(mapIndex)
                        dialog.dismiss()
                    }
                    create().show()
                }
            }
            R.id.menu_grid -> {
                with(AlertDialog.Builder(
                    activity
                )) {
                    val gridLayers =
                        resources.getStringArray(R.array.grid_choices)
                    setTitle("Show Grid")
                    // Positions in R.array.grid_choices must line up with setGridType (1 UTM, 2
                    // latitude/longitude, other off) and with 3 for the colour picker.
                    setSingleChoiceItems(gridLayers, -1) { dialog, gridIndex ->
                        onGridTypeSelected(gridIndex)
                        dialog.dismiss()
                    }
                    create().show()
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // True marks the item as handled for the three ids above. Other ids go to the superclass.
        return true
    }

    /**
     * Saves the camera with the same keys as onCameraIdle, so the last position is stored even if
     * no idle event followed the last move.
     */
    override fun onPause() {
        super.onPause()
        if (map != null) {
            val pos = map!!.cameraPosition
            val target = pos.target
            val zoom = map!!.cameraPosition.zoom
            UiUtils.putPreference(
                requireActivity(), "trafmonPrefs", "lat",
                target.latitude
            )
            UiUtils.putPreference(
                requireActivity(), "trafmonPrefs", "lng",
                target.longitude
            )
            UiUtils.putPreference(
                requireActivity(), "trafmonPrefs", "zoom",
                zoom
            )
        }
    }

    /**
     * A tap on empty map hides the circle and distance overlays and tells the host to clear its
     * selection.
     */
    override fun onMapClick(point: LatLng) {
        circleOverlay.setEnabled(false)
        distanceOverlay.setOverlayVisible(false)
        callbacks.onClear()
    }

    override fun onInfoWindowClick(marker: Marker) {}

    /**
     * The sender is found by checking which overlay owns the marker, with the camera overlay
     * checked first. A marker that belongs to neither keeps an empty sender and goes down the
     * incident path.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        var sender = ""
        if (cameraOverlay!!.containsMarker(marker)) {
            sender = CameraOverlay::class.java.simpleName
        } else if (incidentOverlay!!.containsMarker(marker)) {
            sender = IncidentClusterOverlay::class.java.simpleName
        }
        val repository =
            TrafficFeedRepository.getOrCreate(
                requireActivity()
            )
        if (sender == CameraOverlay::class.java.simpleName) {

            // A marker without a String tag is ignored. Returning false keeps the map's default
            // tap behaviour.
            val id = marker.tag as String? ?: return false

            repository.getCamera(id)
            val index = cameraOverlay!!.indexOfMarker(marker)
            callbacks.onEvent(id, index, sender)
        } else {
            // The old selection is cleared before the distance start point and circle centre move
            // to the tapped incident.
            circleOverlay.setEnabled(false)
            distanceOverlay.setOverlayVisible(false)
            callbacks.onClear()
            val id = marker.tag as String? ?: return false
            val incident: Incident? = repository.getIncident(id)
            // Gives -1 when the incident is not in the current filtered list.
            val index = incidents.indexOf(incident)
            distanceOverlay.setStartPoint(
                MapPoint(
                    incident?.lat!!.toDouble(),
                    incident.lng.toDouble()
                )
            )
            circleOverlay.setCenter(
                Pair(
                    incident.lng.toDouble(),
                    incident.lat.toDouble()
                )
            )
            callbacks.onEvent(id, index, sender)
        }
        // Returning false lets Google Maps do its default marker handling, which moves the camera
        // to the marker and opens its info window.
        return false
    }

    /**
     * Builds every overlay here, once the map has loaded. Both grid overlays are created first so
     * that setGridType, which skips null overlays, can show the saved one.
     */
    override fun onMapLoaded() {

        // populate overlay layer with traffic cameras
        cameraOverlay = CameraOverlay(
            requireActivity(), map!!,
            TrafficFeedRepository.getOrCreate(requireActivity())
                .getCameras()
        )
        cameraIdleListeners.addListener(cameraOverlay!!)
        // Called once by hand so the cameras are drawn for the current view without waiting for
        // the first camera move.
        cameraOverlay?.onCameraIdle()

        // apply incident overlay
        incidents = loadIncidents(filterName)
        if (incidentOverlay != null) {
            if (incidentOverlay!!.isActive()) {
                incidentOverlay?.setEnabled(false)
            }
        }
        incidentOverlay = IncidentClusterOverlay(
            requireActivity(), map!!, incidents
        ).also { it.registerListeners(cameraIdleListeners, markerClickListeners) }

        // apply heatmap
        if (heatmapOverlay != null) {
            if (heatmapOverlay!!.isActive()) {
                heatmapOverlay?.setVisible(false)
            }
        }
        heatmapOverlay =
            HeatmapOverlay(requireActivity(), map!!, incidents)
        restoreEventVisualization()

        // apply grid
        gridColor = UiUtils.getPreference(
            requireActivity(), "trafmonPrefs", "prefGridLineColor",
            Color.BLACK.toLong()
        ) as Long
        val gridType = UiUtils.getPreference(
            requireActivity(), "trafmonPrefs", "prefGridTypeIdx",
            0
        ) as Int
        utmGridOverlay =
            UtmGridOverlay(requireActivity(), map!!)
        latLngGridOverlay =
            GridOverlay(requireActivity(), map!!)

        // register map grid overlays
        cameraIdleListeners.addListener(utmGridOverlay!!)
        cameraIdleListeners.addListener(latLngGridOverlay!!)
        // As with the cameras, each grid is drawn once for the current view before any idle event
        // arrives.
        utmGridOverlay?.onCameraIdle()
        latLngGridOverlay?.onCameraIdle()
        setGridType(gridType)
    }

    /**
     * Saves the camera after every move. initMap restores it from these three keys.
     */
    override fun onCameraIdle() {
        if (map != null) {
            val camera = map!!.cameraPosition
            val latLng = camera.target
            val zoom = map!!.cameraPosition.zoom
            UiUtils.putPreference(
                requireActivity(), "trafmonPrefs", "lat",
                latLng.latitude
            )
            UiUtils.putPreference(
                requireActivity(), "trafmonPrefs", "lng",
                latLng.longitude
            )
            UiUtils.putPreference(
                requireActivity(), "trafmonPrefs", "zoom",
                zoom
            )
        }
    }

    /**
     * Finds the view through the companion's weak instance, not through this fragment. When that
     * reference is empty the listener stays registered; otherwise it removes itself.
     */
    override fun onGlobalLayout() {
        val mapView =
            if (instance != null && instance!!.get() != null) {
                instance!!.get()!!.view
            } else {
                null
            }
        if (mapView != null) {
            val observer = mapView.viewTreeObserver
            if (observer != null) {
                observer.removeOnGlobalLayoutListener(this)
            }
        }
    }

    /**
     * The index is saved as prefMapTypeIdx so that initMap restores this map type.
     */
    private fun onMapTypeSelected(index: Int) {
        setMapType(index)
        // remember the map settings for next use
        UiUtils.putPreference(
            requireActivity(), "trafmonPrefs",
            "prefMapTypeIdx", index
        )
    }

    /**
     * Position 3 opens the colour picker instead of changing the grid, and the stored grid type is
     * left as it was. Any other position sets and saves the grid type.
     */
    private fun onGridTypeSelected(index: Int) {
        if (index == 3) {
            // show color picker
            val lineColor = UiUtils.getPreference(
                requireActivity(), "trafmonPrefs", "prefGridLineColor", 0L
            ) as Long
            // The picker starts from the saved colour, with 0 when none is stored. toInt keeps
            // only the low 32 bits of the stored Long.
            AmbilWarnaDialog(requireActivity(), lineColor.toInt(), object : AmbilWarnaDialog.OnAmbilWarnaListener {

                override fun onCancel(dialog: AmbilWarnaDialog) {
                    // cancel
                }

                // The chosen colour is saved widened to Long, then applyGridSettings recolours the
                // grid that is currently selected.
                override fun onOk(dialog: AmbilWarnaDialog, color: Int) {
                    UiUtils.putPreference(
                        requireActivity(), "trafmonPrefs", "prefGridLineColor", color.toLong()
                    )
                    applyGridSettings()
                }


            }).show()
        } else {
            setGridType(index)
            UiUtils.putPreference(
                requireActivity(), "trafmonPrefs",
                "prefGridTypeIdx", index
            )
        }
    }

    /**
     * Contract for the host activity. markerId is the marker's tag. index is the camera overlay's
     * marker index, or the incident's position in the filtered list (-1 when absent). sender is
     * the simple class name of the overlay that owns the marker.
     */
    interface Callbacks {
        fun onEvent(markerId: String, index: Int, sender: String)
        fun onClear()
    }

    companion object {
        private val TAG = TrafficMapFragment::class.java.simpleName
        /**
         * A weak reference, so this shared instance does not keep a destroyed fragment alive.
         */
        private var instance: WeakReference<TrafficMapFragment>? = null
        private val NO_OP_CALLBACKS: Callbacks = object : Callbacks {
            override fun onEvent(markerId: String, index: Int, sender: String) {}
            override fun onClear() {}
        }

        /**
         * Synchronized so that concurrent calls share one instance. While the previous fragment is
         * still reachable it is reused and its arguments are replaced; otherwise a new fragment is
         * created. Within this class only filter_name is read back from these arguments, in
         * onCreate.
         */
        @Synchronized
        fun newInstance(
            lat: Double = 0.0,
            lng: Double = 0.0,
            label: String = "No Label",
            filterName: String = ""
        ): TrafficMapFragment =
            Bundle().let { args ->
                args.putString("label", label)
                args.putDouble("lat", lat)
                args.putDouble("lng", lng)
                args.putString("filter_name", filterName)
                if (instance == null || instance!!.get() == null) {
                    instance = WeakReference<TrafficMapFragment>(
                        TrafficMapFragment().apply {
                            arguments = args
                        }
                    )
                } else {
                    instance?.get()?.apply {
                        arguments = args
                    }
                }
                instance!!.get()!!
            }
    }
}
