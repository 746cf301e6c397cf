/*
 * Sends each event to the first registered listener whose accepts check passes, then stops, so
 * listener order decides which one handles it. Listeners sit in a copy-on-write list, so adding or
 * removing them during dispatch does not disturb a loop already running.
 */
package app.event2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher<T> {

    public final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public void dispatch(T event) {
        for (Listener<T> listener : listeners) {
            if (listener.accepts(event)) {
                listener.onEvent(event);
                break;
            }
        }
    }

    public final boolean hasListener(Listener<T> listener) {
        return listeners.contains(listener);
    }

    public void addListener(Listener<T> listener) {
        // Duplicates are detected by equals, so adding the same listener twice leaves only one
        // entry.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }
}
