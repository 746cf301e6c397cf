/*
 * List source that can be narrowed by tag or by a boolean-returning condition, with both calls
 * chainable, and cleared.
 */
package cache;

import androidx.annotation.NonNull;

public interface MutableSource<T> extends ListSource<T> {
    @NonNull MutableSource<T> tagged(@NonNull String tag);

    @NonNull MutableSource<T> filterBy(@NonNull kotlin.jvm.functions.Function0<Boolean> value);

    void clear();
}
