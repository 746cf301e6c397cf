package cache;

import java.util.List;

import mp.d_2;
import mp.e_2;

/**
 * Lists are stored per string key; put takes a list of any subtype of T.
 */
public interface KeyValueStore<T> {
    @e_2 List<String> keys();

    void put(@d_2 String key, @d_2 List<? extends T> value);

    boolean contains(@d_2 String key);

    void clear();

    @d_2 List<T> get(@d_2 String key);

    void remove(@d_2 String key);

    int size();
}
