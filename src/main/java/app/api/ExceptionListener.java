package app.api;

import androidx.annotation.NonNull;

public interface ExceptionListener {
    /**
     * Both the message and the throwable are always non-null.
     */
    void onUnexpectedException(@NonNull String message, @NonNull Throwable throwable);
}
