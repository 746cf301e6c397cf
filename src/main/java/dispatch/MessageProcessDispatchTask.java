/*
 * Routes incoming push messages to executor lanes and wraps each one in a ProcessMessageTask. A
 * task that holds a live BaseMessage2 goes through dispatchMessage, which picks a lane number from
 * the message class and looks up a MessageFilter by processor key. It then submits to the executor
 * that MessageTaskExecutorPoolsManager returns for that lane, or falls back to MessageThread.
 * Revoke messages branch to dispatchCommandMessage, which may instead purge cached tasks for the
 * target app. A task built from a cached MessageInfoModel carries only ids and goes through
 * dispatchMessageWorker, so the message is loaded later.
 */
package dispatch;

import android.content.Context;
import android.text.TextUtils;

import app.cache2.MessageDealConfig;
import app.log.McsLog;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.MessageThread;
import app.push.dispatch2.MessageTypeMapper;
import app.task2.BaseMessageTask;
import app.voice.ProcessorFactory;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.CallKitMessage;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SmsDataMessage;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import executor2.MessageTaskExecutorPoolsManager;
import executor2.MessageTaskQueue;
import push.task.MessageFilter;

public class MessageProcessDispatchTask extends BaseMessageTask {

    public static final String TAG = "MessageProcessDispatchTask";
    /**
     * Set by both constructors; when non-null, stop dispatches this message directly, otherwise it
     * rebuilds the work from the id fields below.
     */
    public BaseMessage2 message;

    /*
     * 是否需要多线程处理消息 默认开启
     */
    public final boolean multiMsgWorker =
            MessageDealConfig.InstanceHolder.instance.getBooleanData("multiMsgWorker", true);

    /**
     * The id, level, group, tag, key and dispatch fields are filled only by the cache-model
     * constructor and are what stop hands to dispatchMessageWorker.
     */
    public String msgId;
    public int messageType;
    public String messageGroup;
    public String sourceTag;
    public MessageProcessLifeModel lifeModel;
    public String messageProcessKey;
    public int dispatchType;
    public Context context;



    /**
     * Leaves lifeModel null, so stop attaches a null life model to the message before dispatching
     * it.
     */
    public MessageProcessDispatchTask(Context context, BaseMessage2 message) {
        this.context = context;
        this.message = message;
    }

    /**
     * cacheModel is dereferenced at once, so it must not be null; its level becomes messageType,
     * which ProcessMessageTask.loadMessage later uses to choose the store query.
     */
    public MessageProcessDispatchTask(
            Context context, BaseMessage2 message, MessageInfoModel cacheModel, String fromTag, MessageProcessLifeModel model) {
        this.msgId = cacheModel.getMessageId();
        this.sourceTag = fromTag;
        this.lifeModel = model;
        this.messageType = cacheModel.getLevel();
        this.context = context;
        this.messageProcessKey =cacheModel.getProcessKey();
        // The cached run state becomes the new task's runState, which ProcessMessageTask.priority
        // returns; dispatchCommandMessage also reuses it for revoke tasks.
        this.runState = cacheModel.getRunState();
        this.dispatchType = cacheModel.getDispatchType();
        this.messageGroup = cacheModel.getMessageGroup();
        this.message = message;
    }


    @Override
    public String getTaskId() {
        return "MessageProcessDispatchTask";
    }

    /**
     * Chooses a lane number from the message's class, then submits a ProcessMessageTask carrying
     * the message itself to that lane's executor; a null message is ignored.
     */
    public final void dispatchMessage(BaseMessage2 baseMessage) {
        if (baseMessage == null) {
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(TAG, "onMessageIncoming() onMessage incoming -- taskId: " + baseMessage.getPackageName() + ""
                    + " needMultiWorker " + multiMsgWorker);
        }


        // With multi-worker handling off, no processor lookup or lane choice happens, and every
        // message goes to the single MessageThread queue as is.
        if (!multiMsgWorker) {
            BaseMessage2 message = baseMessage;
            MessageThread.enqueue(context, message);
            return;
        }

        MessageFilter messageFilter;
        MessageTaskQueue execute = null;
        BaseMessageTask runnable = null;

        BaseMessage2 message = baseMessage;
        // Types not listed below keep -1, which is still passed to getTargetMessageExecutor. If
        // no executor comes back, the message falls back to MessageThread.
        int dispatchType = -1;
        int messagePriority = 0;
        if (message instanceof NotificationMessage2) {
            NotificationMessage2 notifyMessage = (NotificationMessage2) message;
            // Notifications whose control state is on go to lane 0 and others to lane 1; only
            // notifications get a nonzero priority from MessageTypeMapper.
            dispatchType = notifyMessage.isControlStateOn() ? 0 : 1;
            messagePriority = MessageTypeMapper.getMessagePriority(notifyMessage);

        } else if (message instanceof AppMessage) {
            dispatchType = 1;

        } else if (message instanceof SptDataMessage || message instanceof SmsDataMessage) {
            dispatchType = 2;

        } else if (message instanceof VoipCancelMessage) {
            dispatchType = 1;

        } else if (message instanceof CallKitMessage) {
            dispatchType = 2;

        } else if (message instanceof RevokeMessage) {
            RevokeMessage revokeMessage = (RevokeMessage) message;
            dispatchCommandMessage(revokeMessage);
            return;

        }
        messageFilter = ProcessorFactory.getInstance()
                .getProcessor(MessageTypeMapper.getProcessorKey(message));
        runnable = new ProcessMessageTask(context, messageFilter, message);
        // The priority is stored as runState, which ProcessMessageTask.priority returns;
        // non-notification messages keep 0.
        runnable.runState = messagePriority;
        execute = MessageTaskExecutorPoolsManager.getInstance().getTargetMessageExecutor(dispatchType);

        McsLog.debugTagged(TAG,"DispatchMessage messageProcessor: " + messageFilter);
        // Both an executor for the lane and a processor are required; if either is missing, the
        // message is queued on MessageThread instead.
        if (execute != null && messageFilter != null) {
            execute.submit(runnable);
        } else {
            MessageThread.enqueue(context, message);
        }

    }


