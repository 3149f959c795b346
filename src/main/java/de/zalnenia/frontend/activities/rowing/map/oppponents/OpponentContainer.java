/*
 * Keeps the session's opponents by ergo id in a concurrent map. Beside it sits a synchronized list
 * of ids whose map markers have not been created yet. put queues the id, hasNewElements hands out
 * a snapshot of the queue, and markInitialized drops an id once its marker exists. remove drops
 * the id from both and tells the listener.
 */
package de.zalnenia.frontend.activities.rowing.map.oppponents;

import de.zalnenia.frontend.activities.rowing.map.markers.NavMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class OpponentContainer extends ConcurrentHashMap<String, MapOpponentV2> {

    private final List<String> newElements;
    private NavMarker.MarkerInitialiationListener listener;

    public OpponentContainer(long no) {
        super((int) no);
        newElements = Collections.synchronizedList(new ArrayList<>((int) no));
    }

    @Override
    public MapOpponentV2 put(String key, MapOpponentV2 value) {
        Timber.i("ergo %s joined session", key);

        if (value != null) {
            // Putting an existing key again queues its id a second time, and each remove or
            // markInitialized drops only one occurrence.
            newElements.add(key);
        }
        return super.put(key, value);
    }

    @Override
    public MapOpponentV2 remove(Object key) {
        if (key != null) {
            newElements.remove(key);
        }
        Timber.i("ergo %s is leaving the session", key == null ? "null value" : key);
        MapOpponentV2 value = super.remove(key);

        // The listener hears only about keys that were actually mapped.
        if (listener != null && value != null) {
            listener.onRemoved((String) key);
        }
        return value;
    }

    /**
     * Checks whether new elements were added to the container (new markers need to be created for the map)
     *
     * @return The keys of the not yet initialized elements, or null if there are none
     */
    public String[] hasNewElements() {
        // Holds the list lock across isEmpty, size and toArray, so the snapshot cannot change
        // between these calls.
        synchronized (newElements) {
            if (newElements.isEmpty()) {
                return null;
            } else {
                final String[] result = new String[newElements.size()];
                return newElements.toArray(result);
            }
        }
    }

    public void markInitialized(String key) {
        Timber.i("Oppy initialized (%s)", key);
        newElements.remove(key);
    }

    public void setListener(NavMarker.MarkerInitialiationListener listener) {
        this.listener = listener;
    }
}
