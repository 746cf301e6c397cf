package com.heytap.nearx.tangramconfig.observable;

import com.heytap.nearx.tangramconfig.util.LogUtils;
import com.heytap.nearx.tangramconfig.util.SystemLogUtils;

/**
 * A task with a formatted name. Threads of the CC-Scheduler or CC-SDK pools
 * take this name while running it, and the run duration is logged.
 */
public abstract class NamedRunnable implements Runnable {
    private static final String TAG = "CloudConfig";
    /**
     * The runnable name.
     */
    protected final String name;

    public NamedRunnable(String format, Object... objects) {
        // Formatted once at construction, so a bad format throws here, not in run.
        this.name = String.format(format, objects);
    }

    @Override
    public final void run() {
        long localNanoTime = System.nanoTime();
        String threadName = Thread.currentThread().getName();
        String oldName = threadName;
        if (null != threadName) {
            // Only CC-Scheduler or CC-SDK threads are renamed, and the name is restored
            // afterwards.
            if (threadName.contains("CC-Scheduler") || threadName.contains("CC-SDK")) {
                Thread.currentThread().setName(name);
                threadName = Thread.currentThread().getName();
            }
        }
        SystemLogUtils.i(TAG, "tn: " + threadName);
        try {
            execute();
        } catch (Throwable e) {
            // errors of the task are logged, not thrown on to the pool's thread
            LogUtils.INSTANCE.w(TAG, "tn: " + threadName + " failed", e);
        } finally {
            // Nanoseconds divided by 1,000,000; for example, 2,500,000 ns logs as 2ms.
            SystemLogUtils.i(TAG, "tn: " + threadName + ", dr: " + (System.nanoTime() - localNanoTime) / 1000000L + "ms");
            if (null != oldName) {
                Thread.currentThread().setName(oldName);
            }
        }
    }

    public abstract void execute();
}
