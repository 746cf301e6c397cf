package cache;

import mp.d_2;

/**
 * tagged and filterBy return the source, so calls chain before clear or fetch.
 */
public interface MutableSource<T> extends ListSource<T> {
    @d_2 MutableSource<T> tagged(@d_2 String tag);

    @d_2 MutableSource<T> filterBy(@d_2 so.a_2<Boolean> value);

    void clear();
}
