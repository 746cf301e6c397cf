/*
 * Supplies a value of type T together with the fence type string it belongs to.
 */
package app.fence;

import androidx.annotation.NonNull;

public interface FenceProvider<T> {

    @NonNull
    String getFenceType();

    T get();
}
