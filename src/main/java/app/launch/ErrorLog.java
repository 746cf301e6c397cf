/*
 * Logs a prefix followed by the exception's string form as an error line.
 */
package app.launch;

import app.log.McsLog;

public final class ErrorLog {
    public static void logError(String prefix, Exception exc) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(exc);
        McsLog.errorWithLineTag(sb.toString());
    }
}
