package app.log2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Log printer.
 */
public interface LogPrinter {

    /**
     * verbose
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean v(@NonNull String tag, @NonNull String msg, @Nullable Throwable throwable);

    /**
     * debug
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean d(@NonNull String tag, @NonNull String msg, @Nullable Throwable throwable);

    /**
     * info
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean i(@NonNull String tag, @NonNull String msg, @Nullable Throwable throwable);

    /**
     * warn
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean w(@NonNull String tag, @NonNull String msg, @Nullable Throwable throwable);

    /**
     * error
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean e(@NonNull String tag, @NonNull String msg, @Nullable Throwable throwable);
}
