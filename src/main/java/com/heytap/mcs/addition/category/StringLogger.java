/*
 * Appends one last segment to a builder and writes the whole text as a tagged debug log.
 */
package com.heytap.mcs.addition.category;

import app.log.McsLog;

public final class StringLogger {

    public static void appendAndLog(StringBuilder builder, String segment, String tag) {
        builder.append(segment);
        McsLog.debugLogTagged(tag, builder.toString());
    }
}
