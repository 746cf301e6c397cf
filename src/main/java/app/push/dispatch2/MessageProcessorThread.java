/*
 * Base for single-thread task queues built on HandlerThread. addTask puts a task in taskQueue and
 * posts MSG_PROCESS_TASK, whose callback drains the queue through the subclass's handleTask. Each
 * time the queue empties, the callback schedules MSG_IDLE after getDelayMillis. New work cancels
 * it; if it fires with the queue still empty, quitIfIdle marks the thread dead, quits the looper
 * and calls onThreadFinish, and from then on addTask throws IllegalThreadStateException. start
 * creates the handler, so tasks are posted only after it has run. initialize also fills a
 * name-to-MessageFilter map once per thread.
 */
package app.push.dispatch2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;

import app.push.message.SptAlarmMessageHandler;
import appmessage.AppMessageProcessor;
import push.badge.BadgeBroadcastMessageProcessor;
import push.badge.BadgeDeeplinkMessageProcessor;
import app.log.McsLog;
import app.push.notify.CircularNotificationProcess;
import app.push.notify.CircularRankingDispatcher;
import app.push.notify.NotificationMessageHandler2;
import app.push.notify.MultiAppDownNotificationProcess;
import app.push.notify.NotificationMessageHandler;
import app.push.notify.SptNotificationMessageProcess;
import push.task.MessageFilter;
import app.message2.RevokeMessageProcessor;
import app.push.seedling.SeedlingMessageHandler;
import app.push.message.CallKitMessageHandler;
import app.push.message.SmsMessageHandler;

import app.push.message.SptEnhancedDataMessageHandler;
import app.voice.VoiceMessageProcessor;
import voip.VoipMessageProcessor;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * HandlerThread that queues tasks and quits itself once it has been idle.
 */
public abstract class MessageProcessorThread<T> extends HandlerThread {

    /**
     * 线程是否已经结束
     */
    public volatile boolean dead;

    /**
     * Set by initialize; null before it runs.
     */
    public Context context;
    /**
     * Null until start has a looper; while it is null, addTask queues tasks without posting
     * anything.
     */
    public Handler handler;
    public static final String ALARM_MESSAGE_PROCESSOR = "alarm_message_processor";
    public static final String APP_MESSAGE_PROCESSOR = "app_message_processor";
    public static final String SPT_DATA_MESSAGE_PROCESSOR = "spt_data_message_processor";
    public static final String  SMS_DATA_MESSAGE_PROCESSOR= "sms_data_message_processor";
    public static final String REVOKE_MESSAGE_PROCESSOR = "revoke_message_processor";
    public static final String SPT_NOTIFICATION_MESSAGE_PROCESSOR = "spt_notification_message_processor";
    public static final String CIRCULAR_SPT_NOTIFICATION_DISPATCH_PROCESSOR = "circular_spt_notification_message_dispatch_processor";
    public static final String CIRCULAR_RANKING_LIST_SPT_NOTIFICATION_DISPATCH_PROCESSOR = "circular_ranking_list_spt_notification_message_dispatch_processor";
    public static final String RANKING_LIST_SPT_NOTIFICATION_DISPATCH_PROCESSOR = "ranking_list_spt_notification_message_dispatch_processor";
    public static final String DOWNLOAD_MESSAGE_DISPATCH_PROCESSOR = "download_message_dispatch_processor";
    public static final String VOICE_MESSAGE_PROCESSOR = "voice_message_processor";
    public static final String BADGE_MESSAGE_PROCESSOR = "badge_message_processor";
    public static final String BADGE_DEEPLINK_MESSAGE_PROCESSOR = "badge_deeplink_message_processor";
    public static final String MULTI_APP_DOWN_SPT_NOTIFICATION_DISPATCH_PROCESSOR = "multi_app_down_spt_notification_message_dispatch_processor";
    public static final String VOIP_CANCEL_MESSAGE_PROCESSOR = "voip_cancel_message_processor";
    public static final String SEEDING_MESSAGE_PROCESSOR = "seeding _message_processor";
    public static final String SPT_ENHANCED_DATA_MESSAGE_PROCESSOR = "spt_enhanced_data_message_processor";
    public static final String SPT_CALLKIT_DATA_MESSAGE_PROCESSOR = "spt_callkit_data_message_processor";
    /**
     * 注册的processor
     */
    public final HashMap<String, MessageFilter> processors = new HashMap<>();
    /**
     * queueLock guards taskQueue and stateLock guards dead. The instance monitor serializes
     * addTask and quitIfIdle, so no task can be added between the idle check and the thread being
     * marked dead.
     */
    public final Object queueLock = new Object();
    /**
     * A LinkedList, which keeps tasks in FIFO order and lets enqueue treat it as a Deque.
     */
    public final Queue<T> taskQueue = new LinkedList<>();
    public final Object stateLock = new Object();
    /**
     * 已经初始化
     */
    public boolean initialized;
    /**
     * max queue size
     */
    public final int maxQueueSize;

