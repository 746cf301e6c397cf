package cache;

import java.util.List;

import kotlin.Unit;

import mp.d_2;

/**
 * tag and filter return the query itself, so calls chain before commit.
 */
public interface Query<T> extends ListSource<T> {
    @d_2 Query<T> tag(@d_2 String tag);

    @d_2 Query<T> filter(@d_2 so.a_2<Unit> value, @d_2 so.l_2<? super List<? extends T>, Boolean> expression);

    void commit();
}
