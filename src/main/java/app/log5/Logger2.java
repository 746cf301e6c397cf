package app.log5;

import android.util.Log;

/**
 * The store SDK's log switch and lines. Nothing is logged until setLogEnabled(true); b holds the
 * switch, a/b(tag, msg) and c(e) are the short forms of the debug, error and exception lines.
 */
public final class Logger2 {

    public static volatile boolean b = false;

    private Logger2() {
    }

    public static void setLogEnabled(boolean enabled) {
        b = enabled;
    }

    public static boolean f() {
        return b;
    }

    public static boolean isEnabled() {
        return b;
    }

    public static boolean isLoggable() {
        return b;
    }

    public static boolean isDebugEnabled() {
        return b;
    }

    public static void a(String tag, String msg) {
        debug(tag, msg);
    }

    public static void b(String tag, String msg) {
        if (b) {
            Log.e(tag, msg);
        }
    }

    public static void c(Throwable e) {
        error(e);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (b) {
            Log.d(tag, msg);
        }
    }

    public static void error(Throwable e) {
        if (b) {
            Log.e("oaps_sdk", "error", e);
        }
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void logException(Throwable e) {
        error(e);
    }
}
