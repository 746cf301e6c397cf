package app.thread;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 延迟/定时任务调度器 - 基于 ScheduledThreadPoolExecutor 的单例封装
 *
 */
public class DelayedTaskScheduler {
    public static volatile DelayedTaskScheduler INSTANCE = null;

    public final ScheduledThreadPoolExecutor executor;

    public DelayedTaskScheduler() {
        // A single thread runs tasks one at a time, so a slow task delays all the others. The
        // queue is unbounded, so rejection happens only after shutdown, and then CallerRunsPolicy
        // discards the task.
        this.executor = new ScheduledThreadPoolExecutor(
                1,
                new NamedThreadFactory("schedule", false),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
    }

    /**
     * 获取 DelayedTaskScheduler 单例 - 延迟初始化 + 双重检查锁定
     *
     * @return DelayedTaskScheduler 单例
     */
    public static DelayedTaskScheduler getInstance() {
        // volatile INSTANCE lets the unsynchronized first check see a fully built scheduler.
        if (INSTANCE == null) {
            synchronized (DelayedTaskScheduler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DelayedTaskScheduler();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 提交延迟任务 - 在指定延迟后执行一次任务
     *
     * @param task 待执行任务
     * @param delay 延迟时间
     * @param unit 延迟时间单位
     * @return 可取消的延迟任务 Future
     */
    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }

    /**
     * 提交固定延迟重复任务 - 首次延迟后执行，之后每次执行完成后等待 delay 再执行下一次
     *
     * @param task 待执行任务
     * @param initialDelay 首次执行延迟
     * @param delay 两次执行之间的间隔（执行完成 → 等待 delay → 执行下一次）
     * @param unit 延迟时间单位
     * @return 可取消的重复任务 Future
     */
    public ScheduledFuture<?> scheduleFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
        // If a run throws, later runs are suppressed and the exception surfaces only through the
        // returned future.
        return executor.scheduleWithFixedDelay(task, initialDelay, delay, unit);
    }
}
