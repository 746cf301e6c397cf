/*
 * Callback for an event on a view, carrying a key and optional data.
 */
package app.download.callback;

import android.view.View;

import androidx.annotation.Nullable;

public interface ViewItemCallback<V extends View, K, T> {
  void onEvent(V view, K key, @Nullable T data);
}
