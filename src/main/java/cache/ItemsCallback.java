/*
 * Callback that receives a non-null list of T or subtypes of T.
 */
package cache;

import java.util.List;

import androidx.annotation.NonNull;

public interface ItemsCallback<T> {
    void onItems(@NonNull List<? extends T> items);
}
