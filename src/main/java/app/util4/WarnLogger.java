package app.util4;

import android.util.Log;

/**
 * Appends the throwable's message to sb, so any prefix must already be in sb. A null message
 * appends the text null.
 */
public final class WarnLogger {
    public static void logWarning(Throwable throwable, StringBuilder sb, String tag) {
        sb.append(throwable.getMessage());
        Log.w(tag, sb.toString());
    }
}
