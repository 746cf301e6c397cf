/*
 * Generic one-method callback that delivers a result which may be null.
 */
package app.download.callback;

import androidx.annotation.Nullable;

public interface Callback2<T> {
    void onResult(@Nullable T resultData);
}
