package app.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * 并发限制 Executor 装饰器 - 基于 Semaphore 限制底层 Executor 的最大并发数
 *
 * <p>与底层 Executor 的区别：</p>
 * <ul>
 *   <li>底层 Executor 可能就是一个大并发的 ExecutorService，本类在其上加一层并发限制</li>
 * </ul>
 *
 * <p>并发模型：</p>
 * <pre>
 * execute(task)
 *   → queue.offer() 放入等待队列
 *   → drainQueue() 尝试获取 Semaphore 许可
 *   → 有许可则包装任务并 delegate.execute(wrapped)
 *   → 无许可则任务留在等待队列中
 *   → 包装任务执行完毕后通过 finally 释放 Semaphore 并再次调用 drainQueue
 * </pre>
 */
public class ConcurrencyLimitedExecutor implements Executor {

    /**
     * 底层执行器 - 实际执行任务的 Executor
     */
    public final Executor delegate;

    /**
     * 等待队列 - 存放未获取到执行许可的待执行任务
     */
    public final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    /**
     * 并发许可信号量 - 控制最大同时执行的任务数
     */
    public final Semaphore permits;

    /**
     * 构造函数 - 初始化并发限制执行器
     *
     * @param delegate 底层执行器
     * @param maxConcurrency 最大并发数，必须 > 0
     * @throws IllegalArgumentException 最大并发数不合法
     */
    public ConcurrencyLimitedExecutor(Executor delegate, int maxConcurrency) {
        if (maxConcurrency <= 0) {
            throw new IllegalArgumentException("concurrency must be positive.");
        }
        this.delegate = delegate;
        // Fair ordering hands freed permits to waiting acquirers in request order.
        this.permits = new Semaphore(maxConcurrency, true);
    }

    /**
     * 包装任务 - 任务执行完毕后释放许可并尝试执行下一个等待任务
     *
     * @param task 原始待执行任务
     * @return 包装后的任务
     */
    public Runnable wrap(Runnable task) {
        // Release sits in finally, so a task that throws still returns its permit before the queue
        // is drained again.
        return () -> {
            try {
                task.run();
            } finally {
                // 释放并发许可
                permits.release();
                // 尝试执行等待队列中的下一个任务
                drainQueue();
            }
        };
    }

    /**
     * 从等待队列中取出任务并委托给底层执行器执行
     *
     * <p>循环条件：
     * <ul>
     *   <li>成功获取到执行许可</li>
     *   <li>等待队列中还有任务</li>
     * </ul>
     *
     * <p>若等待队列为空，释放刚获取的许可后退出，避免许可泄漏</p>
     */
    public void drainQueue() {
        // Each loop pass holds one permit. With maxConcurrency 2, a third task stays queued until
        // one of the first two finishes and its finally calls drainQueue.
        while (permits.tryAcquire()) {
            Runnable next = queue.poll();
            // Another thread may already have taken the task that execute queued, so an empty poll
            // must give the permit back.
            if (next == null) {
                // 队列为空，释放许可
                permits.release();
                if (queue.isEmpty()) {
                    break;
                }
                continue;
            }

            // 委托给底层执行器，包装时的 finally 块会再次尝试取下一个任务
            delegate.execute(() -> {
                try {
                    next.run();
                } finally {
                    // Release comes before drainQueue, so the permit just freed can be handed to
                    // the next waiting task.
                    permits.release();
                    drainQueue();
                }
            });
        }
    }

    /**
     * 提交任务到等待队列，并尝试获取执行许可立即执行
     *
     * <p>流程：
     * <ol>
     *   <li>放入等待队列</li>
     *   <li>尝试获取执行许可，获取到则立即通过 delegate 执行</li>
     * </ol>
     *
     * @param command 待执行任务
     */
    @Override
    public void execute(Runnable command) {
        // Queue first, then drain, so tasks start in submission order and never bypass those
        // already waiting.
        queue.offer(command);
        drainQueue();
    }
}
