/*
 * Event callback; accepts defaults to true, so every offered event is claimed.
 */
package app.event2;

public interface Listener<T> {

    void onEvent(T event);

    default boolean accepts(T event) {
        return true;
    }
}
