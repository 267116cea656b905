/*
 * Fans out map idle events. This object is registered as the map's only camera idle listener, and
 * the other listeners are added to it here. onCameraIdle then calls each added listener in turn,
 * and null or repeated additions are ignored.
 */
package ui;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GoogleMap keeps a single camera idle listener. This one is set on the map and hands each idle
 * event to every listener added here, in the order they were added.
 */
public final class CompositeCameraIdleListener implements GoogleMap.OnCameraIdleListener {

    /**
     * Copy-on-write, so a listener added while an event is being handed out does not break the
     * loop; it gets the next event.
     */
    private final List<GoogleMap.OnCameraIdleListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds a listener. Adding one that is already here does nothing, so it is not called twice.
     */
    public void addListener(GoogleMap.OnCameraIdleListener listener) {
        // contains uses equals, so two equal listeners count as the same one.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Same as addListener.
     */
    public void add(GoogleMap.OnCameraIdleListener listener) {
        addListener(listener);
    }

    @Override
    public void onCameraIdle() {
        // A listener that throws ends the loop, and the listeners after it miss this event.
        for (GoogleMap.OnCameraIdleListener listener : listeners) {
            listener.onCameraIdle();
        }
    }
}
