/*
 * Runs Runnable tasks one at a time on a single shared worker thread. execute queues each task
 * with no delay through getInstance. getInstance creates, initializes and starts a new thread
 * whenever the static slot is empty or holds a dead thread. When the thread finishes, it clears
 * the slot only if the slot still points to itself.
 */
package task;

import android.annotation.SuppressLint;
import android.content.Context;

import app.log.McsLog;
import app.push.dispatch2.MessageProcessorThread;

/**
 * 处理 App 请求任务的线程
 */
public class AppRequestThread extends MessageProcessorThread<Runnable> {

    public static final String LOG_TAG = "a";
    /**
     * 延时销毁线程的时间
     */
    public static final long IDLE_TIMEOUT_MS = 1000 * 10;

    /**
     * Replaced by getInstance and cleared by release or onThreadFinish; volatile so a newly
     * started instance is visible to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AppRequestThread sInstance;
    public static final Object sLock = new Object();


    public AppRequestThread(Context context) {
        super("AppRequestTaskThread", -1);
    }

    /**
     * If addTask throws IllegalThreadStateException, getInstance is called again, so a thread that
     * has died is replaced before the task is added a second time.
     */
    public static void execute(Context context, Runnable runnable) {
        try {
            if (AppRequestThread.getInstance(context) != null){
                AppRequestThread.getInstance(context).addTask(runnable, 0);
            }
        } catch (IllegalThreadStateException e) {
            if (AppRequestThread.getInstance(context) != null){
                AppRequestThread.getInstance(context).addTask(runnable, 0);
            }
        }
    }

    /**
     * 获取实例，同一时刻只允许有一个消息处理实例
     */
    public static synchronized AppRequestThread getInstance(Context context) {
        // The static synchronized modifier already locks on the class, and sLock is taken inside
        // that lock.
        if (sInstance == null || sInstance.isDead()) {
            synchronized (sLock) {
                sInstance = new AppRequestThread(context);
                sInstance.initialize(context.getApplicationContext());
                sInstance.start();
            }
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    @Override
    public long getDelayMillis() {
        return IDLE_TIMEOUT_MS;
    }

    @Override
    public void onThreadFinish() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "onFinishThread() begin will stop appService process");
        }
        synchronized (AppRequestThread.class) {
            if (sInstance == this) {
                release();
            }
        }
    }

    @Override
    public void initialize(Context context) {
        // Only the application context is kept, so a short-lived context passed in is not held by
        // the static instance.
        this.context = context.getApplicationContext();
        initialized = true;
    }

    @Override
    public void handleTask(final Runnable runnable) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(LOG_TAG, "onTask() begin :");
        }
        if (runnable != null) {
            runnable.run();
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(LOG_TAG, "onTask() but task is null .");
            }
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(LOG_TAG, "onTask() end");
        }
    }
}
