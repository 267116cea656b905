/*
 * Runs the app's main screen: a navigation drawer of incident filters and commands, a list of feed
 * incidents and a map, and a bottom sheet for the selected map marker. The list and map sit side
 * by side when the layout has a two-pane container, or behind two tabs otherwise. onCreate
 * restores the filter, the marker selection and the pane state from an ImageStateRetainer view
 * model, builds the drawer, bottom sheet and tabs, then installs both fragments under their class
 * names as tags, which every later lookup depends on. Drawer choices, feed refreshes and marker
 * events end in refreshTitleAndFragments, onEvent or onClear, which push a category to both
 * fragments and fill or reset the bottom sheet. Feed, unit, radius and camera choices are kept in
 * the trafmonPrefs preference store between runs.
 */
package com.mivalix.trafmon.singapore.view

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivalix.trafmon.singapore.App
import com.mivalix.trafmon.singapore.R
import com.mivalix.trafmon.singapore.model.webdata.Incident
import com.mivalix.trafmon.singapore.model.webdata.TrafficCamera
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import app.traffic.TrafficFeedRepository
import app.filter.IncidentFilter
import app.filter.AllFilter
import ui.ConsentAdListener
import ui.SelectListDialog
import ui.ConsentManager
import ui.MapPoint
import helper.RadiusDialog
import ui.ImageStateRetainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.map.CameraOverlay
import app.map.DistanceOverlay
import app.map.TrafficMapFragment
import app.map.IncidentClusterOverlay
import app.image.UiUtils.instance as UiUtils
import java.util.Locale

/**
 * Acts as the callback target for the drawer, the list fragment, the map fragment and its distance
 * overlay, the consent manager, the radius dialog, the filter search view and map initialization,
 * so those components reach the activity through these overrides.
 */
