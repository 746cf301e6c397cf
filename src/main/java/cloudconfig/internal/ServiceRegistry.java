/*
 * Service registry keyed by class: check for, register and look up a service, where a lookup may
 * return null.
 */
package cloudconfig.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ServiceRegistry {
    <T> boolean containService(@NonNull Class<T> type);

    <T> void registerService(@NonNull Class<T> type, T service);

    @Nullable
    <T> T getService(@NonNull Class<T> type);
}
