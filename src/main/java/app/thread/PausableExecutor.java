/*
 * Queues every submitted task and hands queued tasks to a delegate executor in FIFO order whenever
 * it is not paused. Pausing only stops further handoffs; tasks already given to the delegate still
 * run.
 */
package app.thread;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 可暂停执行器 - 基于等待队列 + 暂停标志位控制任务的执行时机
 *
 * <p>暂停时任务进入等待队列，恢复后自动从队列中取出任务执行</p>
 *
 */
public class PausableExecutor implements Executor {

    /**
     * 底层执行器 - 委托给此 Executor 执行实际任务
     */
    public final Executor delegate;

    /**
     * 等待队列 - 暂停期间存放待执行的任务
     */
    public final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    /**
     * 是否暂停状态 - 控制任务提交后的行为（立即执行 / 放入队列）
     */
    public volatile boolean paused;

    /**
     * 创建一个初始未暂停的 PausableExecutor
     */
    public PausableExecutor(@NonNull final Executor executor) {
        this(executor, false);
    }


    /**
     * 指定初始暂停状态的构造函数
     * @param executor 底层执行器
     * @param startPaused 是否以暂停状态启动
     */
    public PausableExecutor(
            @NonNull final Executor executor,

            boolean startPaused
    ) {

        this.paused = startPaused;
        this.delegate = executor;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * 从等待队列中取出所有任务并委托给底层执行器执行
     */
    public void drain() {
        // 未暂停时执行：从队列中取出任务提交给 delegate
        if (!paused) {
            // paused is rechecked after each handoff, so a pause from another thread, or from a
            // task the delegate runs inline, stops the loop with the rest left queued.
            Runnable next = queue.poll();
            while (next != null) {
                // 委托给底层执行器执行
                delegate.execute(next);
                // 如果执行过程中又被暂停，停止继续取出
                if (!paused) {
                    next = queue.poll();
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 暂停执行器 - 后续提交的任务将放入队列等待，直到调用 {@link #resume()}
     */
    public void pause() {
        paused = true;
    }

    /**
     * 恢复执行器 - 将等待队列中的任务全部取出执行
     */
    public void resume() {
        // The flag is cleared before draining; otherwise drain would still see paused as true and
        // leave the queue untouched.
        paused = false;
        drain();
    }

    @Override
    public void execute(final Runnable command) {
        // 暂停状态：放入等待队列，不立即执行
        // 非暂停状态：放入队列后尝试 drain 执行
        if (command == null) {
            return;
        }
        // Even when not paused the task goes through the queue, so it does not skip ahead of tasks
        // still waiting from a paused period.
        queue.offer(command);
        drain();

    }
}
