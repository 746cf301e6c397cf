/*
 * Appends text to a message builder and writes the whole message as a tagged debug log, directly
 * or through log.
 */
package com.heytap.mcs.addition.deepthinker;

import app.log.McsLog;

public final class StringLogAppender {
    public static void appendAndLog(StringBuilder builder, String content, String tag) {
        builder.append(content);
        McsLog.debugTagged(tag, builder.toString());
    }

    public static void log(StringBuilder builder, String content, String tag) {
        appendAndLog(builder, content, tag);
    }
}
