/*
 * Narrows by tag through chainable where calls, clears, and reads lists by key.
 */
package cache;

import java.util.List;

import androidx.annotation.NonNull;

public interface Filter<T> {
    @NonNull Filter<T> where(@NonNull String tag);

    void clear();

    @NonNull List<T> get(@NonNull String key);
}
