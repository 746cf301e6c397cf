/*
 * Callback that takes one value of type T through receive.
 */
package app.callback;

public interface ValueReceiver<T> {
  void receive(T value);
}
