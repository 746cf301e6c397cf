/*
 * Single-thread executor shared through a holder-class singleton, which the JVM creates on the
 * first getInstance call. Tasks run one at a time in submission order, and up to 64 can wait.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiscardingExecutor {
    public final Executor executor;

    public static DiscardingExecutor getInstance() {
        return SingletonHolder.instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public DiscardingExecutor() {
        // Core and max are both 1, so the zero keep-alive never applies. When the queue is full,
        // DiscardPolicy drops the task silently: with one task running and 64 queued, the 66th
        // execute() returns without ever running its task.
        executor = new ThreadPoolExecutor(
                1,
                1,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(64),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public static class SingletonHolder {
        public static DiscardingExecutor instance = new DiscardingExecutor();
    }

}
