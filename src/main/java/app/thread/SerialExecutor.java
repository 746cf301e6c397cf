package app.thread;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 串行执行器 - 通过等待队列保证提交的任务严格按 FIFO 顺序串行执行
 *
 * <p>核心原理：</p>
 * <ul>
 *   <li>每次提交的任务先放入等待队列</li>
 *   <li>如果当前没有活跃任务（{@link #active} == null），立即调度下一个</li>
 *   <li>每个任务的 wrapper 在执行完毕后会再次调用 {@link #scheduleNext()}，形成链式调度</li>
 * </ul>
 *
 */
public class SerialExecutor implements Executor {
    /**
     * 底层执行器 - 委托给此 Executor 执行实际任务
     */
    public final Executor executor;
    /**
     * 等待队列 - 存放所有等待串行执行的任务
     */
    public final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    /**
     * 当前正在执行的任务 - null 表示无活跃任务，可以调度新任务
     */
    public Runnable active;

    /**
     * 构造函数 - 初始化串行执行器
     *
     * <p>注意：此构造函数要求 executor 为有效 Executor，不校验 null（实际使用中需要确保传入有效值，
     * 否则 {@link #scheduleNext()} 会抛出 NullPointerException）</p>
     *
     * @param exec 底层执行器
     */
    public SerialExecutor(@NonNull Executor exec) {
        executor = exec;
    }

    /**
     * 清空等待队列 - 丢弃所有尚未执行的任务（正在执行的任务不受影响）
     */
    public void clearQueue() {
        // The running wrapper then finds the queue empty and sets active back to null.
        queue.clear();
    }

    /**
     * 调度下一个任务
     *
     * <p>取出等待队列头部的任务，设为 active 并提交给 delegate 执行。
     * poll() 返回 null 时 active 将被设为 null，表示无任务可执行。</p>
     * <p>使用 synchronized 保证线程安全</p>
     */
    public synchronized void scheduleNext() {
        // Called from execute and from each wrapper's finally on the delegate's thread.
        // synchronized keeps active and the queue consistent between those threads.
        active = queue.poll();
        // An empty queue leaves active null, so the next execute restarts the chain.
        if (active != null) {
        executor.execute(active);
        }
    }

    /**
     * 提交任务到串行执行器
     *
     * <p>使用包装任务确保：任务执行完毕后（无论正常完成或异常结束）
     * 自动触发 {@link #scheduleNext()} 调度下一个任务</p>
     *
     * @param command 待执行任务
     */
    @Override
    public synchronized void execute(final Runnable command) {
        // 参数校验：null 命令不执行并短路返回
        if (command == null){
            return;
        }

        // 包装原始任务，在 finally 块中调用 scheduleNext() 确保链式调度不中断
        queue.offer(() -> {
            try {
                command.run();
            } finally {
                // finally keeps the chain moving when command throws. The exception still reaches
                // the delegate's thread.
                scheduleNext();
            }
        });
        // 无活跃任务时立即触发第一次调度
        if (active == null) {
            scheduleNext();
        }
    }
}
