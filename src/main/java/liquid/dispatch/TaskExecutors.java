/*
 * Provides two single-thread executors, one for dispatch jobs and one for worker jobs. Each has a
 * bounded queue of 1024 waiting tasks, so tasks posted to the same executor run one at a time in
 * submission order. Submission never throws. A rejection is logged and reported as false, and
 * postDispatch and postWork discard that result.
 */
package liquid.dispatch;

import app.log.McsLog;

import threading.NamedThreadFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutors {
    public static final int CORE_POOL_SIZE = 1;
    public static final int MAX_POOL_SIZE = 1;
    public static final long KEEP_ALIVE_SECONDS = 10L;
    public static final int QUEUE_CAPACITY = 1024;
    public static final String TAG = "p";

    public final DispatchExecutor dispatcher = new DispatchExecutor();
    public final WorkerExecutor worker = new WorkerExecutor();


    public static class Holder {
        public static TaskExecutors INSTANCE = new TaskExecutors();
    }

    public TaskExecutors() {
    }

    public static TaskExecutors getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * True when both executors report idle. See the isIdle methods below for what counts as idle.
     */
    public boolean isIdle() {
        return dispatcher.isIdle() && worker.isIdle();
    }

    public void postDispatch(final Runnable task) {
        dispatcher.submit(task);
    }

    public void postWork(final Runnable task) {
        worker.submit(task);
    }

    public static class DispatchExecutor {
        public static final String TAG = "LiquidTaskDispatcher";
        public BlockingQueue<Runnable> queue = new LinkedBlockingDeque<>(QUEUE_CAPACITY);
        public final ExecutorService executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                this.queue, new NamedThreadFactory(TAG));


        /**
         * Only waiting tasks are counted, so a task that runs while the queue is empty still
         * reports idle. A terminated or shut-down executor also reports idle.
         */
        public boolean isIdle() {
            return executor.isTerminated()
                    || executor.isShutdown()
                    || queue.isEmpty();
        }

        /**
         * With the one thread busy and 1024 tasks queued, the next submit is rejected by the pool,
         * caught here and returned as false. A null task is refused before it reaches the pool.
         */
        public boolean submit(final Runnable task) {
            if (task == null) {
                return false;
            }
            boolean flag = false;

            try {
                executor.submit(task);
                flag = true;
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug(TaskExecutors.TAG);
                }
            }

            return flag;
        }
    }

    public static class WorkerExecutor {
        public static final String TAG = "LiquidTaskWorker";
        /**
         * Same bounds and rules as DispatchExecutor, but with its own thread and queue, so worker
         * jobs never wait behind dispatch jobs.
         */
        public BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
        public final ExecutorService executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                this.queue, new NamedThreadFactory(TAG));

        public boolean isIdle() {
            return executor.isTerminated()
                    || executor.isShutdown()
                    || queue.isEmpty();
        }

        public boolean submit(final Runnable task) {
            if (task == null) {
                return false;
            }
            boolean flag = false;

            try {
                executor.submit(task);
                flag = true;
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debug(TaskExecutors.TAG);
                }
            }

            return flag;
        }
    }


}
