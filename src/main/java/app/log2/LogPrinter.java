package app.log2;

import annotation.NonNull;
import annotation.Nullable2;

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
    boolean v(@NonNull String tag, @NonNull String msg, @Nullable2 Throwable throwable);

    /**
     * debug
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean d(@NonNull String tag, @NonNull String msg, @Nullable2 Throwable throwable);

    /**
     * info
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean i(@NonNull String tag, @NonNull String msg, @Nullable2 Throwable throwable);

    /**
     * warn
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean w(@NonNull String tag, @NonNull String msg, @Nullable2 Throwable throwable);

    /**
     * error
     *
     * @param tag       tag
     * @param msg       message
     * @param throwable exception
     */
    boolean e(@NonNull String tag, @NonNull String msg, @Nullable2 Throwable throwable);
}
