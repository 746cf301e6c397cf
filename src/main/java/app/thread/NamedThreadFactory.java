/*
 * Builds threads whose names are the prefix, NAME_SEPARATOR and a per-factory counter, with a
 * fixed daemon flag, priority and uncaught-exception handler. Prefix and priority are validated in
 * the constructor chain and in the Builder, which passes its settings to the four-argument
 * constructor.
 */
package app.thread;

import app.log3.Logger2;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂类
 *
 * <p>应用场景
 * <ol>
 *   <li>线程命名{异常处理}</li>
 *   <li>线程状态监控
 *     <ul>
 *       <li>统计线程的数量</li>
 *     </ul>
 *   </li>
 *   <li>线程生命周期管理
 *     <ul>
 *       <li>守护线程或用户线程（daemon）</li>
 *       <li>传递异常处理程序</li>
 *     </ul>
 *   </li>
 * </ol>
 */
public class NamedThreadFactory implements ThreadFactory {
    public static final String TAG = "NamedThreadFactory";
    public static final String NAME_SEPARATOR = "-welsaria-";

    public final String prefix;
    /**
     * Counts every thread this factory has created, whether or not it was started, and doubles as
     * the next name index.
     */
    public final AtomicInteger count = new AtomicInteger(0); // 统计线程数量
    public final boolean daemon;
    public final int priority;
    public final Thread.UncaughtExceptionHandler handler;


    /** 构造函数 */
    public NamedThreadFactory(@NonNull String namePrefix) {
        this(namePrefix, false);
    }

    public NamedThreadFactory(@NonNull String namePrefix, boolean daemon) {
        this(namePrefix, daemon, Thread.NORM_PRIORITY, null);
    }

    public NamedThreadFactory(@NonNull String namePrefix, boolean daemon, int priority) {
        this(namePrefix, daemon, priority, null);
    }

    public NamedThreadFactory(@NonNull String namePrefix, boolean daemon, int priority, Thread.UncaughtExceptionHandler handler) {
        // Rejects an empty prefix, which would otherwise give names that start with the separator.
        if (namePrefix.isEmpty()) {
            throw new IllegalArgumentException("namePrefix cannot be null or empty");
        }
        // Thread priorities run from 1 to 10; values outside that range are refused here rather
        // than in Thread.setPriority.
        if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
            throw new IllegalArgumentException("priority must be between " + Thread.MIN_PRIORITY + " and " + Thread.MAX_PRIORITY);
        }
        this.prefix = namePrefix;
        this.daemon = daemon;
        this.priority = priority;
        this.handler = handler;
    }


    /**
     * 获取线程名前缀
     *
     * @return {@link #prefix}
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 获取线程优先级
     *
     * @return {@link #priority}
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 获取已创建线程数
     *
     * @return {@link #count}
     */
    public int getCount() {
        return count.get();
    }

    /**
     * 获取是否守护线程
     *
     * @return {@link #daemon}
     */
    public boolean isDaemon() {
        return daemon;
    }

    /**
     * 创建新线程
     *
     * @param r {@link Runnable}
     */
    @Override
    public Thread newThread(@NonNull Runnable r) {
        // getAndIncrement starts at 0, so a factory with prefix "base" names its threads
        // base-welsaria-0, base-welsaria-1 and so on.
        String name = prefix + NAME_SEPARATOR + count.getAndIncrement();
        Thread thread = new Thread(r, name);
        thread.setDaemon(daemon);
        thread.setPriority(priority);

        if (handler != null) {
            thread.setUncaughtExceptionHandler(handler);
        } else {
            // Without a handler each thread gets its own new LoggingExceptionHandler, so uncaught
            // exceptions still have a handler set.
            thread.setUncaughtExceptionHandler(new LoggingExceptionHandler());
        }
        return thread;
    }

    /**
     * 使用日志记录未捕获的异常
     *
     * @param thread 发生异常的线程
     * @param throwable 异常对象
     */
    public static void logUncaught(Thread thread, Throwable throwable) {

        // Only the thread name is added; the throwable goes to the logger as the cause.
        String message = "Uncaught exception in thread: " + thread.getName();

        Logger2.errorWithTagAndCausePlain(TAG, message, throwable);
    }

    /**
     * 返回此线程工厂的字符串表示形式
     *
     * @return 包含{@link #prefix}、{@link #priority}、{@link #count}、{@link #daemon}的字符串表示形式
     */
    @Override
    @NonNull
    public String toString() {
        // The handler is not included.
        return "NamedThreadFactory{" +
                "prefix='" + prefix + '\'' +
                ", count=" + count.get() +
                ", daemon=" + daemon +
                ", priority=" + priority + '}';
    }

    /**
     * Builder: 用于构建{@link NamedThreadFactory}实例
     */
    public static class Builder {

        public final String prefix;
        public boolean daemon = false;
        public int priority = Thread.NORM_PRIORITY;
        public Thread.UncaughtExceptionHandler handler;

        public Builder(@NonNull String namePrefix) {
            // The prefix is checked when the builder is created, so a bad prefix fails before any
            // setter runs.
            if (namePrefix.isEmpty()) {
                throw new IllegalArgumentException("namePrefix cannot be null or empty");
            }
            this.prefix = namePrefix;
        }

        public Builder setDaemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public Builder setPriority(int priority) {
            // Checked in the setter, so a wrong value fails where it is set rather than at build.
            if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY) {
                throw new IllegalArgumentException("priority must be between " + Thread.MIN_PRIORITY + " and " + Thread.MAX_PRIORITY);
            }
            this.priority = priority;
            return this;
        }

        public Builder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public NamedThreadFactory build() {
            // The four-argument constructor checks prefix and priority again before the factory
            // exists.
            return new NamedThreadFactory(prefix, daemon, priority, handler);
        }
    }
}
