/*
 * Maps string keys to lists of T; keys() may return null, while get promises a non-null list.
 */
package cache;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface KeyValueStore<T> {
    @Nullable List<String> keys();

    void put(@NonNull String key, @NonNull List<? extends T> value);

    boolean contains(@NonNull String key);

    void clear();

    @NonNull List<T> get(@NonNull String key);

    void remove(@NonNull String key);

    int size();
}
