/*
 * Installs itself as the process-wide default uncaught-exception handler the first time
 * getInstance is called, and keeps the previous handler so it can pass each crash on. On a crash
 * it copies the registered trackers, asks each for an ExceptionRecord, deduplicates the resulting
 * entities and saves them through ExceptionStore. Saving runs on a single-thread executor while
 * the crashing thread blocks and waits for it. Stored batches are replayed through the filter 5
 * seconds after construction and again on every fifth handled crash. Because both saving and
 * replaying run on that one executor, they never overlap.
 */
package app.crash;

import android.os.Handler;
import android.os.Looper;

import com.heytap.nearx.track.internal.db.ExceptionEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import app.exception.ExceptionFilter;
import app.exception.ExceptionTracker;
import app.storage.ExceptionStore;

/**
 * Crash handler and restore last exception record
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed handler.
     */
    private volatile static CrashHandler instance;
    /**
     * Shared by the public filter method and by the stored-batch flush, so both apply the same
     * interception rules.
     */
    private final ExceptionFilter filter = new DefaultExceptionFilter();
    /**
     * system default exception handler
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * addListener and removeListener synchronize on this handler; uncaughtException works on a
     * copy of this set.
     */
    private Set<ExceptionTracker> listeners;
    private ExecutorService executor;
    /**
     * make schedule on main thread
     */
    private Handler handler;
    /**
     * Counts handled crashes and is changed only inside the callable that runs on the executor
     * thread; it goes back to 0 once it reaches 5.
     */
    private int retryCount = 0;

    /**
     * The previous default handler must be read before this handler replaces it; otherwise
     * defaultHandler would point to this handler and every crash would call back into itself.
     */
    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        listeners = new HashSet<>();
        Thread.setDefaultUncaughtExceptionHandler(this);
        executor = Executors.newSingleThreadExecutor();
        // Delayed work is posted on the main looper, and scheduleFlush then hands the storage work
        // over to the executor so the main thread only does the scheduling.
        handler = new Handler(Looper.getMainLooper());
        // flush stored exceptions 5s later
        scheduleFlush(5000);
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null)
                    instance = new CrashHandler();
            }
        }
        return instance;
    }

    public boolean filter(ExceptionEntity entity){
        return filter.shouldIntercept(entity);
    }

    public synchronized void addListener(ExceptionTracker onGetProcessor) {
        listeners.add(onGetProcessor);
    }

    public synchronized void removeListener(ExceptionTracker onGetProcessor) {
        listeners.remove(onGetProcessor);
    }

    /**
     * Each batch the store returns is removed as soon as every entity in it has been passed to the
     * filter; the boolean the filter returns is ignored, so a batch is removed whether or not
     * reporting succeeded.
     */
    private void scheduleFlush(long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ExceptionStore.ExceptionIterator iterator = ExceptionStore.getInstance().iterator();
                        while (iterator.hasNext()) {
                            List<ExceptionEntity> entities = iterator.next();
                            for (ExceptionEntity entity : entities) {
                                filter.shouldIntercept(entity);
                            }
                            iterator.remove();
                        }
                    }
                });
            }
        }, delayMillis);
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // A snapshot lets the callable walk the trackers even if listeners are added or removed
        // while it runs.
        final Set<ExceptionTracker> trackers = new HashSet<>(this.listeners);
        final FutureTask<Boolean> future = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ArrayList<ExceptionRecord> records = new ArrayList<>();
                for (ExceptionTracker tracker : trackers) {
                    records.add(tracker.getProcessor());
                }
                List<ExceptionEntity> list = new ExceptionDeduplicator(records).collectEntities(t, e);
                ExceptionStore.getInstance().saveAll(list);

                retryCount++;
                // For example, crashes one to four only increment the count, and the fifth resets
                // it to 0 and asks for an immediate flush of stored batches.
                if (retryCount >= 5) {
                    retryCount = 0;
                    scheduleFlush(0);
                }
                return true;
            }
        });

        executor.execute(future);
        try {
            // Blocks the crashing thread until the entities are saved; any failure is swallowed,
            // and the finally block hands the crash to the previous handler in every case,
            // including when none of the trackers reports anything.
            future.get();
        } catch (Exception ignored) {
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
