package cloudconfig.internal;

import annotations.NonNull;
import annotations.Nullable2;

/**
 * Type-keyed registry; getService may return null, so check before use.
 */
public interface ServiceRegistry {
    <T> boolean containService(@NonNull Class<T> type);

    <T> void registerService(@NonNull Class<T> type, T service);

    @Nullable2
    <T> T getService(@NonNull Class<T> type);
}
