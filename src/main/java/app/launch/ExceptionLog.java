/*
 * Appends an exception's message to the caller's builder, which it mutates, and logs the result as
 * an error.
 */
package app.launch;

import app.log.McsLog;

public final class ExceptionLog {
    public static void logException(Exception exc, StringBuilder sb) {
        sb.append(exc.getMessage());
        McsLog.errorWithLineTag(sb.toString());
    }
}
