/*
 * Static helpers over android.util.Log, with several aliases for each level. Each overload takes a
 * caller's tag or falls back to the fixed tag MCS. Each one passes the message through
 * String.valueOf, so a null message prints as the word null. A volatile flag set by setDebug is
 * read by the debug and verbose paths, so a change on one thread is seen by logging calls on the
 * others.
 */
package com.heytap.mcs.log;

import android.util.Log;

/**
 * Log front of the statistics and connection code over android.util.Log. Debug and verbose lines
 * are written only while debug output is switched on; info, warning and error lines always are.
 */
public class Logger {
    private static final String TAG = "MCS";
    /**
     * Starts false, so debug and verbose output stay silent until setDebug(true) is called.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * isDebug, isDebugEnabled and isDebuggable all return this same flag.
     */
    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isDebuggable() {
        return debug;
    }

    public static void v(String tag, String msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        // debug, log and trace all route through d, so they obey the debug flag.
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // Uses the throwable's toString as the message and also passes the throwable, so its stack
        // trace is logged.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
