/*
 * Copies eight counters from a ThreadPoolExecutor into plain fields so they can be logged as one
 * line.
 */
package app.thread;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池统计信息
 *
 */
public class PoolStats {
    public int poolSize;
    public int activeCount;
    public int largestPoolSize;
    public long taskCount;
    public long completedTaskCount;
    public int queueSize;
    public int corePoolSize;
    public int maximumPoolSize;

    /**
     * 创建线程池统计信息
     *
     * @param executor 线程池
     * @return 线程池统计信息
     */
    public static PoolStats snapshot(ThreadPoolExecutor executor) {
        // Each getter is read separately while the pool keeps running, so the values may come from
        // slightly different moments and need not add up exactly.
        PoolStats s = new PoolStats();
        s.poolSize = executor.getPoolSize();
        s.activeCount = executor.getActiveCount();
        s.largestPoolSize = executor.getLargestPoolSize();
        s.taskCount = executor.getTaskCount();
        s.completedTaskCount = executor.getCompletedTaskCount();
        // This is the number of tasks waiting, not the queue's capacity.
        s.queueSize = executor.getQueue().size();
        s.corePoolSize = executor.getCorePoolSize();
        s.maximumPoolSize = executor.getMaximumPoolSize();
        return s;
    }

    /**
     * 返回线程池状态的字符串表示
     *
     * <p>格式示例：Pool[size=4, active=1, largest=4, tasks=100/120, queue=8, core=2, max=4]</p>
     */
    @NonNull
    @Override
    public String toString() {
        // Tasks print as completed over total, so tasks=100/120 means 100 of 120 scheduled tasks
        // have finished.
        return String.format(Locale.US,
                "Pool[size=%d, active=%d, largest=%d, tasks=%d/%d, queue=%d, core=%d, max=%d]",
                poolSize, activeCount, largestPoolSize,
                completedTaskCount, taskCount,
                queueSize, corePoolSize, maximumPoolSize);
    }
}
