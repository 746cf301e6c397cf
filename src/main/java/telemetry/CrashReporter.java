/*
 * Installs itself as the default uncaught-exception handler and keeps the one it replaced, which
 * it calls afterwards. On a crash it copies the listener set. On its single-thread executor it
 * then asks each listener for a CrashRecord, turns those records into ExceptionEvents through
 * CrashEventCollector, and saves them to EventStore. Flushes are posted to the main-looper Handler
 * after a delay and then run on that same executor, passing stored batches to the tracker, so
 * saving and flushing never run at once.
 */
package telemetry;

import android.os.Handler;
import android.os.Looper;

import com.oplus.nearx.track.b_2;
import com.oplus.nearx.track.i_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import tracking.EventStore;
import tracking.ExceptionEvent;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile CrashReporter INSTANCE;
    public final b_2 tracker = new FallbackTracker(0);

    public Set<i_2> listeners = new HashSet<>();
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts crashes since the last triggered flush; it is changed only inside tasks on the
     * executor thread.
     */
    public int failureCount = 0;

    public Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Each construction replaces the process-wide default handler and chains the one it replaced;
     * the first flush runs 5000 ms later.
     */
    public CrashReporter() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        scheduleFlush(5000);
    }

    public static CrashReporter getInstance() {
        if (INSTANCE == null) {
            synchronized(CrashReporter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CrashReporter();
                }
            }
        }
        return INSTANCE;
    }

    public boolean track(ExceptionEvent event) {
        return tracker.a(event);
    }

    public synchronized void addListener(i_2 listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(i_2 listener) {
        listeners.remove(listener);
    }

    public final void scheduleFlush(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A batch is removed only if the tracker accepted every record in it; the
                        // first rejection ends the whole flush, so that batch and all later ones
                        // stay stored for the next attempt.
                        EventStore.BatchIterator it = EventStore.getInstance().batchIterator();
                        while (it.hasNext()) {
                            List<ExceptionEvent> records = it.next();
                            boolean sent = true;
                            for (ExceptionEvent record : records) {
                                if (!tracker.a(record)) {
                                    sent = false;
                                    break;
                                }
                            }
                            if (!sent) {
                                break;
                            }
                            // Drop the batch once the tracker has accepted every record in it.
                            it.remove();
                        }
                    }
                });
            }
        }, delay);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        final Set<i_2> snapshot;
        synchronized (this) {
            // Copied under the lock so the worker iterates a stable set while listeners may still
            // be added or removed.
            snapshot = new HashSet(listeners);
        }
        final FutureTask task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<CrashRecord> records = new ArrayList<>();
                for (i_2 listener : snapshot) {
                    CrashRecord record = listener.b();
                    records.add(record);
                }

                CrashEventCollector collector = new CrashEventCollector(records);
                List<ExceptionEvent> events = collector.collectEvents(thread, throwable);
                EventStore.getInstance().save(events);

                // Try sending all the stored records every 5 crashes.
                if (++ failureCount >= 5) {
                    failureCount = 0;
                    scheduleFlush(0);
                }
                return true;
            }
        });

        executor.execute(task);

        try {
            // Blocks the crashing thread until the events are saved, so the previous handler,
            // which may end the process, runs only afterwards; any failure from the task is
            // swallowed.
            task.get();
        } catch (Exception e) {
            // The previous handler still runs below.
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
