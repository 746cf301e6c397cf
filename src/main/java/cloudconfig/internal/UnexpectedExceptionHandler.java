/*
 * Handles an unexpected Throwable together with a non-null message describing it.
 */
package cloudconfig.internal;

import androidx.annotation.NonNull;

public interface UnexpectedExceptionHandler {

    void onUnexpectedException(@NonNull String message, @NonNull Throwable throwable);
}
