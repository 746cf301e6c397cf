package com.heytap.mcs.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors of the MCS core. Startup and service creation share one serial thread, so
 * service setup never overtakes the application's own startup; other work runs on the fixed pool.
 */
public class TaskExecutor {
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        ThreadUtils.executeFixed(task);
    }

    public static void executeOnStartup(Runnable task) {
        SERIAL.execute(task);
    }

    public static void executeOnCreate(Runnable task) {
        SERIAL.execute(task);
    }
}
