/*
 * Declares Class-keyed service lookup, registration and presence checks; lookup may return null.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ServiceRegistry {
    @Nullable
    <T> T getService(@NonNull Class<T> clazz);

    <T> void registerService(@NonNull Class<T> clazz, T defaultImpl);

    <T> boolean containService(@NonNull Class<T> clazz);
}
