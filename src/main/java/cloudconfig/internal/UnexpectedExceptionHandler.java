package cloudconfig.internal;

import annotations.NonNull;

/**
 * Receives a throwable together with a non-null message describing where it arose.
 */
public interface UnexpectedExceptionHandler {

    void onUnexpectedException(@NonNull String message, @NonNull Throwable throwable);
}
