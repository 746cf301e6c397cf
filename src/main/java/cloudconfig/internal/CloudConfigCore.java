package cloudconfig.internal;

import annotations.NonNull;
import annotations.Nullable2;

/**
 * Adds a debug flag and a class-keyed component registry.
 */
public interface CloudConfigCore extends UnexpectedExceptionHandler, CustomEventRecorder {

    void onConfigItemChecked(int type, @NonNull String configId, int version);

    boolean debuggable();

    <T> void regComponent(@NonNull Class<T> clazz, T component);

    @Nullable2 <T> T getComponent(@NonNull Class<T> clazz);
}
