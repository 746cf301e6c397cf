/*
 * Holds a debugEnabled flag and writes debug lines tagged with the fixed prefix plus the caller's
 * tag; debug itself ignores the flag.
 */
package app.log;

import android.util.Log;

public class NotificationLog {
    public static volatile boolean debugEnabled;
    public static final String tagPrefix = "[Notification-TAG]";

    public NotificationLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d("[Notification-TAG]" + tag, msg);
    }

    public static void setDebugEnabled(boolean state) {
        debugEnabled = state;
    }
}
