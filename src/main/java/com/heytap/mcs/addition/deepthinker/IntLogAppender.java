/*
 * Appends an int to a message builder and writes the whole message as a tagged debug log; log and
 * appendLog forward unchanged to appendAndLog.
 */
package com.heytap.mcs.addition.deepthinker;

import app.log.McsLog;

public final class IntLogAppender {
    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        builder.append(value);
        McsLog.debugTagged(tag, builder.toString());
    }

    public static void log(StringBuilder builder, int value, String tag) {
        appendAndLog(builder, value, tag);
    }

    public static void appendLog(StringBuilder builder, int value, String tag) {
        appendAndLog(builder, value, tag);
    }
}
