package com.heytap.mcs.utils;

import android.app.Application;

import com.heytap.mcs.log.Logger;

/**
 * Writes an uncaught exception to the log and the debug record, then hands it to the handler that
 * was installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void install(Application application) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.logException(e);
        DebugLog.record("client", "The app has exception..." + e);
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
