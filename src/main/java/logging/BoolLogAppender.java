package logging;

import app.log.McsLog;

public final class BoolLogAppender {
    /**
     * Mutates the caller's builder: the flag is appended, then the whole accumulated text is
     * logged.
     */
    public static void appendAndLog(StringBuilder builder, boolean flag, String tag) {
        builder.append(flag);
        McsLog.debugTagged(tag, builder.toString());
    }

    public static void log(StringBuilder builder, boolean flag, String tag) {
        appendAndLog(builder, flag, tag);
    }
}
