/*
 * Writes the label followed directly by true or false, with no separator, through
 * McsLog.debugTagged with promptName as the first argument.
 */
package app.notification;

import app.log.McsLog;

public final class LogHelper {
    public static void logFlag(String label, boolean flag, String promptName) {
        StringBuilder builder = new StringBuilder();
        builder.append(label);
        builder.append(flag);
        McsLog.debugTagged(promptName, builder.toString());
    }
}
