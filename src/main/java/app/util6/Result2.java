/*
 * Pairs an optional value with an ErrorMessage, which the constructor requires to be non-null, and
 * forwards the error's accessors.
 */
package app.util6;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Result2<T> {

    @NonNull
    public ErrorMessage error;
    @Nullable
    public T value;

    public Result2(@Nullable T value, @NonNull ErrorMessage error) {
        this.value = value;
        this.error = error;
    }

    public Throwable getCause() {
        return error.getCause();
    }

    public String getErrorMessage() {
        return error.getMessage();
    }


    /**
     * Renders only the error, via buildMessage; the value is not included.
     */
    @Override
    public String toString() {
        return error.buildMessage();
    }
}
