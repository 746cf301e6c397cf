/*
 * Wraps one lazily created ThreadPoolExecutor with 2 core threads, up to twice the CPU count, a
 * bounded queue of 8 and caller-runs rejection, using threads from NamedThreadFactory with the
 * prefix "base". Separately, a static Handler on its own HandlerThread runs delayed tasks.
 */
package app.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// 核心线程数：2
public class AppExecutor {
    public static final String TAG = "ThreadExecutor";


    public static final int CORE_POOL_SIZE = 2;
    /**
     * 最大线程数: CPU核数 * 2
     */
    public static final int MAX_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2; // 根据CPU核心数动态调整
    //1分钟
    public static final int KEEP_ALIVE_SECONDS = 60;


    /*---配置---*/
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    // 有界任务队列：容量 8
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(8);

    // 拒绝策略：CallerRunsPolicy - 当线程池饱和时，由提交任务的线程自己执行该任务
    public static final RejectedExecutionHandler rejectionHandler = new ThreadPoolExecutor.CallerRunsPolicy();
    // 线程工厂：通过NamedThreadFactory创建命名线程
    public static final ThreadFactory threadFactory = new NamedThreadFactory("base", false);

    /**
     * 延迟任务使用的 Handler - 基于后台 HandlerThread 的 Looper，无法获取时使用主线程 Looper
     */
    public static Handler mainHandler;

    public final ThreadPoolExecutor pool;


    /**
     * 延迟执行任务 - 通过 HandlerThread 的 Handler 的 postDelayed 实现延迟执行
     *
     * @param task 待执行的任务
     * @param delayMillis 延迟时间（毫秒）
     */
    public static synchronized void postDelayed(final Runnable task, final long delayMillis) {
        // The method is static synchronized, so only the first call starts a HandlerThread and
        // later calls reuse its Handler.
        if (mainHandler == null) {
            HandlerThread handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();
            // getLooper waits until the thread has prepared its looper and gives null only if the
            // thread is not alive; in that case delayed tasks run on the main thread.
            Looper looper = handlerThread.getLooper();
            if (looper != null) {
            mainHandler = new Handler(handlerThread.getLooper());
            } else {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.postDelayed(task, delayMillis);
    }


    /**
     * 创建并配置线程池
     *
     * <p>线程池参数说明：</p>
     * <ul>
     *   <li>核心线程数：{@value #CORE_POOL_SIZE}</li>
     *   <li>最大线程数：CPU核数 * 2</li>
     * </ul>
     */
    public AppExecutor() {
            // New tasks fill the core threads, then the queue, then extra threads up to
            // MAX_POOL_SIZE, then run on the caller; on 4 CPUs, with 8 threads busy and 8 queued,
            // the 17th task runs in the submitting thread.
            pool = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    KEEP_ALIVE_SECONDS,
                    KEEP_ALIVE_UNIT,
                    workQueue,
                    threadFactory,
                    rejectionHandler
            );
    }

    /**
     * 单例实例 - 延迟初始化 + 双重检查锁定
     */
    public static volatile AppExecutor INSTANCE = null;

    public static AppExecutor getInstance() {
        // INSTANCE is volatile, so the double check never hands out a partly built executor.
        if (INSTANCE == null) {
            synchronized (AppExecutor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppExecutor();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 提交任务到线程池执行
     *
     * @param runnable 待执行任务
     */
    public void execute(Runnable runnable) {
        // A null task is dropped without error instead of reaching ThreadPoolExecutor, which would
        // throw.
        if (runnable != null) {
            pool.execute(runnable);
        }
    }

    /**
     * 获取线程池实例
     *
     * @return ThreadPoolExecutor 实例
     */
    public ThreadPoolExecutor getPool() {
        return pool;
    }
}
