/*
 * Core callbacks combining exception handling with custom event recording, plus a debuggable flag,
 * config-item check notices and a component registry keyed by class.
 */
package cloudconfig.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CloudConfigCore extends UnexpectedExceptionHandler, CustomEventRecorder {

    void onConfigItemChecked(int type, @NonNull String configId, int version);

    boolean debuggable();

    <T> void regComponent(@NonNull Class<T> clazz, T component);

    @Nullable <T> T getComponent(@NonNull Class<T> clazz);
}
