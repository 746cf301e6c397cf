/*
 * Runs a background task that blocks on a shared reference queue and hands each dequeued monitored
 * reference to its callback. A volatile flag checked again under a lock lets only one drain task
 * be submitted while the flag is set. The flag is cleared whenever the loop ends, so the next
 * reference constructed submits a new task.
 */
package market.weakref;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.ExecutorService;

import app.concurrent.ThreadPools;
import app.download.DownloadLogger;

public class WeakReferenceMonitor {

    public static final Object LOCK = new Object();

    public static final ExecutorService EXECUTOR;
    public static final ReferenceQueue<Object> REFERENCE_QUEUE;
    public static volatile boolean running;

    static {
        EXECUTOR = ThreadPools.createExecutor("market-download-weak-monitor", true);
        REFERENCE_QUEUE = new ReferenceQueue<>();
    }

    public static void runCleanup() {
        drainQueue();
    }

    public static void drainQueue() {
        try {
            while (true) {
                MonitoredWeakReference ref
                        = (MonitoredWeakReference) REFERENCE_QUEUE.remove();
                if (ref != null) {
                    MonitoredWeakReference.Callback2 callback = ref.getCallback();
                    DownloadLogger.debugInfo("weak", "recycle: " + ref + ", callback: "
                            + callback);
                    callback.onReferenceCleared(ref);
                } else {
                    break;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Thread.currentThread().interrupt();
        } finally {
            synchronized (LOCK) {
                // Cleared under the lock so ensureStarted's recheck sees it and can resubmit.
                running = false;
            }
        }
    }

    public static void ensureStarted() {
        if (!running) {
            synchronized (LOCK) {
                if (!running) {
                    running = true;
                    EXECUTOR.execute(new CleanupTask(0));
                }
            }
        }
    }

}
