package app.download.callback;

import compat.annotations.Nullable2;

/**
 * Callback for a single result, which may be null.
 */
public interface Callback2<T> {
    void onResult(@Nullable2 T resultData);
}
