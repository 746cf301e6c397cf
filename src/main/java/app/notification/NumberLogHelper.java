/*
 * Logs the label with the integer appended directly, so 'count=' and 3 give 'count=3'.
 */
package app.notification;

import app.log.McsLog;

public final class NumberLogHelper {
    public static void logInt(String label, int value) {
        StringBuilder builder = new StringBuilder();
        builder.append(label);
        builder.append(value);
        McsLog.debug(builder.toString());
    }
}
