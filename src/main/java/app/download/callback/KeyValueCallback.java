package app.download.callback;

import compat.annotations.NonNull;
import compat.annotations.Nullable2;

/**
 * Receives one pair whose key is non-null and whose value may be null.
 */
public interface KeyValueCallback<K, V> {
  void onEntry(@NonNull K k, @Nullable2 V v);
}
