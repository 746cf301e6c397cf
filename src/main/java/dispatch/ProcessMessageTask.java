/*
 * Runs one push message through its MessageFilter on an executor thread while holding a wake lock.
 * A task either already holds the message, from dispatchMessage, or holds only a type code and id,
 * from dispatchMessageWorker. In the second case loadMessage fetches the message from MessageStore
 * before delivery. Static counters record how often each message category is described through
 * getExtraInfo, and priority exposes runState to the executor.
 */
package dispatch;

import android.content.Context;

import app.log.McsLog;
import app.push.dispatch2.MessageStore;
import app.task2.BaseMessageTask;
import app.util.WakeupUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import push.task.MessageFilter;

public class ProcessMessageTask extends BaseMessageTask {

    /**
     * The counters are static, so they total across every instance; each getExtraInfo call adds
     * one, and describeCounts renders them as one line.
     */
    public static int commercialCount;
    public static int normalCount;
    public static int transmitCount;
    public static int otherMsgCount;
    public final Context context;
    public final MessageProcessLifeModel lifeModel;

    public static String describeCounts() {
        return "commercial:" + commercialCount + " normalNoti:" + normalCount + " transmit:" + transmitCount + " otherMsg:" + otherMsgCount;
    }

    /**
     * May be null, in which case deliver does nothing and the message is dropped.
     */
    public final MessageFilter processor;
    public final String msgId;
    public final int msgType;
    public final String globalId;

    /**
     * taskTag 对应messageGroup
     */
    public String taskTag;

    public static final String TAG = "i";

    /**
     * 构造方法
     *
     * @param msgId        消息id，可以是messageID或者taskID
     * @param msgType      消息类型
     * @param taskTag      消息组名
     */
    public ProcessMessageTask(Context context, MessageFilter processor, int msgType, String msgId,
                              String taskTag, String globalId, MessageProcessLifeModel model) {
        this.processor = processor;
        this.context = context;
        this.msgId = msgId;
        this.taskTag = taskTag;
        this.msgType = msgType;
        this.globalId = globalId;
        this.lifeModel = model;
    }

    /**
     * Set only by the message constructor; stop uses it to choose between direct delivery and
     * loading by id.
     */
    public BaseMessage2 message;

    /**
     * The id fields get empty values and -1 because the message is already held and loadMessage is
     * never used.
     */
    public ProcessMessageTask(Context context, MessageFilter processor, BaseMessage2 message) {
        this.processor = processor;
        this.context = context;
        this.message = message;
        this.msgId = "";
        this.msgType = -1;
        this.globalId = "";
        this.lifeModel = null;
    }

    @Override
    public String getTaskId() {
        return "ProcessMessageTask";
    }

    /**
     * Exceptions from the processor are logged and swallowed, so they do not escape stop.
     */
    private void deliver(BaseMessage2 message, Context context) {


        if (message == null || processor == null) {
            return;
        }

        try {
            processor.accept(context, message);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public String getExtraInfo() {
        // SptDataMessage is tested first, and notifications split by control state into commercial
        // and normal. Everything else, including a null message, counts as other.
        if (this.message instanceof SptDataMessage) {
            transmitCount++;
            return "transmit";
        } else if (this.message instanceof NotificationMessage2) {
            NotificationMessage2 noti = (NotificationMessage2) this.message;
            if (noti.isControlStateOn()) {
                commercialCount++;
                return "commercial";
            } else {
                normalCount++;
                return "normal";
            }
        } else {
            otherMsgCount++;
            return "otherMsg";
        }
    }

    /**
     * Reports the message's app id; tasks built from ids hold no message and return an empty
     * string.
     */
    @Override
    public String getDeviceId() {
        final BaseMessage2 baseMessage = this.message;
        return baseMessage == null ? "" : baseMessage.getAppId();
    }

    @Override
    public int getRetryCount() {
        final BaseMessage2 baseMessage = this.message;
        return baseMessage == null ? 0 : baseMessage.retryCount;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    /**
     * Maps a type code to a MessageStore lookup and returns null for any unlisted code, in which
     * case processMessage does nothing. Code 4098 searches the taskID column and the rest search
     * globalID.
     */
    public final BaseMessage2 loadMessage(int messageType, String messageId, String messageTag) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG,
                    "onMessageIncoming() onMessage incoming : messageUniqueID " + messageId + " messageType: " + messageType);
        }
        switch (messageType) {
            case 4098:
                return MessageStore.getAppMessageByColumn(context, "taskID", messageId);
            case 4103:
            // Only the Spt, CallKit and notification branches copy messageTag onto the loaded
            // message.
            case 4117: {
                BaseMessage2 sptMsg = MessageStore.getSptDataMessageByColumn(context, "globalID", messageId);
                if (sptMsg != null) {
                    sptMsg.messageTag = messageTag;
                }
                return sptMsg;
            }
            case 4120: {
                BaseMessage2 callKit = MessageStore.getCallkitDataMessageByColumn(context, "globalID", messageId);
                if (callKit != null) {
                    callKit.messageTag = messageTag;
                }
                return callKit;
            }
            case 4106:
                return MessageStore.getSmsDataMessageByColumn(context, "globalID", messageId);
            case 4104:
            case 4110:
            case 4111:
            case 4112:
            case 4113:
            case 4114:
            case 4149:
            case 4197:
                // Notifications also get the life model here; processMessage sets it again
                // afterwards on every loaded message.
                BaseMessage2 msg = MessageStore.getSptNotificationByGlobalId(context, messageId);
                if (msg != null) {
                    msg.setProcessLifeModel(lifeModel);
                    msg.messageTag = messageTag;
                }
                return msg;

        }
        return null;
    }


    /**
     * The measured duration covers only the store lookup and is recorded on the life model before
     * delivery.
     */
    public final void processMessage(Context context, int messageType, String messageId, String messageTag, String globalId, MessageProcessLifeModel lifeModel) {
        long start = System.currentTimeMillis();

        BaseMessage2 message = loadMessage(messageType, messageId, messageTag);
        McsLog.debugTagged(TAG, "processMessage() message is " + message);

        if (message != null) {
            message.setClientVersion(messageTag);
            message.setProcessLifeModel(lifeModel);
            long duration = System.currentTimeMillis() - start;
            if (lifeModel != null) {
                lifeModel.setLoadDuration(duration);
            }
            McsLog.debugTagged(TAG, "processMessage mProcessor is " + this.processor);
            deliver(message, context);
        }
    }


    @Override
    public void stop() {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "doTask start, msgId="
                    + msgId + " msgType=" + msgType
                    + " thread id :" + Thread.currentThread().getId());
        }
        // The wake lock is taken before any work and released in finally, so it is released even
        // if loading the message throws.
        WakeupUtil.acquireAndRefreshWakeLock(this.context);
        try {
            if (this.message != null) {
                deliver(message, context);
            } else {
                processMessage(context, this.msgType, this.msgId, taskTag, this.globalId, this.lifeModel);
            }
        } finally {
            WakeupUtil.releaseWakeLock();
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.infoLogTagged(TAG, "Current Thread is :" + Thread.currentThread().getName()
                        + " thread id :" + Thread.currentThread().getId());
            }
        }
    }

    /**
     * Returns runState, which the dispatchers set from the notification priority, the cached run
     * state or the dispatch task's own state.
     */
    @Override
    public int priority() {
        return runState;
    }


}
