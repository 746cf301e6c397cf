package cache;

import java.util.List;

import mp.d_2;

/**
 * The wildcard lets a source holding any subtype of T deliver to this callback.
 */
public interface ItemsCallback<T> {
    void onItems(@d_2 List<? extends T> items);
}
