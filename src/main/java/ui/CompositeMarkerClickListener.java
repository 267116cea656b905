/*
 * Shares the map's single marker click slot. This object is registered on the map, the other
 * listeners are added here, and onMarkerClick asks them in order until one consumes the click.
 * Null and repeated additions are ignored.
 */
package ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GoogleMap keeps a single marker click listener. This one is set on the map and offers each click
 * to the listeners added here, in the order they were added, until one consumes it.
 */
public final class CompositeMarkerClickListener implements GoogleMap.OnMarkerClickListener {

    /**
     * Copy-on-write, so a listener added during a click does not break the loop.
     */
    private final List<GoogleMap.OnMarkerClickListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds a listener. Adding one that is already here does nothing, so it is not asked twice.
     */
    public void addListener(GoogleMap.OnMarkerClickListener listener) {
        // contains uses equals, so two equal listeners count as the same one.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Same as addListener.
     */
    public void add(GoogleMap.OnMarkerClickListener listener) {
        addListener(listener);
    }

    /**
     * Returns true as soon as a listener returns true; the later listeners are then not asked.
     * False when no listener consumed the click, so the map's default behaviour runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The loop runs over a snapshot, so a listener added during this click is first asked on
        // the next one.
        for (GoogleMap.OnMarkerClickListener listener : listeners) {
            // For example, with A, B and C added and B returning true, only A and B are asked, and
            // the map's default handling for the marker does not run.
            if (listener.onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }
}