    /**
     * 消息为空的消息what 用于退出thread
     */
    public static final int MSG_IDLE = 100;
    public static final int MSG_PROCESS_TASK = 101;

    /**
     * The limit of -1 leaves the queue unbounded, because enqueue trims only when the limit is
     * positive.
     */
    public MessageProcessorThread(String threadName) {
        this(threadName,-1);
    }


    public MessageProcessorThread(String threadName,int maxQueueSize) {
        super(threadName);
        this.maxQueueSize = maxQueueSize;
    }


    public boolean isDead() {
        synchronized (stateLock) {
            return dead;
        }
    }

    public static final String TAG = "l0";

    /**
     * One MSG_PROCESS_TASK drains the whole queue. MSG_IDLE is posted each time the queue goes
     * empty. addTask removes pending MSG_IDLE messages, so new work arriving within the delay
     * keeps the thread alive.
     */
    public final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (McsLog.isLogEnabled()) {
                IntLogAppender.appendAndLog(new StringBuilder("handler message callback :"), msg.what, TAG);
            }
            switch (msg.what) {
                case MSG_IDLE:
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "MSG_IDLE message incoming.");
                    }
                    quitIfIdle();
                    break;
                case MSG_PROCESS_TASK:
                    // The queue is checked again after each task, so tasks added while one runs
                    // are handled in this same pass.
                    while (hasTasks()) {
                        T task = null;
                        try {
                            // A failed poll is logged and leaves task null, so that turn of the
                            // loop handles nothing.
                            task = pollTask();
                        } catch (Exception e) {
                            McsLog.errorWithLineTag( "handleMessage--Exception");
                        }
                        if (task != null) {
                            handleTask(task);
                        }
                        // MSG_IDLE is timed from the end of the last task: with a 10000 ms delay
                        // and the last task ending at time t, the thread quits at t plus 10 s
                        // unless addTask removes the message first.
                        if (!hasTasks()) {
                            handler.sendEmptyMessageDelayed(MSG_IDLE, getDelayMillis());
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    };


    /**
     * 消息处理超时的时间 单位毫秒
     *
     * @return 毫秒级超时
     */
    public abstract long getDelayMillis();

    /**
     * Quit thread implement
     */
    public final synchronized void quitIfIdle() {
        // Marks the thread dead before quitting so later addTask calls throw. If tasks are
        // waiting it does nothing and the pending MSG_PROCESS_TASK handles them. With no looper
        // the thread is not marked dead.
        if (!isDead()) {
            if (!hasTasks()) {
                Looper looper = getLooper();
                if (looper != null) {
                    setDead(true);
                    looper.quit();
                    onThreadFinish();
                }
                return;
            }
        }
    }

    public abstract void onThreadFinish();

    /**
     * HandlerThread.getLooper waits until the new thread has its looper, so the handler exists
     * when start returns and the callback runs on this thread.
     */
    @Override
    public synchronized void start() {
        super.start();
        Looper looper = getLooper();
        if (looper != null) {
            handler = new Handler(looper, callback);
        }
    }

    /**
     * 设置线程结束标志位 同步
     */
    public final void setDead(boolean isSet) {
        // Clearing initialized means a dead thread no longer counts as set up.
        synchronized (stateLock) {
            dead = isSet;
            initialized = false;
        }
    }

    /**
     * A second registration under the same name replaces the first in the map.
     */
    public synchronized void registerProcessor(String processorName, MessageFilter process) {
        processors.put(processorName, process);
    }

    /**
     * 添加一个 Task 到queue
     * @param task task
     * @param delayMillis 需要延迟的时间，建议是0 表示马上执行
     */
    public synchronized void addTask(T task, long delayMillis) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "addTask begin:" );
        }
        // Once quitIfIdle has marked the thread dead, every later call ends here with an
        // exception; the postTask methods catch it and retry through a new instance.
        if (isDead()) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "addTask failed" );
            }
            throw new IllegalThreadStateException("Thread has died.");
        }
        //add task to queue.
        if (enqueue(task)) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "addTask success:" );
            }
            // A task queued before start is posted by the next addTask that finds a handler,
            // because one MSG_PROCESS_TASK drains everything queued.
            if(handler == null){
                return;
            }
            //if there are IDLE messages in queue, remove them first.
            if (handler.hasMessages(MSG_IDLE)) {
                //remove all IDLE messages from the Looper.
                handler.removeMessages(MSG_IDLE);
            }
            // If MSG_PROCESS_TASK is already pending, the new task rides on it and this call's
            // delayMillis has no effect.
            if (!handler.hasMessages(MSG_PROCESS_TASK)) {
                handler.sendEmptyMessageDelayed(MSG_PROCESS_TASK, delayMillis);
            }
        }
    }

    /**
     * Duplicates are found through contains, which uses equals, so the same Runnable object posted
     * again while it is still waiting is queued once. With a positive limit, a full queue drops
     * its oldest task first and the overflow counter goes up: with limit 3, queue [a, b, c] plus d
     * gives [b, c, d].
     */
    public final boolean enqueue(T task) {
        boolean result;
        synchronized (queueLock) {
            if (task != null && !taskQueue.contains(task)) {
                if (maxQueueSize > 0 && (taskQueue.size() >= maxQueueSize)) {
                    try {
                        ((Deque<T>)taskQueue).removeFirst();
                    } catch (Exception e) {
                        if (McsLog.isLogEnabled()) {
                            McsLog.errorTagged(TAG ,"removeFirst Element failed :"+ e.toString());
                        }
                    }
                    RuntimeStatusConfigMMKVManager.getInstance().incrementCount("biz_process_overload_task_count");
                }
                result = taskQueue.offer(task);
            } else {
                result = false;
            }
        }
        return result;
    }


    /**
     * 判断当前的tasks
     */
    public final boolean hasTasks() {
        synchronized (queueLock) {
            return !taskQueue.isEmpty();
        }
    }

    public abstract void handleTask(T task);

    public final T pollTask() {
        synchronized (queueLock) {
            T task = null;
            if (!taskQueue.isEmpty()) {
                task = taskQueue.poll();
            }
            return task;
        }
    }

    /**
     * Runs once until setDead clears initialized; the processors map gets one entry per name
     * constant, and the context is stored last.
     */
    public void initialize(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        //register processor
        registerProcessor(ALARM_MESSAGE_PROCESSOR, new message.AppMessageProcessor());
        registerProcessor(APP_MESSAGE_PROCESSOR, new AppMessageProcessor());
        registerProcessor(SPT_DATA_MESSAGE_PROCESSOR, new SptAlarmMessageHandler());
        registerProcessor(SMS_DATA_MESSAGE_PROCESSOR, new SmsMessageHandler());
        registerProcessor(REVOKE_MESSAGE_PROCESSOR, new RevokeMessageProcessor());
        registerProcessor(SPT_NOTIFICATION_MESSAGE_PROCESSOR, SptNotificationMessageProcess.getInstance());
        registerProcessor(CIRCULAR_SPT_NOTIFICATION_DISPATCH_PROCESSOR, CircularNotificationProcess.getInstance());
        registerProcessor(CIRCULAR_RANKING_LIST_SPT_NOTIFICATION_DISPATCH_PROCESSOR, CircularRankingDispatcher.getInstance());
        registerProcessor(RANKING_LIST_SPT_NOTIFICATION_DISPATCH_PROCESSOR, NotificationMessageHandler.getInstance());
        registerProcessor(DOWNLOAD_MESSAGE_DISPATCH_PROCESSOR, NotificationMessageHandler2.getInstance());
        registerProcessor(VOICE_MESSAGE_PROCESSOR, new VoiceMessageProcessor());
        registerProcessor(BADGE_MESSAGE_PROCESSOR, new BadgeBroadcastMessageProcessor());
        registerProcessor(BADGE_DEEPLINK_MESSAGE_PROCESSOR, new BadgeDeeplinkMessageProcessor());
        registerProcessor(MULTI_APP_DOWN_SPT_NOTIFICATION_DISPATCH_PROCESSOR, MultiAppDownNotificationProcess.getInstance());
        registerProcessor(VOIP_CANCEL_MESSAGE_PROCESSOR, new VoipMessageProcessor());
        registerProcessor(SEEDING_MESSAGE_PROCESSOR, SeedlingMessageHandler.getInstance());
        registerProcessor(SPT_ENHANCED_DATA_MESSAGE_PROCESSOR, new SptEnhancedDataMessageHandler());
        registerProcessor(SPT_CALLKIT_DATA_MESSAGE_PROCESSOR, new CallKitMessageHandler());
        this.context = context;
    }

    /**
     * Returns the context stored by initialize, or null before it.
     */
    public Context getContext(){
        return  context;
    }
}
