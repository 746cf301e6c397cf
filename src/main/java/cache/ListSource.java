/*
 * Source of a list of T, read directly or handed to a callback, with refresh.
 */
package cache;

import java.util.List;

import androidx.annotation.NonNull;

public interface ListSource<T> {
    void fetch(@NonNull ItemsCallback<T> callback);

    void refresh();

    @NonNull
    List<T> get();
}
