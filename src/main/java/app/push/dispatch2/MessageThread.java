/*
 * Feeds push messages through a singleton worker thread created with 512 as its queue size, and
 * routes each message to the processor chosen by its message kind. enqueue adds a message with no
 * delay, marks message processing as active and counts the receipt. handleTask wraps the message
 * in a ProcessMessageTask and runs it on the worker thread itself, sharing the base thread's
 * processor map. onThreadFinish resets the singleton and the active flag, so the next enqueue
 * builds a new thread.
 */
package app.push.dispatch2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.log.McsLog;
import app.task2.BaseMessageTask;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import push.task.MessageFilter;

import java.util.HashMap;

public class MessageThread extends MessageProcessorThread<BaseMessage2> {

    public static final String TAG = "b0";

    public static final int MAX_QUEUE_SIZE = 512;
    @SuppressLint("StaticFieldLeak")
    public static volatile MessageThread instance = null;
    public static final Object INSTANCE_LOCK = new Object();

    public final long timeoutMs;

    public MessageThread() {
        super("MessageThread", MAX_QUEUE_SIZE);
        // Handed to the base thread through getDelayMillis.
        this.timeoutMs = 10000L;
    }

    @Deprecated
    public static void enqueue(Context paramContext, BaseMessage2 paramBaseMessage) {
        try {
            if (getInstance(paramContext) != null) {
                getInstance(paramContext).addTask(paramBaseMessage, 0L);
                MessageProcessStatusManager.getInstance().setMessageProcessStatus(paramContext, true);
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("message_thread_received_count");
            }
        } catch (IllegalThreadStateException e) {
            if (getInstance(paramContext) != null) {
                getInstance(paramContext).addTask(paramBaseMessage, 0L);
                MessageProcessStatusManager.getInstance().setMessageProcessStatus(paramContext, true);
            }
        }
    }

    public static synchronized MessageThread getInstance(Context paramContext) {
        MessageThread messageThread;
        synchronized (MessageThread.class) {
            // The thread is replaced when it is missing or dead, because a finished thread can't
            // be started again. It gets the application context, not the caller's.
            if (instance == null || instance.isDead())
                synchronized (INSTANCE_LOCK) {
                    instance = new MessageThread();
                    instance.initialize(paramContext.getApplicationContext());
                    instance.start();
                }
            messageThread = instance;
        }
        return messageThread;
    }

    private static synchronized void clearInstance() {
        synchronized (MessageThread.class) {
            instance = null;
        }
    }

    @Override
    public long getDelayMillis() {
        return this.timeoutMs;
    }

    @Override
    public void onThreadFinish() {
        if (McsLog.isLogEnabled())
            McsLog.debugTagged(TAG, "onFinishThread() begin ");
        synchronized (MessageThread.class) {
            // Only the current singleton resets itself and the active flag, so a replaced thread
            // that finishes late has no effect.
            if (instance == this) {
                clearInstance();
                MessageProcessStatusManager.getInstance().setMessageProcessStatus(this.context, false);
            }
        }
    }

    @Override
    public void handleTask(BaseMessage2 paramBaseMessage) {
        if (paramBaseMessage == null) {
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "onTask deal message but is null will return .");
            return;
        }
        if (McsLog.isLogEnabled())
            McsLog.debugTagged(TAG, "onTask will deal message:" + paramBaseMessage);
        // The task receives the application-wide context and the base thread's processor map. Its
        // run is called directly, so the message is handled on this thread before handleTask
        // returns.
        ProcessMessageTask processMessageTask = new ProcessMessageTask(BaseApplication.getAppContext(), this.processors, paramBaseMessage);
        processMessageTask.run();
        if (McsLog.logEnabled)
            McsLog.debugTagged(TAG, "onTask will call task run :" + paramBaseMessage);
    }

    /**
     * Binds one message to the processor map and context it should be dispatched with; stop
     * performs the dispatch.
     */
    public static class ProcessMessageTask extends BaseMessageTask {
        public static final String TAG = "b0$a";

        public final Context context;

        public final HashMap<String, MessageFilter> processors;

        public final BaseMessage2 message;

        public ProcessMessageTask(Context param1Context, HashMap<String, MessageFilter> param1HashMap, BaseMessage2 param1BaseMessage) {
            this.processors = param1HashMap;
            this.context = param1Context;
            this.message = param1BaseMessage;
        }

        @Override
        public String getTaskId() {
            return "ProcessMessageTask";
        }

        /**
         * Picks the processor by the key MessageTypeMapper derives from the message kind; a null
         * message, a null map or an empty map does nothing. An unmapped kind gives a null key, so
         * unless a processor is stored under null, the call throws and the exception is caught.
         */
        public final void dispatch(BaseMessage2 param1BaseMessage, Context param1Context) {
            if (param1BaseMessage == null)
                return;
            if (this.processors != null && !this.processors.isEmpty())
                try {
                    this.processors.get(MessageTypeMapper.getProcessorKey(param1BaseMessage)).accept(param1Context, param1BaseMessage);
                } catch (Exception exception) {
                    // Failures are logged only when logging is on, and they are never rethrown.
                    if (McsLog.isLogEnabled())
                        McsLog.errorTagged(TAG, exception.getLocalizedMessage());
                }
        }

        /**
         * The priority is kept in the inherited runState field, which priority() reads back.
         */
        public void setPriority(int param1Int) {
            this.runState = param1Int;
        }

        @Override
        public void stop() {
            dispatch(this.message, this.context);
            if (McsLog.isLogEnabled())
                McsLog.debugTagged(TAG, "Current Thread is :" + Thread.currentThread().getName() + " thread id :" + Thread.currentThread().getId());
        }

        @Override
        public int priority() {
            return this.runState;
        }
    }
}
