/*
 * Appends a boolean's text to a message and writes it as one debug line.
 */
package app.launch;

import app.log.McsLog;

public final class DebugLog {
    public static void logFlag(String message, boolean flag) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(flag);
        McsLog.debug(sb.toString());
    }
}
