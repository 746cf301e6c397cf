package com.heytap.mcs;

import android.content.Context;

import com.heytap.mcs.statistics.storage.PreferenceHandler;

/**
 * The crash strategy: uncaught crashes are counted in a window of one day from the first one, and
 * while a window holds more than MAX_CRASH_COUNT of them MCS stays disabled.
 */
public class CrashGuard implements Thread.UncaughtExceptionHandler {
    public static final int MAX_CRASH_COUNT = 20;
    public static final long WINDOW = 24L * 60 * 60 * 1000;

    private final Context context;
    private Thread.UncaughtExceptionHandler previous;

    public CrashGuard(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isEnabled(Context context) {
        return System.currentTimeMillis() >= PreferenceHandler.getCrashTime(context) + WINDOW
                || PreferenceHandler.getCrashCount(context) <= MAX_CRASH_COUNT;
    }

    public void install() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        long now = System.currentTimeMillis();
        if (now < PreferenceHandler.getCrashTime(context) + WINDOW) {
            PreferenceHandler.setCrashCount(context, PreferenceHandler.getCrashCount(context) + 1);
        } else {
            PreferenceHandler.setCrashCount(context, 1);
            PreferenceHandler.setCrashTime(context, now);
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
