package cache;

import java.util.List;

import mp.d_2;

/**
 * where returns the filter, so a tag can be chained before get.
 */
public interface Filter<T> {
    @d_2 Filter<T> where(@d_2 String tag);

    void clear();

    @d_2 List<T> get(@d_2 String key);
}