    /**
     * Builds a ProcessMessageTask from ids only, and the task loads the message itself when it
     * runs. Unlike dispatchMessage, this path ignores multiMsgWorker.
     */
    public final void dispatchMessageWorker(Context context,
                                       String msgId,
                                       int messageType,
                                       String messageGroup,
                                       String sourceTag,
                                       MessageProcessLifeModel messageProcessLifeModel,
                                       String messageProcessKey,
                                       int runState,
                                       int dispatchType) {

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "onMessageIncoming() onMessage incoming -- taskId: " + msgId
                    + " messageProcessKey: " + messageProcessKey);
        }

        if (dispatchType == 3) {
            return;
        }
        MessageFilter messageFilter = ProcessorFactory.getInstance()
                .getProcessor(messageProcessKey);
        ProcessMessageTask runnable = new ProcessMessageTask(context, messageFilter,
                messageType, msgId,
                messageGroup, sourceTag, messageProcessLifeModel);
        runnable.runState = runState;
        MessageTaskQueue executor = MessageTaskExecutorPoolsManager.getInstance()
                .getTargetMessageExecutor(dispatchType);

        McsLog.debugTagged(TAG, "DispatchMessageWorker messageProcessor: " + messageFilter);
        // There is no MessageThread fallback on this path: without an executor or processor the
        // task is simply not submitted.
        if (executor != null && messageFilter != null) {
            executor.submit(runnable);
        }

    }

    /**
     * Picks a lane for a revoke message, or instead purges cached tasks for the target app and
     * returns without submitting anything.
     */
    public final void dispatchCommandMessage(RevokeMessage message) {
        if (message == null) {
            return;
        }

        if (!multiMsgWorker) {
            MessageThread.enqueue(context, message);
            return;
        }

        MessageFilter messageFilter;
        MessageTaskQueue execute = null;
        BaseMessageTask runnable = null;

        //dispatch删除任务
        //待删除的消息id
        String revokeMessageId = message.getRevokeMessageId();
        //包名
        String packageName = message.getAppId();

        // The notify id is read from the message's retryCount field and is only used when no
        // revoke message id is present.
        int notifyId = message.retryCount;
        // Without an app id nothing is queued at all, not even on MessageThread.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Revoke type 3 removes every cached task for the package and ends here.
        if (message.getRevokeType() == 3) {

            MessageTaskExecutorPoolsManager.getInstance().deleteCachedTasksByPackage(packageName, message);
            return;

        }

        // Lane 2 is the default and is kept when the type value is "4".
        int dispatchType = 2;

        // With a revoke message id, type "3" goes to lane 1, and types "1" and "19" take the lane
        // of the stored notification being revoked (0 when its control state is on, else 1). Any
        // other type except "4" gets -1.
        if (!TextUtils.isEmpty(revokeMessageId)) {

            if ("3".equals(message.getMessageTypeValue())) {
                dispatchType = 1;
            } else if ("1".equals(message.getMessageTypeValue())) {
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                BaseMessage2 runmessage = null;

                // If the target notification is no longer in the store, the revoke is dropped.
                runmessage = MessageStore.getSptNotificationByGlobalId(context, revokeMessageId);
                if (runmessage != null) {
                    dispatchType = runmessage.isControlStateOn() ? 0 : 1;
                } else {
                    //db已经被删除
                    return;
                }

            } else if ("19".equals(message.getMessageTypeValue())) {
                BaseMessage2 runmessage = null;
                runmessage = MessageStore.getSptNotificationByGlobalId(context, revokeMessageId);
                if (runmessage != null) {
                    dispatchType = runmessage.isControlStateOn() ? 0 : 1;

                } else {
                    //db已经被删除
                    return;
                }

            } else if (!"4".equals(message.getMessageTypeValue())) {
                dispatchType = -1;
            }
        } else if (notifyId <= 0) {
            dispatchType = -1;
        } else if ("3".equals(message.getMessageTypeValue())) {
            dispatchType = 1;
        } else if ("1".equals(message.getMessageTypeValue())) {

            MessageTaskExecutorPoolsManager.getInstance().deleteCachedTasksByNotifyId(packageName, notifyId, message);
            return;
        } else if (!"4".equals(message.getMessageTypeValue())) {
            dispatchType = -1;
        }

        messageFilter = ProcessorFactory.getInstance()
                .getProcessor(MessageTypeMapper.getProcessorKey(message));
        runnable = new ProcessMessageTask(context, messageFilter, message);
        // Revoke tasks take this dispatch task's own runState rather than a priority from
        // MessageTypeMapper.
        runnable.runState = this.runState;

        execute = MessageTaskExecutorPoolsManager.getInstance().getTargetMessageExecutor(dispatchType);

        if (execute != null && messageFilter != null) {
            execute.submit(runnable);
        } else {
            MessageThread.enqueue(context, message);
        }

    }


    /**
     * stop carries this task's work: a held message goes through dispatchMessage with the stored
     * life model attached, otherwise the cached fields go to dispatchMessageWorker.
     */
    @Override
    public void stop() {
        if (this.message != null) {
            BaseMessage2 baseMessage =this.message;
            baseMessage.setProcessLifeModel(this.lifeModel);
            dispatchMessage(baseMessage);
        } else {
            dispatchMessageWorker(context, msgId, messageType, messageGroup, sourceTag,
                    lifeModel, messageProcessKey, runState, dispatchType);
        }
    }

}
