/*
 * Subscribing registers a function over lists of T and returns a ListSource<T>.
 */
package cache;

import java.util.List;

import kotlin.Unit;

import androidx.annotation.NonNull;

public interface Observable2<T> {
    @NonNull ListSource<T> subscribe(@NonNull kotlin.jvm.functions.Function1<? super List<? extends T>, Unit> value);
}
