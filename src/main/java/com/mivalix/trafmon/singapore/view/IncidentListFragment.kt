/*
 * Shows traffic incidents from TrafficFeedRepository in a RecyclerView, narrowed by a filter that
 * UiUtils builds from a name, and shows an image when nothing matches. newInstance puts the filter
 * name in the arguments, onCreate reads it back, onCreateView loads and binds the list, and
 * applyFilter later swaps the adapter's list for a newly filtered one. The host activity must
 * implement Callbacks: onAttach stores it, onDetach swaps in no-op callbacks, and both a swipe and
 * an empty repository at view creation ask the host to refresh. The adapter's item listener is the
 * activity itself, set apart from that stored field.
 */
package com.mivalix.trafmon.singapore.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.image.UiUtils
import app.map.IncidentListAdapter
import app.traffic.TrafficFeedRepository
import com.mivalix.trafmon.singapore.R
import com.mivalix.trafmon.singapore.model.webdata.Incident

/**
 * A fragment representing a list of Items.
 */
class IncidentListFragment : Fragment() {
    private var columnCount = 1
    private var recyclerView: RecyclerView? = null
    /**
     * Starts as the no-op object, so calls made before onAttach or after onDetach do nothing.
     */
    private var callbacks: Callbacks = noOpCallbacks
    /**
     * Assigned only when the inflated root is a SwipeRefreshLayout; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private var noRecordsImageView: ImageView? = null
    /**
     * Holds the last filter name used, set from the arguments in onCreate and again by
     * applyFilter.
     */
    private var filterName: String = ""

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    interface Callbacks {
        fun onTextSelected(textId: String, sender: View)

        fun onRefreshRequested(sender: SwipeRefreshLayout)

        fun onTextLongPressed(textId: String, sender: View)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Callbacks fails here at attach time rather than on the
        // first callback.
        if (context is Callbacks) {
            callbacks = context
        } else {
            throw RuntimeException("$context must implement $TAG Callbacks")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only when arguments were set; orEmpty turns a missing filter_name key into an empty
        // string instead of null.
        arguments?.let {
            columnCount = requireArguments().getInt(columnCountArg)
            filterName = requireArguments().getString(filterNameArg).orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_incident_list, container, false)
        if (rootView is SwipeRefreshLayout) {
            mSwipeRefreshLayout = rootView
            bindRefreshListener(rootView)
        }

        recyclerView = rootView?.findViewById(R.id.incidentList)
        noRecordsImageView = rootView?.findViewById(R.id.noRecordsImageView)
        val feedRepository = TrafficFeedRepository.getOrCreate(requireActivity())
        val incidents: ArrayList<Incident> = loadIncidents(filterName)
        // INVISIBLE hides the image but keeps its space in the layout.
        noRecordsImageView?.visibility = if (incidents.isNotEmpty()) View.INVISIBLE else View.VISIBLE
        val adapter = IncidentListAdapter(incidents).also {
            it.setListener(activity as Callbacks)
        }

        // Throws if the layout has no view with id incidentList.
        recyclerView!!.adapter = adapter

        // With no incidents loaded yet, the host is asked to fetch at once; the cast throws if the
        // root is not a SwipeRefreshLayout.
        if (feedRepository.getIncidentCount() == 0) {
            callbacks.onRefreshRequested(rootView as SwipeRefreshLayout)
        }

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = noOpCallbacks
    }

    /**
     * When createFilterByName returns null, the full repository list comes back unfiltered; the
     * cast throws if the repository returns a list that is not an ArrayList.
     */
    private fun loadIncidents(filterName: String): ArrayList<Incident> {
        val filter = UiUtils.instance.createFilterByName(filterName)
        val list = (TrafficFeedRepository.getOrCreate(requireActivity()).getIncidents() as ArrayList<Incident>)
        return filter?.filter(list) ?: list
    }

    /**
     * Throws if called before the view and its adapter exist.
     */
    fun getIncidentAdapter() = (recyclerView?.adapter as IncidentListAdapter)

    /**
     * Bind the listener responsible for swipe to refresh action
     */
    private fun bindRefreshListener(layout: SwipeRefreshLayout) {
        // The layout and this fragment go to the companion's onSwipeRefresh, which reads the
        // fragment's current callbacks.
        layout.setOnRefreshListener({ onSwipeRefresh(layout, this) })
    }

    fun scrollToPosition(position: Int) {
        recyclerView?.scrollToPosition(position)
    }

    /**
     * Needs the view to exist, since the adapter cast throws when recyclerView or its adapter is
     * null.
     */
    fun applyFilter(filterName: String) {
        this.filterName = filterName
        val incidents = loadIncidents(filterName)
        val adapter = recyclerView?.adapter as IncidentListAdapter
        adapter.setIncidents(incidents)
        noRecordsImageView?.visibility = if (incidents.isNotEmpty()) View.INVISIBLE else View.VISIBLE
    }

    companion object {
        private val TAG = IncidentListFragment::class.java.simpleName

        // Name of the arguments in the fragment bundles
        private const val columnCountArg = "column_count"
        private const val filterNameArg = "filter_name"

        // No-Op callbacks for the callback interface
        private val noOpCallbacks = object : Callbacks {
            override fun onTextSelected(textId: String, sender: View) = Unit
            override fun onRefreshRequested(sender: SwipeRefreshLayout) = Unit
            override fun onTextLongPressed(textId: String, sender: View) = Unit
        }

        /**
         * The lock is the companion object, so concurrent calls run one at a time.
         */
        @Synchronized
        fun newInstance(filterName: String): IncidentListFragment {
            val args = Bundle().apply { putString(filterNameArg, filterName) }

            // A new fragment for every call, so each filter keeps its own.
            val instance = IncidentListFragment()
            return instance.apply {
                arguments = args
            }
        }

        private fun onSwipeRefresh(sender: SwipeRefreshLayout, fragment: IncidentListFragment) {
            // The spinner is stopped before the host is called; the host gets the layout and can
            // turn it on again.
            sender.isRefreshing = false
            // Going through fragment.callbacks means a detached fragment reaches only the no-op
            // object.
            fragment.callbacks.onRefreshRequested(sender)
        }
    }
}
