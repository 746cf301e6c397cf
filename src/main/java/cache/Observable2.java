package cache;

import java.util.List;

import kotlin.Unit;

import mp.d_2;

/**
 * subscribe hands back a ListSource tied to the function passed in.
 */
public interface Observable2<T> {
    @d_2 ListSource<T> subscribe(@d_2 so.l_2<? super List<? extends T>, Unit> value);
}
