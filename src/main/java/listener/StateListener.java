/*
 * Callback for integer state changes, with three state constants.
 */
package listener;

public interface StateListener {
    int STATE_NONE = 0;
    int STATE_PENDING = 1;
    int STATE_DONE = 2;

    void onStateChanged(int newState);
}
