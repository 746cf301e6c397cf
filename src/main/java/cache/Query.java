/*
 * List source built by chaining tag and filter calls, where filter takes an action and a predicate
 * over the item list, and finished by commit.
 */
package cache;

import java.util.List;

import kotlin.Unit;

import androidx.annotation.NonNull;

public interface Query<T> extends ListSource<T> {
    @NonNull Query<T> tag(@NonNull String tag);

    @NonNull Query<T> filter(@NonNull kotlin.jvm.functions.Function0<Unit> value, @NonNull kotlin.jvm.functions.Function1<? super List<? extends T>, Boolean> expression);

    void commit();
}
