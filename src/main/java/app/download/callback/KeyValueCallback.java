/*
 * Receives one entry: a non-null key with a value that may be null.
 */
package app.download.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface KeyValueCallback<K, V> {
  void onEntry(@NonNull K k, @Nullable V v);
}
