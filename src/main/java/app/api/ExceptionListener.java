/*
 * Declares one callback that receives a string and the Throwable of an unexpected exception.
 */
package app.api;

import androidx.annotation.NonNull;

public interface ExceptionListener {
    void onUnexpectedException(@NonNull String string, @NonNull Throwable throwable);
}
