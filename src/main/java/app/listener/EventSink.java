/*
 * Single-method callback that receives a ListenerEvent to dispatch to its implementer.
 */
package app.listener;

public interface EventSink {
    void dispatch(ListenerEvent listener);
}
