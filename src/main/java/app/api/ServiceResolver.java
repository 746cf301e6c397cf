package app.api;

import nullness.NonNull;
import nullness.Nullable;

public interface ServiceResolver {
    /**
     * Returns null when nothing resolves; the result is typed as T.
     */
    @Nullable
    <T> T resolve(@NonNull Class<? extends T> clazz);
}
