/*
 * Lists every incident from TrafficFeedRepository, with no filter, in a vertical RecyclerView
 * through IncidentAdapter. The host activity must implement Callbacks; onAttach stores it,
 * onCreateView passes the stored value to the adapter, and onDetach sets the field back to a no-op
 * object.
 */
package com.mivalix.trafmon.singapore.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.map.IncidentAdapter
import app.traffic.TrafficFeedRepository
import com.mivalix.trafmon.singapore.R
import com.mivalix.trafmon.singapore.model.webdata.Incident

/**
 * A simple [Fragment] subclass.
 */
class SimpleListFragment : Fragment() {
    /**
     * Starts as the no-op object so nothing is called before a host is attached.
     */
    private var callbacks: Callbacks = noOpCallbacks

    interface Callbacks {
        fun onItemSelected(position: Int)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement Callbacks fails here at attach time.
        if (context is Callbacks) {
            callbacks = context
        } else {
            throw RuntimeException("$context must implement Callbacks")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_simple_list, container, false)
        // The list is filled only when the layout's root is itself a RecyclerView; otherwise the
        // root is returned with no adapter.
        if (rootView is RecyclerView) {
            val recyclerView : RecyclerView = rootView
            val context = recyclerView.context
            recyclerView.layoutManager = LinearLayoutManager(context)
            val feedRepository = TrafficFeedRepository.getOrCreate(context)
            // Throws if the repository returns a list that is not an ArrayList.
            val incidents = feedRepository.getIncidents() as ArrayList<Incident>
            // The adapter keeps the callbacks object held at this moment, so the reset in onDetach
            // does not change what the adapter calls.
            recyclerView.adapter = IncidentAdapter(
                    incidents,
                    callbacks
            )
        }
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        // Later reads of the callbacks field get the no-op object instead of the departed host.
        callbacks = noOpCallbacks
    }

    companion object {
        // No-Op callbacks for the callback interface
        private val noOpCallbacks = object : Callbacks {
            // Ignores the selection so calls with no host attached have no effect.
            override fun onItemSelected(position: Int) {
                // no-op
            }
        }
    }
}