class MainActivity : AppCompatActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        IncidentListFragment.Callbacks,
        DistanceOverlay.Callbacks, TrafficMapFragment.Callbacks,
        ConsentManager.ConsentCallback,
        RadiusDialog.Listener,
        SearchView.OnQueryTextListener,
        OnMapsSdkInitializedCallback {

    /**
     * Current drawer filter. Its label "All" becomes an empty category string wherever it is
     * passed to the fragments or used for the title. It is saved under keyAlertFilter on each
     * drawer selection, so recreation restores it.
     */
    private var alertFilter: IncidentFilter = AllFilter()
    private val defaultInterstitialCount = 4
    /**
     * Replaced in onCreate by the stored keyInterstitialCount, with defaultInterstitialCount as
     * the fallback.
     */
    private var interstitialCount = defaultInterstitialCount
    private var searchQuery: String = ""
    private var filterCollapsed: Boolean = false
    /**
     * Tab index restored from keySelectedTab in single-pane layouts, where 0 is the list and 1 is
     * the map. setupTabs and onCreateOptionsMenu both read it.
     */
    private var selectedTab: Int = 0
    private var selectedMarkerId: String = ""
    /**
     * Simple class name of the overlay that raised the last marker event, or empty after onClear.
     * zoomToSelected, toggleRadiusLayer and toggleDistanceTool cast the bottom title's tag to
     * Incident only when this equals IncidentClusterOverlay's name, and to TrafficCamera
     * otherwise. It must therefore stay in step with the tag that onEvent sets.
     */
    private var selectedMarkerType: String = ""
    /**
     * True while the list container is hidden in two-pane mode. toggleScreenMode writes it, and
     * onCreateOptionsMenu replays it after recreation.
     */
    private var fullScreen: Boolean = false
    /**
     * Map-only toolbar actions. setMenuVisibility and onCreateOptionsMenu hide them on the list
     * tab and show them on the map tab.
     */
    private val toolbarMenuIds = intArrayOf(R.id.menu_fit_all, R.id.menu_grid, R.id.menu_heatmap, R.id.menu_layers)
    /**
     * Assigned in onCreate before setupTabs, loadFragments or any click handler can run. Reading
     * it earlier throws UninitializedPropertyAccessException, which toggleDistanceTool catches for
     * its counter read.
     */
    private lateinit var stateRetainer: ImageStateRetainer
    /**
     * Radius and distance layouts keyed by id, filled in onCreate right after setContentView.
     * onClear dereferences it with !!, so onClear must not run before that point.
     */
    private var viewsById: HashMap<Int, View>? = null
    // Cancelled at destroy, so a running feed download never updates a destroyed activity.
    private val job = Job()
    /**
     * True only when the inflated layout contains twoPaneLayout. Being lazy, the first read fixes
     * the value, so it must happen after setContentView; onCreate first reads it after that call.
     */
    private val hasTwoPanes by lazy {
        findViewById<View>(R.id.twoPaneLayout) != null
    }
    private val tabLayout: TabLayout by lazy {
        findViewById<TabLayout>(R.id.tabs)
    }

    private val navigationView by lazy {
        findViewById<NavigationView>(R.id.navigation_view)
    }
    private val consentManager by lazy {
        ConsentManager.getInstance(this)
    }

    private val adView by lazy {
        findViewById<AdView>(R.id.mainAdView)
    }
    private val bottomSheet: View by lazy {
        findViewById<View>(R.id.bottom_sheet1)
    }

    /**
     * Built on first use with the stored circle radius (default 100) and unit index (default 0).
     * showRadiusEntry overwrites the value from the radius button before each show.
     */
    private val radiusDialog: RadiusDialog by lazy {
        // The as Int casts expect these keys to hold Int values, which is how onRadiusChanged
        // writes them.
        val radius = UiUtils.getPreference(this, "trafmonPrefs", "prefCircleRadius", 100) as Int
        val unitIdx = UiUtils.getPreference(this, "trafmonPrefs", "prefCircleRadiusUnitIdx", 0) as Int
        buildRadiusDialog(radius, "Circle radius", unitIdx, 0)
    }
    /**
     * Built on the first camera choice in the drawer, so its list reflects whatever cameras the
     * repository holds at that moment and is not rebuilt afterwards.
     */
    private val cameraDialog: SelectListDialog by lazy {
        buildCameraDialog()
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }

    /**
     * Drawer ids that carry a count badge. updateNavigationCounts builds a filter for each id,
     * counts the matching incidents and hides entries that have none. Each id must name a menu
     * item whose action view is a TextView, because the cast there fails otherwise.
     */
    private val alertTypeIds: List<Int> = listOf(R.id.nav_all_alerts,
            R.id.nav_collision,
            R.id.nav_debris,
            R.id.nav_disabled_in_roadway,
            R.id.nav_emergency_roadwork,
            R.id.nav_police_activity,
            R.id.nav_road_closure,
            R.id.nav_road_closure_inner_loop,
            R.id.nav_road_closure_outer_loop,
            R.id.nav_road_closure_east,
            R.id.nav_road_closure_west,
            R.id.nav_road_closure_north,
            R.id.nav_road_closure_south,
            R.id.nav_road_closure_east_west,
            R.id.nav_road_closure_north_south,
            R.id.nav_roadwork,
            R.id.nav_traffic_incident,
            R.id.nav_utility,
            R.id.nav_vehicle_fire,
            R.id.nav_weather_closure,
            R.id.nav_heavy_traffic,
            R.id.nav_detour,
            R.id.nav_carpark_c_0,
            R.id.nav_carpark_c_1,
            R.id.nav_carpark_c_2,
            R.id.nav_carpark_c_3,
            R.id.nav_carpark_h_0,
            R.id.nav_carpark_h_1,
            R.id.nav_carpark_h_2,
            R.id.nav_carpark_h_3,
            R.id.nav_carpark_y_0,
            R.id.nav_carpark_y_1,
            R.id.nav_carpark_y_2,
            R.id.nav_carpark_y_3,
            R.id.nav_carpark_harbfront,
            R.id.nav_carpark_jurong_lake_district,
            R.id.nav_carpark_marina,
            R.id.nav_carpark_orchard
            )

    private val isTwoPane: Boolean
        get() = hasTwoPanes

    /**
     * Labels take the form "label - county" per camera, in repository order, so a label's index in
     * cameraLabels is also that camera's index in cameras; CameraSelectListener relies on this.
     * The stored prefCameraIdx picks the preselected label and must lie within the list, so an
     * empty or shorter camera list makes cameraLabels[idx] throw.
     */
    private fun buildCameraDialog(): SelectListDialog {
        val actionIdx = UiUtils.getPreference(this, "trafmonPrefs", "prefCameraActionIdx", 0) as Int
        val cameras = TrafficFeedRepository.getOrCreate(this).getCameras()
        val cameraLabels = ArrayList<String>()
        cameras.forEach {
            cameraLabels.add("${it.label} - ${it.county}")
        }

        val idx = UiUtils.getPreference(this, "trafmonPrefs", "prefCameraIdx", 0) as Int
        val cameraDialog = SelectListDialog(this,
                cameraLabels.toTypedArray(),
                cameraLabels[idx],
                0,
                R.array.camera_action_choices,
                actionIdx)
        cameraDialog.setTitle("Choose a camera")
        cameraDialog.setListener(CameraSelectListener(cameraLabels, cameras, this))
        return cameraDialog
    }

    /**
     * Registers the activity as listener, so onRadiusChanged receives the confirmed value and
     * unit. The soft keyboard starts hidden.
     */
    private fun buildRadiusDialog(value: Int, title: String, unitIdx: Int, action: Int): RadiusDialog {
        val radiusDialog = RadiusDialog(this, 6, value, "Circle radius", action, R.array.linear_uom, unitIdx)
        radiusDialog.setTitle(title)
        radiusDialog.setListener(this)
        radiusDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        return radiusDialog
    }

    /**
     * Replaces both containers with new fragments tagged by their class simple names;
     * refreshFragment, onClear and the click handlers search for exactly those tags.
     * executePendingTransactions runs the commit at once, so those lookups succeed right after
     * onCreate. Any exception is caught and dropped, leaving whatever the containers already held.
     */
    private fun loadFragments() {
        val category = if (alertFilter.label == "All") "" else alertFilter.label
        try {
            val mapTag = TrafficMapFragment::class.java.simpleName
            val mapFragment = TrafficMapFragment.newInstance(filterName = category)
            val incidentFragment = IncidentListFragment.newInstance(category)
            val listTag = IncidentListFragment::class.java.simpleName

            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, incidentFragment, listTag)
            transaction.replace(R.id.container_map, mapFragment, mapTag)
            transaction.commit()
            supportFragmentManager.executePendingTransactions()
        } catch (ex: Exception) {
        }
    }

    /**
     * For a label other than "All", the category is the label itself and the title is that label
     * passed through splitCamelCase. For "All", the category is empty and the title is the app
     * name. Both fragments then reapply the category, and onClear drops the current marker
     * selection.
     */
    private fun refreshTitleAndFragments() {
        val category = if (alertFilter.label != "All") {
            alertFilter.label
        } else {
            ""
        }
        val title = if (alertFilter.label != "All") {
            UiUtils.splitCamelCase(alertFilter.label)
        } else {
            getString(R.string.app_name)
        }
        supportActionBar?.title = title

        for (tag in arrayOf(IncidentListFragment::class.java.simpleName, TrafficMapFragment::class.java.simpleName)) {
            refreshFragment(tag, category)
        }

        onClear()
    }

    private fun loadAds(personalizedAds: Boolean) {
        UiUtils.configureAdRequest(this, adView, personalizedAds)
    }

    /**
     * Preselects the stored feed index. Picking an entry calls onFeedSelected, which saves the
     * choice and starts a refresh.
     */
    private fun showFeedDialog() {
        val feedSources = resources.getStringArray(R.array.feed_names)
        val idx = UiUtils.getPreference(this, "trafmonPrefs", "prefFeedIdx", 0) as Int
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose Feed")
        builder.setSingleChoiceItems(feedSources, idx) { dialog, which -> onFeedSelected(dialog, which) }.create().show()
    }

    /**
     * The sheet starts hidden and collapsed, and cannot be swiped away; onEvent makes it visible.
     * The button labels come from preferences at setup time, while click handlers read their
     * preferences when clicked.
     */
    private fun setupBottomSheet() {
        bottomSheet.visibility = View.GONE

        val bottomSheetBehavior = BottomSheetBehavior.from<View>(bottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.isHideable = false

        val bottomTitleTextView = findViewById<TextView>(R.id.bottomTitleTextView)
        bottomTitleTextView.setOnClickListener { view -> zoomToSelected(view) }

        val radiusUomIdx = UiUtils.getPreference(this, "trafmonPrefs", "prefCircleRadiusUnitIdx", 0) as Int
        val uomAbbrArray = resources.getStringArray(R.array.linear_uom_abbr)

        findViewById<Button>(R.id.radiusLabelButton).text = String.format(Locale.US, "%s (%s)", "Radius", uomAbbrArray[radiusUomIdx])
        findViewById<Button>(R.id.radiusButton).apply {
            val radius = UiUtils.getPreference(this@MainActivity, "trafmonPrefs", "prefCircleRadius", 100) as Int
            text = radius.toString()
            setOnClickListener { view -> showRadiusEntry(this, view) }
        }

        // The unit index is read at click time rather than captured here, so a unit changed
        // through onRadiusChanged applies to the next toggle.
        findViewById<Button>(R.id.circleButton).setOnClickListener { view -> toggleRadiusLayer(UiUtils.getPreference(this, "trafmonPrefs", "prefCircleRadiusUnitIdx", 0) as Int, bottomTitleTextView, view) }

        findViewById<Button>(R.id.distanceButton).setOnClickListener { view -> toggleDistanceTool(bottomTitleTextView, view) }
        findViewById<ImageButton>(R.id.addPointButton).setOnClickListener { addPoint(it) }
        findViewById<ImageButton>(R.id.undoPointButton).setOnClickListener { undoPoint(it) }

        // Shows the abbreviation of the stored distance unit and opens a menu of full unit names.
        // onUnitSelected maps the chosen name back to its index.
        findViewById<Button>(R.id.distanceUnitButton).apply {
            val uomArray = resources.getStringArray(R.array.linear_uom)
            val uomAbbrArray = resources.getStringArray(R.array.linear_uom_abbr)
            val distanceUomIdx = UiUtils.getPreference(this@MainActivity, "trafmonPrefs", "prefDistanceUnitIdx", 0) as Int
            text = uomAbbrArray[distanceUomIdx]
            setOnClickListener { view -> showUnitsMenu(uomArray, this, uomAbbrArray, view) }
        }
    }

    /**
     * The listener is added before the saved tab is selected, so showTab runs for that tab. If the
     * tab is already selected, the reselect callback fires instead, and it calls showTab too.
     */
    private fun setupTabs() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                showTab(tab!!.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {
                showTab(tab!!.position)
            }
        })
        tabLayout.getTabAt(selectedTab)?.select()
    }

    /** Set up the toolbar and the navigation drawer. */
    private fun setupNavigation() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.let { setSupportActionBar(it) }
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val toggle = ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer)


        // The toggle follows drawer slides, and syncState draws its icon for the drawer's current
        // state.
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        val feedIdx = UiUtils.getPreference(this, "trafmonPrefs", "prefFeedIdx", 0) as Int

        navigationView.setNavigationItemSelectedListener(this)
        // A null tint list keeps the drawer icons in their own colours.
        navigationView.itemIconTintList = null

        updateNavigationCounts(navigationView)

        val navHeader = navigationView.getHeaderView(0)
        val feedNameView = navHeader.findViewById<TextView>(R.id.navHeaderTextView)
        val feeds = resources.getStringArray(R.array.feed_names)
        // The header shows the name of the stored feed; updateNavigationCounts writes the same
        // text again.
        feedNameView?.text = feeds[feedIdx]
    }

    /**
     * Flips the list container based on its current visibility rather than on fullScreen, which
     * lets onCreateOptionsMenu replay full screen with one call. A hidden list means fullScreen is
     * true and the item shows the two-pane icon. The new value is stored under keyToggleScreen,
     * and both the map container and the two-pane layout are laid out again.
     */
    private fun toggleScreenMode(item: MenuItem) {
        val container = findViewById<View>(R.id.container)
        val mapContainer = findViewById<View>(R.id.container_map)
        val visibility = if (container.visibility == View.GONE) View.VISIBLE else View.GONE
        container.visibility = visibility
        item.setIcon(if (visibility == View.GONE) R.drawable.ic_menu_two_pane else R.drawable.ic_menu_full_screen)
        fullScreen = visibility == View.GONE
        stateRetainer.put("keyToggleScreen", fullScreen)
        mapContainer.requestLayout()
        val twoPaneLayout = findViewById<View>(R.id.twoPaneLayout)
        twoPaneLayout.requestLayout()
    }

    /**
     * Finds items through the toolbar's menu, so ids that are not inflated yet are skipped by the
     * null-safe call.
     */
    private fun setMenuVisibility(visibility: Boolean) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        for (id in toolbarMenuIds) {
            val menuItem = toolbar.menu.findItem(id)
            menuItem?.isVisible = visibility
        }
    }

    private fun setCountText(view: TextView, text: String) {
        view.text = text
        view.gravity = Gravity.CENTER_VERTICAL
        view.typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * Recounts every badge against the repository's current incidents, so it must run after each
     * download, as onRefreshRequested does. The incident list is cast to ArrayList for the filter
     * call. A badge shows the plain total: three matching incidents give "3", and zero hides the
     * entry.
     */
    private fun updateNavigationCounts(navigationView: NavigationView) {
        val menu = navigationView.menu
        val feedRepository = TrafficFeedRepository.getOrCreate(this)
        val feedIdx = UiUtils.getPreference(this, "trafmonPrefs", "prefFeedIdx", 0) as Int
        val navHeader = this.navigationView.getHeaderView(0)
        val feedNameView = navHeader.findViewById<TextView>(R.id.navHeaderTextView)
        val feeds = resources.getStringArray(R.array.feed_names)
        feedNameView?.text = feeds[feedIdx]

        for (id in alertTypeIds) {
            val item = menu.findItem(id)
            val filter = UiUtils.createFilterById(id)
            val count = filter.filter(feedRepository.getIncidents() as ArrayList<Incident>).size
            val countView = item?.actionView as TextView
            setCountText(countView, count.toString())
            item.isVisible = count > 0
        }
    }

    /** Switch between the list tab (0) and the map tab (1). */
    private fun showTab(idx: Int) {
        val listContainer = findViewById<View>(R.id.container)
        val mapContainer = findViewById<View>(R.id.container_map)
        // The tab is saved only in single-pane layouts, matching onCreate, which reads
        // keySelectedTab only there.
        if (!isTwoPane) {
            stateRetainer.put("keySelectedTab", idx)
        }
        when (idx) {
            // Switching to the list hides and collapses the bottom sheet and hides the map-only
            // actions. The map tab shows those actions but leaves the sheet hidden until the next
            // marker event.
            0 -> {
                bottomSheet.visibility = View.GONE
                val bottomSheetBehavior = BottomSheetBehavior.from<View>(bottomSheet)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                listContainer.visibility = View.VISIBLE
                mapContainer.visibility = View.GONE
                listContainer.requestLayout()
                setMenuVisibility(false)
            }
            1 -> {
                listContainer.visibility = View.GONE
                mapContainer.visibility = View.VISIBLE
                mapContainer.requestLayout()
                setMenuVisibility(true)
            }
            else -> {
                val toast = Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
        val onePaneLayout = findViewById<View>(R.id.onePaneLayout)
        onePaneLayout.requestLayout()
    }

    /**
     * The feed choice is saved first so that onRefreshRequested reads the new index. The refresh
     * then runs through the list fragment's swipe layout, which turns on its refreshing indicator.
     */
    private fun onFeedSelected(dialog: DialogInterface?, which: Int) {
        UiUtils.putPreference(this, "trafmonPrefs", "prefFeedIdx", which)
        val listFragment = UiUtils.findFragmentByTag(this@MainActivity, IncidentListFragment::class.java.simpleName) as IncidentListFragment
        onRefreshRequested(listFragment.mSwipeRefreshLayout)
        dialog?.cancel()
    }

    private fun addPoint(view: View?) {
        val mapFragment = UiUtils.findFragmentByTag(this, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment
        mapFragment.distanceOverlay.addPoint()
    }

    private fun undoPoint(view: View) {
        val mapFragment = UiUtils.findFragmentByTag(this, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment
        // undoLastPoint returns false when only the start point remains.
        if (!mapFragment.distanceOverlay.undoLastPoint()) {
            val toast = Toast.makeText(this, "No previous point to remove", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun zoomToSelected(view: View) {
        val mapFragment = UiUtils.findFragmentByTag(this, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment
        // Center the map on the selected marker's position.

        val markerLat: Double
        val markerLng: Double
        if (selectedMarkerType == IncidentClusterOverlay::class.java.simpleName) {
            val incident = view.tag as Incident
            markerLat = incident.lat.toDouble()
            markerLng = incident.lng.toDouble()
        } else {
            val camera = view.tag as TrafficCamera
            markerLat = camera.latitude
            markerLng = camera.longitude
        }
        mapFragment.moveCamera(markerLat, markerLng, true)
    }

    /**
     * Seeds the dialog from the radius button's text. setupBottomSheet and onRadiusChanged always
     * write that text from an Int, so toInt parses it.
     */
    private fun showRadiusEntry(view: Button, anchorView: View) {
        val radius = view.text.toString().toInt()
        radiusDialog.setValue(radius)
        radiusDialog.show()
    }

    /**
     * Opening the circle hides the distance layout and its overlay, so only one tool is shown at a
     * time. The centre Pair is built longitude first, unlike MapPoint. The radius is the stored
     * value times the unit's multiplier, for example 100 with multiplier 1.5 gives 150.0. Closing
     * hides both layouts, disables the circle and enables the title again.
     */
    private fun toggleRadiusLayer(uomIdx: Int, view: TextView, anchorView: View) {
        val mapFragment = UiUtils.findFragmentByTag(this, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment
        val radius = UiUtils.getPreference(this, "trafmonPrefs", "prefCircleRadius", 100) as Int
        val multiplierArray = resources.getStringArray(R.array.linear_uom_multiplier)
        val multiplier = multiplierArray[uomIdx].toDouble()

        val radiusLayout = findViewById<View>(R.id.radiusLayout)
        val distanceLayout = findViewById<View>(R.id.distanceLayout)

        if (radiusLayout.visibility == View.GONE) {
            val selectedPos: Pair<Double, Double> = when {
                selectedMarkerType == IncidentClusterOverlay::class.java.simpleName -> {
                    val selectedIncident = view.tag as Incident
                    Pair(selectedIncident.lng.toDouble(), selectedIncident.lat.toDouble())
                }
                else -> {
                    val selectedCamera = view.tag as TrafficCamera
                    Pair(selectedCamera.longitude, selectedCamera.latitude)
                }
            }

            distanceLayout.visibility = View.GONE
            radiusLayout.visibility = View.VISIBLE
            mapFragment.distanceOverlay.setOverlayVisible(false)
            mapFragment.circleOverlay.setCenter(selectedPos)
            mapFragment.circleOverlay.setRadius(radius.toDouble() * multiplier)
            mapFragment.circleOverlay.setEnabled(true)
            UiUtils.setTitleEnabled(view, false)

        } else {
            radiusLayout.visibility = View.GONE
            distanceLayout.visibility = View.GONE
            mapFragment.circleOverlay.setEnabled(false)
            UiUtils.setTitleEnabled(view, true)
        }
    }

    /**
     * Multiplies the overlay distance by 1000, divides by the chosen unit's multiplier and shows
     * four decimals. For example, dist 2.5 shows 2.5000 with multiplier 1000 and 2500.0000 with
     * multiplier 1. The unit index is read on every call, so a change made through onUnitSelected
     * shows on the next update. The bearing gets one decimal and a degree sign.
     */
    override fun onDistanceChanged(dist: Double, bearing: Double) {
        val uomIdx = UiUtils.getPreference(this, "trafmonPrefs", "prefDistanceUnitIdx", 0) as Int
        val multiplierArray = resources.getStringArray(R.array.linear_uom_multiplier)
        val multiplier = multiplierArray[uomIdx].toDouble()

        val distanceValueButton = findViewById<Button>(R.id.distanceValueButton)
        val distanceInUnit = dist * 1000.0 / multiplier
        distanceValueButton.text = String.format(Locale.US, "%.4f", distanceInUnit)

        val bearingValueUnitButton = findViewById<Button>(R.id.bearingValueUnitButton)
        bearingValueUnitButton.text = String.format(Locale.US, "%.1f\u00B0", bearing)
    }

    private fun showUnitsMenu(uomArray: Array<String>, button: Button, uomAbbrArray: Array<String>, view: View) {
        val popup = PopupMenu(this, view)
        uomArray.forEach { popup.menu.add(it) }
        popup.setOnMenuItemClickListener { onUnitSelected(uomArray, button, uomAbbrArray, it) }
        popup.show()
    }

    /**
     * Looks up the index by the clicked item's title. The titles come from uomArray itself, so a
     * match is found, and if two names repeat, the first is used.
     */
    private fun onUnitSelected(uomArray: Array<String>, button: Button, uomAbbrArray: Array<String>, item: MenuItem): Boolean {
        val unitIdx = uomArray.indexOf(item.toString())
        UiUtils.putPreference(this, "trafmonPrefs", "prefDistanceUnitIdx", unitIdx)
        button.text = uomAbbrArray[unitIdx]
        return true
    }

    private fun toggleDistanceTool(view: TextView, anchorView: View) {
        val distanceLayout = findViewById<View>(R.id.distanceLayout)
        val radiusLayout = findViewById<View>(R.id.radiusLayout)
        // The click counter lives in the ImageStateRetainer, so the hint toast shows once per retained
        // state, not once per configuration change.
        val counter = try {
            stateRetainer.get("keyDistButtonClick") as Int? ?: 0
        } catch (ignored: UninitializedPropertyAccessException) {
            0
        }

        // The hint shows only while no click has been counted yet. The count rises on every click,
        // whether the tool is opening or closing.
        if (counter == 0) {
            val message = "Move the map to measure"
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(this, message, duration)
            toast.show()
        }
        stateRetainer.put("keyDistButtonClick", counter + 1)
        val mapFragment = UiUtils.findFragmentByTag(this, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment

        // Opening the distance tool starts the measurement at the selected marker, with MapPoint
        // taking latitude first, and disables the circle. Closing hides both layouts and the
        // distance overlay.
        if (distanceLayout.visibility == View.GONE) {
            val startPoint: MapPoint = when {
                selectedMarkerType == IncidentClusterOverlay::class.java.simpleName -> {
                    val selectedIncident = view.tag as Incident
                    MapPoint(selectedIncident.lat.toDouble(), selectedIncident.lng.toDouble())
                }
                else -> {
                    val selectedCamera = view.tag as TrafficCamera
                    MapPoint(selectedCamera.latitude, selectedCamera.longitude)
                }
            }

            radiusLayout.visibility = View.GONE
            distanceLayout.visibility = View.VISIBLE
            mapFragment.circleOverlay.setEnabled(false)
            mapFragment.distanceOverlay.setStartPoint(startPoint)
            mapFragment.distanceOverlay.setOverlayVisible(true)
            UiUtils.setTitleEnabled(view, false)
        } else {
            distanceLayout.visibility = View.GONE
            radiusLayout.visibility = View.GONE
            mapFragment.distanceOverlay.setOverlayVisible(false)
            UiUtils.setTitleEnabled(view, true)
        }
    }

    /**
     * Only the two known fragment types receive the category; a missing tag or any other fragment
     * type is skipped without error.
     */
    private fun refreshFragment(tag: String, category: String) {
        val fragment = UiUtils.findFragmentByTag(this, tag)
        when (fragment) {
            is IncidentListFragment -> fragment.applyFilter(category)
            is TrafficMapFragment -> fragment.applyFilter(category)
        }
    }

    /**
     * Starts the image screen in a new task, keyed by the camera's id. The !! requires a non-null
     * camera.
     */
    private fun showCameraImage(camera: TrafficCamera?, view: View) {
        val intent = DisplayImageActivity.createIntent(this, DisplayImageActivity.KEY_CAMERA_ID, camera?.cameraID!!)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun showInfoUnavailable(view: View) {
        val toast = Toast.makeText(this, "Info is not available", Toast.LENGTH_SHORT)
        toast.show()
    }

    private fun showCameraDirections(camera: TrafficCamera?, view: View) {
        startActivity(UiUtils.buildGeoIntent(camera?.label!!, camera.latitude.toString(), camera.longitude.toString()))
    }

    private fun showNotAvailable(view: View) {
        val toast = Toast.makeText(this, "Not available", Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * The more-info button's tag holds the incident's textId, set in onEvent, and its string form
     * becomes the detail screen's key.
     */
    private fun openIncidentDetail(view: View) {
        startIntent(IncidentDetailActivity.newIntent(this, view.tag.toString()))
    }

    private fun showIncidentDirections(incident: Incident?, view: View) {
        startActivity(UiUtils.buildGeoIntent(incident!!.title, incident.lat, incident.lng))
    }

    /**
     * The map item shows the incident on the app's own map. In two-pane layouts it only moves the
     * camera, with the extra true flag. In single-pane layouts it first selects tab 1 so the map
     * container is visible, then moves to zoom 16. That item and unknown ids return before
     * startActivity. The other three items build an intent that the shared startActivity at the
     * end launches.
     */
    private fun onIncidentMenuItem(incident: Incident?, item: MenuItem): Boolean {
        val intent: Intent
        when (item.itemId) {
            R.id.menu_gmap_incident -> {
                intent = UiUtils.buildGeoIntent(incident!!.title, incident.lat, incident.lng)
            }
            R.id.menu_map_incident -> {
                val mapFragment = UiUtils.findFragmentByTag(this, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment
                if (isTwoPane) {
                    mapFragment.moveCameraTo(incident!!.lat.toDouble(), incident.lng.toDouble(), 16.0f, true)
                    return true
                }
                tabLayout.getTabAt(1)?.select()
                mapFragment.moveCameraTo(incident!!.lat.toDouble(), incident.lng.toDouble(), 16.0f)
                return true
            }
            R.id.menu_share_incident -> {
                intent = UiUtils.buildShareIntent(UiUtils.objectToText(incident!!), "Subject")
            }
            R.id.menu_streetview_incident -> {
                intent = UiUtils.buildStreetViewIntent(incident!!.lat, incident.lng)
            }
            else -> return true
        }
        startActivity(intent)
        return true
    }

    /**
     * Download the relevant feed data.
     */
    override fun onRefreshRequested(sender: SwipeRefreshLayout) {
        val message = "Downloading. Please wait."
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, message, duration)
        toast.show()

        val maxRecords = (UiUtils.getPreference(this, "trafmonPrefs", "prefFeedMaxRecords", "10") as String).toInt()
        val feedIdx = UiUtils.getPreference(this, "trafmonPrefs", "prefFeedIdx", 0) as Int
        // The indicator is turned on here and turned off on the main thread once loading ends,
        // whatever the result.
        if (!sender.isRefreshing)
            sender.isRefreshing = true
        var incidents: List<Incident>? = null
        val feedRepository = TrafficFeedRepository.getOrCreate(this)
        CoroutineScope(Dispatchers.IO + job).launch {
            // The feed index picks the loader: 0 loads traffic incidents, 1 to 4 load carpark
            // regions, and 5 loads speed bands. Any other index falls back to the north carpark
            // feed.
            incidents = when (feedIdx) {
                0 -> feedRepository.loadTrafficIncidents(0)
                1 -> feedRepository.loadCarparkAvailability("north")
                2 -> feedRepository.loadCarparkAvailability("central")
                3 -> feedRepository.loadCarparkAvailability("east")
                4 -> feedRepository.loadCarparkAvailability("west")
                5 -> feedRepository.loadSpeedBands()
                else -> feedRepository.loadCarparkAvailability("north")
            }
            withContext(Dispatchers.Main) {
                sender.isRefreshing = false
                val latest: String
                // Only the first incident's published value is compared, so a feed whose first
                // entry is unchanged counts as having no updates even if later entries differ. An
                // empty list gives "", which matches a prefLastUpdated that was never set (default
                // "") and is also reported as no updates.
                if (incidents != null) {
                    latest = if (incidents!!.isNotEmpty()) {
                        incidents!![0].published
                    } else
                        ""
                    val lastUpdated = UiUtils.getPreference(this@MainActivity, "trafmonPrefs", "prefLastUpdated", "") as String
                    if (latest.contentEquals(lastUpdated)) {
                        val message = "No updates"
                        val duration = Toast.LENGTH_SHORT
                        val toast = Toast.makeText(this@MainActivity, message, duration)
                        toast.show()
                    } else {
                        // The toast count comes from the repository rather than from the size of
                        // incidents.
                        val downloadCount = feedRepository.getIncidentCount()
                        UiUtils.putPreference(this@MainActivity, "trafmonPrefs", "prefLastUpdated", latest)
                        supportActionBar?.subtitle = latest
                        refreshTitleAndFragments()
                        val navigationView = this@MainActivity.navigationView
                        updateNavigationCounts(navigationView)
                        val message = "Downloaded $downloadCount records"
                        val duration = Toast.LENGTH_SHORT
                        val toast = Toast.makeText(this@MainActivity, message, duration)
                        toast.show()
                    }
                } else {
                    val message = "Unable to retrieve feed"
                    val duration = Toast.LENGTH_SHORT
                    val toast = Toast.makeText(this@MainActivity, message, duration)
                    toast.show()
                }
            }
        }
    }

    /**
     * Side navigation menu item selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Items with order above 99 are commands: the camera dialog, the feed dialog, settings and
        // about. Every lower order is treated as an incident filter id, so filter entries must
        // keep orders of 99 or less. keyAlertFilter is written in both branches, unchanged after a
        // command.
        val id = item.itemId
        if (item.order > 99) {
            when(id) {
                R.id.nav_camera -> {
                    cameraDialog.show()
                }
                R.id.nav_feed -> {
                    showFeedDialog()
                }
                R.id.nav_settings -> {
                    startIntent(SettingsActivity.createIntent(this))
                }
                R.id.nav_about_and_feedback -> {
                    startIntent(AboutActivity.newIntent(this))
                }
            }
        } else {
            alertFilter = UiUtils.createFilterById(id)
            refreshTitleAndFragments()
        }
        stateRetainer.put("keyAlertFilter", alertFilter)
        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    private fun startIntent(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Saves the raw value and unit index and updates both labels. The map overlay receives the
     * value times the unit's multiplier, so 5 with multiplier 2.0 sets a radius of 10.0.
     */
    override fun onRadiusChanged(action: Int, value: Int, uomIdx: Int) {
        val uomAbbrArray = resources.getStringArray(R.array.linear_uom_abbr)
        val unitOfMeasure = uomAbbrArray[uomIdx]
        val multiplier = resources.getStringArray(R.array.linear_uom_multiplier)[uomIdx].toDouble()
        val newValue = value * multiplier
        findViewById<Button>(R.id.radiusButton).text = value.toString()
        findViewById<Button>(R.id.radiusLabelButton).text = String.format(Locale.US, "%s (%s)", "Radius", unitOfMeasure)

        UiUtils.putPreference(this, "trafmonPrefs", "prefCircleRadius", value)
        UiUtils.putPreference(this, "trafmonPrefs", "prefCircleRadiusUnitIdx", uomIdx)

        val mapFragment = UiUtils.findFragmentByTag(this, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment
        mapFragment.circleOverlay.setRadius(newValue)
    }

    /** Open the selected incident's detail view in a separate activity. */
    override fun onTextSelected(itemId: String, sender: View) {
        startIntent(IncidentDetailActivity.newIntent(this, itemId))
    }

    /** Display the selected marker's details in the bottom sheet. */
    override fun onEvent(markerId: String, position: Int, type: String) {
        val bottomSheetBehavior = BottomSheetBehavior.from<View>(bottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        stateRetainer.put("keySelectedMarkerId", markerId)
        selectedMarkerId = markerId
        // This key starts with an upper-case K. It must be spelled the same here, at the isNewRequest
        // branch and at the restore, or the marker type is lost on recreation.
        stateRetainer.put("KeySelectedMarkerType", type)
        selectedMarkerType = type

        bottomSheet.visibility = View.VISIBLE
        val bottomTitleTextView = bottomSheet.findViewById<TextView>(R.id.bottomTitleTextView)
        val feedRepository = TrafficFeedRepository.getOrCreate(this)
        val moreButton = findViewById<Button>(R.id.moreInfoButton)
        val directionButton = findViewById<Button>(R.id.directionsButton)
        val webButton = bottomSheet.findViewById<Button>(R.id.openLinkButton)

        val onClick: View.OnClickListener
        // CameraOverlay markers get camera text, a link button that opens the camera image, and
        // directions. Any other type is handled as an incident: its more-info button opens the
        // detail screen by textId, and its link button shows a toast. The title's tag receives the
        // looked-up object, which zoomToSelected and the two tool toggles read back.
        when (type) {
            CameraOverlay::class.java.simpleName -> {
                val camera = feedRepository.getCamera(markerId)
                bottomTitleTextView.text = "Camera at ${(camera?.label)}, ${(camera?.county)}"
                bottomTitleTextView.tag = camera
                UiUtils.setTitleEnabled(bottomTitleTextView, true)

                webButton.setOnClickListener { showCameraImage(camera, it) }
                moreButton.setOnClickListener { showInfoUnavailable(it) }
                onClick = View.OnClickListener { showCameraDirections(camera, it) }
            }
            else -> {
                val incident = feedRepository.getIncident(markerId)
                val title = incident?.description ?: "No title"
                bottomTitleTextView.text = title
                bottomTitleTextView.tag = incident
                UiUtils.setTitleEnabled(bottomTitleTextView, true)
                // In two-pane layouts, the list highlights and scrolls to the position the map
                // reported, so both panes point at the same incident.
                if (isTwoPane) {
                    val listFragment = UiUtils.findFragmentByTag(this@MainActivity, IncidentListFragment::class.java.simpleName) as IncidentListFragment
                    listFragment.getIncidentAdapter().setSelectedPosition(position)
                    listFragment.scrollToPosition(position)
                }
                webButton.setOnClickListener { showNotAvailable(it) }
                moreButton.isEnabled = true
                moreButton.tag = incident?.textId
                moreButton.setOnClickListener { v -> openIncidentDetail(v) }

                onClick = View.OnClickListener { v -> showIncidentDirections(incident, v) }
            }
        }
        directionButton.setOnClickListener(onClick)
    }

    /**
     * Undoes what onEvent shows. It hides the bottom sheet and both tool layouts, clears the
     * stored marker id and the in-memory id and type, and removes the list highlight with
     * NO_POSITION. refreshTitleAndFragments calls it, so viewsById, stateRetainer and the list
     * fragment must already exist.
     */
    override fun onClear() {
        bottomSheet.visibility = View.GONE
        stateRetainer.put("keySelectedMarkerId", "")
        selectedMarkerId = ""
        selectedMarkerType = ""

        for ((_, value) in viewsById!!) {
            value.visibility = View.GONE
        }
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        val incidentFragment = UiUtils.findFragmentByTag(this, IncidentListFragment::class.java.simpleName) as IncidentListFragment
        incidentFragment.getIncidentAdapter().setSelectedPosition(RecyclerView.NO_POSITION)
    }

    /**
     * The order matters. The theme is set before super.onCreate, and viewsById and stateRetainer
     * are ready before setupTabs and loadFragments, whose callbacks use them.
     */
    override fun onCreate(state: Bundle?) {
        // Apply the night mode choice before the activity is created.
        val nightModeIdx = UiUtils.getPreference(App.companion.instance, "trafmonPrefs", "prefNightModeIdx", 0) as Int
        // The stored index selects an entry of dark_theme_values, which is parsed to the Int
        // night-mode value passed to AppCompatDelegate.
        val darkThemes = resources.getStringArray(R.array.dark_theme_values)
        AppCompatDelegate.setDefaultNightMode(darkThemes[nightModeIdx].toInt())
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(state)

        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
        setContentView(R.layout.activity_main)

        viewsById = HashMap()
        viewsById!![R.id.radiusLayout] = findViewById(R.id.radiusLayout)
        viewsById!![R.id.distanceLayout] = findViewById(R.id.distanceLayout)

        // The ImageStateRetainer survives configuration changes. isNewRequest is true only on first creation,
        // when defaults are written instead of read back.
        stateRetainer = ViewModelProvider(this).get(ImageStateRetainer::class.java)
        if (stateRetainer.isNewRequest()) {
            stateRetainer.put("keyAlertFilter", alertFilter)
            stateRetainer.put("keySelectedMarkerId", selectedMarkerId)
            stateRetainer.put("KeySelectedMarkerType", selectedMarkerType)
            if (isTwoPane)
                stateRetainer.put("keyToggleScreen", fullScreen)
            else
                stateRetainer.put("keySelectedTab", 0)
        } else {
            // Each restore falls back to the field's default when the key is missing or null. Only
            // the pane-specific key for the current layout is read.
            alertFilter = stateRetainer.get("keyAlertFilter") as IncidentFilter? ?: AllFilter()
            selectedMarkerId = stateRetainer.get("keySelectedMarkerId") as String? ?: ""
            selectedMarkerType = stateRetainer.get("KeySelectedMarkerType") as String? ?: ""
            if (isTwoPane)
                fullScreen = stateRetainer.get("keyToggleScreen") as Boolean? ?: false
            else
                selectedTab = stateRetainer.get("keySelectedTab") as Int? ?: 0
        }
        MobileAds.initialize(this)
        setupNavigation()

        setupBottomSheet()
        // Two-pane layouts hide the tab strip and skip tab setup, so showTab never runs there.
        if (isTwoPane) {
            findViewById<View>(R.id.tabs).visibility = View.GONE
        }
        else {
            setupTabs()
        }
        loadFragments()

        // Show the last update timestamp as the subtitle.
        val lastUpdated = UiUtils.getPreference(this@MainActivity, "trafmonPrefs", "prefLastUpdated", "") as String
        supportActionBar?.subtitle = lastUpdated
        supportActionBar?.title = if (alertFilter.label != "All") {
            UiUtils.splitCamelCase(alertFilter.label)
        } else {
            getString(R.string.app_name)
        }

        // Ads are requested only once the consent manager reports a status through
        // onConsentStatusChanged.
        adView?.adListener = ConsentAdListener(this, adView)
        consentManager.setCallback(this)
        consentManager.requestStatus()
        interstitialCount = UiUtils.getPreference(applicationContext, "trafmonPrefs", "keyInterstitialCount", defaultInterstitialCount) as Int
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main, menu)
        val toggleScreen = menu?.findItem(R.id.menu_toggle_screen)
        // toggleScreenMode flips from whatever the fresh layout shows, so this single call reaches
        // the hidden-list state only when the list starts out visible.
        if (isTwoPane) {
            if (fullScreen) {
                toggleScreenMode(toggleScreen!!)
            }
        } else {
            toggleScreen?.isVisible = false

            // Map menu items are shown only on the map tab.
            val showMapItems = selectedTab == 1
            for (id in toolbarMenuIds) {
                val menuItem = menu?.findItem(id)
                menuItem?.isVisible = showMapItems
            }
        }
        // The heatmap item is labelled with the mode it would switch to. It reads "Markers" while
        // the stored visualization is heatmap (compared case-insensitively) and "Heatmap" for any
        // other value.
        val menuItem = menu?.findItem(R.id.menu_heatmap)
        val visualization = UiUtils.getPreference(this, "trafmonPrefs", "prefEventVisualization", "Markers") as String
        when (visualization.lowercase(Locale.US)) {
            "heatmap" -> {
                menuItem?.title = "Markers"
                menuItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_menu_marker)
            }
            else -> {
                menuItem?.title = "Heatmap"
                menuItem?.icon = ContextCompat.getDrawable(this, R.drawable.ic_menu_heatmap)
            }
        }

        // The filter action view must be a framework SearchView, matching the listener interface
        // this activity implements. The expand listener keeps filterCollapsed in step and returns
        // true so the item really expands and collapses.
        val filterItem = menu?.findItem(R.id.menu_custom_filter)
        val searchView = filterItem?.actionView as android.widget.SearchView
        searchView.setOnQueryTextListener(this)
        searchView.queryHint = "Filter"
        filterItem!!.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                filterCollapsed = true
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                filterCollapsed = false
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        return when (itemId) {
            R.id.menu_choose_feed -> {
                showFeedDialog()
                return true
            }
            R.id.menu_toggle_screen -> {
                toggleScreenMode(item)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // The ad view's pause, resume and destroy follow the activity's own lifecycle calls.
        adView?.pause()
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val message = "onQueryTextChange $newText"
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, message, duration)
        toast.show()
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        val message = "onQueryTextSubmit $query"
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, message, duration)
        toast.show()
        return true
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onConsentStatusChanged(status: ConsentStatus) {
        // Ads are personalized for every status except NON_PERSONALIZED.
        loadAds(status != ConsentStatus.NON_PERSONALIZED)
    }

    /**
     * The incident is looked up once, when the menu opens, and that same object is passed to
     * onIncidentMenuItem for whichever item is chosen.
     */
    override fun onTextLongPressed(itemId: String, moreCmdView: View) {
        val popup = PopupMenu(this, moreCmdView)
        popup.menuInflater.inflate(R.menu.more_incident_cmd, popup.menu)

        val feedRepository = TrafficFeedRepository.getOrCreate(this)
        val incident = feedRepository.getIncident(itemId)
        popup.setOnMenuItemClickListener { onIncidentMenuItem(incident, it) }
        popup.show()
    }

    /**
     * Maps a chosen label back to its camera through the parallel labels and cameras lists built
     * in buildCameraDialog, so both must keep the same order and length. Action 0 opens the camera
     * image. Any other action moves the map to zoom 16, first selecting the map tab in single-pane
     * layouts. The action and the camera index are both saved as the next dialog's defaults.
     */
    class CameraSelectListener(private val labels: ArrayList<String>, private val cameras: List<TrafficCamera>, private val activity: MainActivity) : SelectListDialog.SelectionListener {

        override fun onItemChosen(choice: String, actionIdx: Int, position: Int) {
            // indexOf returns the first match, so two cameras with the same label and county
            // resolve to the first one.
            val idx = labels.indexOf(choice)
            val camera = cameras[idx]
            val cameraId = camera.cameraID
            UiUtils.putPreference(activity, "trafmonPrefs", "prefCameraActionIdx", actionIdx)
            when (actionIdx) {
                0 -> {
                    val intent = DisplayImageActivity.createIntent(activity, DisplayImageActivity.KEY_CAMERA_ID, cameraId)
                    activity.startActivity(intent)
                }
                else -> {
                    val mapFragment = UiUtils.findFragmentByTag(
                            activity, TrafficMapFragment::class.java.simpleName) as TrafficMapFragment
                    if (!activity.isTwoPane) {
                        val tab = activity.tabLayout.getTabAt(1)
                        tab?.select()
                    }
                    mapFragment.moveCameraTo(camera.latitude, camera.longitude, 16.0f, true)
                }
            }
            UiUtils.putPreference(activity, "trafmonPrefs", "prefCameraIdx", idx)
        }
    }

    /**
     * Required by the callback passed to MapsInitializer.initialize; the renderer argument is not
     * used.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
    }
}
