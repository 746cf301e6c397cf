/*
 * Add, remove and change callbacks for a ListenerEvent, each doing nothing unless overridden.
 */
package app.listener;

public interface ListenerCallbacks {
    default void onAdded(ListenerEvent listener) {}
    default void onRemoved(ListenerEvent listener) {}
    default void onChanged(ListenerEvent listener) {}
}
