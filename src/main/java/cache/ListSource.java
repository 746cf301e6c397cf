package cache;

import java.util.List;

import mp.d_2;

/**
 * fetch hands items to a callback, while get returns the list directly.
 */
public interface ListSource<T> {
    void fetch(@d_2 ItemsCallback<T> callback);

    void refresh();

    @d_2
    List<T> get();
}
