/*
 * Declares a lookup that returns a nullable instance for a requested Class.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ServiceResolver {
    @Nullable
    <T> T resolve(@NonNull Class<? extends T> clazz);
}
