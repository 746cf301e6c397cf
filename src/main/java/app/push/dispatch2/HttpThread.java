/*
 * Runs delayed alarm push messages through a single restartable worker thread and hands each one
 * to the registered alarm processor. enqueue gets or recreates the singleton, adds the message
 * with its delay and flags alarm processing as active. When the base thread later calls
 * handleTask, the message is passed to a fixed thread pool that calls dispatchMessage.
 * onThreadFinish clears the singleton and the active flag, so the next enqueue starts a fresh
 * thread.
 */
package app.push.dispatch2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.log.McsLog;
import message.AppMessageProcessor;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.taldalor.model.message.DefaultPushMessage;
import com.heytap.mcs.utils.ThreadUtils;

public class HttpThread extends MessageProcessorThread<DefaultPushMessage> {
    public static final String TAG = "a";
    @SuppressLint("StaticFieldLeak")
    public static volatile HttpThread instance = null;
    public static final Object INSTANCE_LOCK = new Object();
    public static final long TIMEOUT_MS = 10000L;

    public HttpThread() {
        super("httpThread", -1);
    }

    public static void dispatchInThread(HttpThread httpThread, Context context, DefaultPushMessage defaultPushMessage) {
        httpThread.dispatchMessage(context, defaultPushMessage);
    }


    /**
     * delayMillis is forwarded unchanged to addTask; a null message is accepted here and skipped
     * later in handleTask.
     */
    public static void enqueue(Context context, DefaultPushMessage defaultPushMessage, long delayMillis) {
        try {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, new StringBuilder("addTask() task id :").append(defaultPushMessage == null ? "empty task :" : defaultPushMessage.getTaskId()).toString());
            }
            getInstance(context).addTask(defaultPushMessage, delayMillis);
            MessageProcessStatusManager.getInstance().setAlarmMessageStatus(context, true);
        } catch (IllegalThreadStateException unused) {
            getInstance(context).addTask(defaultPushMessage, delayMillis);
            MessageProcessStatusManager.getInstance().setAlarmMessageStatus(context, true);
        }
    }

    public static synchronized HttpThread getInstance(Context context) {
        HttpThread httpThread;
        synchronized (HttpThread.class) {
            // A dead thread can't be started again, so a new one is built, given the application
            // context and started before it is returned.
            if (instance == null || instance.isDead()) {
                synchronized (INSTANCE_LOCK) {
                    instance = new HttpThread();
                    instance.initialize(context.getApplicationContext());
                    instance.start();
                }
            }
            httpThread = instance;
        }
        return httpThread;
    }

    private static synchronized void clearInstance() {
        synchronized (HttpThread.class) {
            instance = null;
        }
    }

    @Override
    public long getDelayMillis() {
        return TIMEOUT_MS;
    }

    @Override
    public void onThreadFinish() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "onFinishThread no task needed to be done and will exit current process .");
        }
        synchronized (HttpThread.class) {
            // Only the current singleton clears itself, so an old thread finishing after its
            // replacement started leaves the new instance and the active flag untouched.
            if (instance == this) {
                clearInstance();
                MessageProcessStatusManager.getInstance().setAlarmMessageStatus(context, false);
            }
        }
    }

    public final void dispatchMessage(Context context, DefaultPushMessage defaultPushMessage) {
        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder(" dispatchMessage() , alarmMessage :");
            StringLogAppender.appendAndLog(sb, defaultPushMessage == null ? "empty taskID" : defaultPushMessage.getTaskId(), TAG);
        }
        // A null message only logs and returns.
        if (defaultPushMessage == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "dispatchMessage() : alarmMessage is return will return.");
            }
            return;
        }
        // Looks up the alarm processor by key and casts it; any exception, including one from a
        // missing entry, is logged and not rethrown.
        try {
            ((AppMessageProcessor) processors.get("alarm_message_processor")).accept(context, defaultPushMessage);
        } catch (Exception e) {
            McsLog.errorWithLineTag(e.toString());
        }
    }

    @Override
    public void handleTask(final DefaultPushMessage defaultPushMessage) {
        // Null tasks are skipped; all others run on the fixed pool, so the processor's work
        // happens off the queue thread.
        if (defaultPushMessage != null) {
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    dispatchInThread(HttpThread.this, getContext(), defaultPushMessage);
                }
            });
        }
    }
}
