/*
 * Forwards push-message work from this process to a bound MessageDealService through the
 * IMessageProcessService binder interface. Most entry points wrap their input in a model and call
 * the service directly when a binder is held. When no binder is held, they start a bind and park a
 * MessageCommand, carrying a type number and its payload, in a shared deque.
 * ProcessServiceConnection stores the binder on connect and hands the deque to a
 * CommandQueueRunner on a worker thread, which replays the commands in arrival order by switching
 * on the type number. The volatile binder field is the shared state: disconnect, binding death, a
 * null binding and onIdle clear it, so the next call binds again.
 */
package com.heytap.mcs.biz.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.biz.message.model.BadgeMessageModel;
import com.heytap.mcs.biz.message.model.ConfigChangeCommandModel;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.message.model.RevokeMessageModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.biz.message.model.VoiceMessageModel;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage3;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SeedlingMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;
import com.heytap.mcs.utils.ThreadUtils;

import java.util.concurrent.LinkedBlockingDeque;

import app.c2s.C2SRequestResendManager;
import app.device2.DeviceIdUtil;
import app.notification.ExceptionLogHelper;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import push.task2.PushRunnable;

/**
 * Singleton reached through getInstance. The forwarding methods read mDealMessageService without a
 * lock and rely on its volatile visibility, so each call sees whatever binder the connection
 * callbacks last stored.
 */
public class MessageProcessManager implements MessageProcessor {
    /**
     * Log tag shared by the outer class and the static CommandQueueRunner, which can reach it
     * because it is a static field of the enclosing class.
     */
    private static final String TAG = "d";

    /**
     * Set on the bind intent together with the explicit class, so the intent resolves only inside
     * this package.
     */
    private static final String PACKAGE_NAME = "com.heytap.mcs";
    /**
     * Holds commands waiting for a binder. queueCommand adds at the tail and CommandQueueRunner
     * polls from the head, so replay order matches arrival order. Because the deque is concurrent,
     * producers on any thread and the drain thread need no extra lock.
     */
    private final LinkedBlockingDeque<MessageCommand> mCommands = new LinkedBlockingDeque<>();

    private final Context mContext;
    /**
     * Null until onServiceConnected runs, and reset to null by the other connection callbacks and
     * by onIdle. It is volatile, so a binder stored in the connection callback is visible to
     * callers on other threads.
     */
    private volatile IMessageProcessService mDealMessageService;
    /**
     * One connection object is reused for every bind and for unbindService in onIdle, so the
     * unbind releases the same binding that was made.
     */
    private final MessageProcessManager.ProcessServiceConnection connection;   // 启动通用服务

    /**
     * Runs once, when InstanceHolder is first initialised, and captures the application context
     * for binding and unbinding.
     */
    private MessageProcessManager() {
        mContext = BaseApplication.getAppContext();
        connection = new MessageProcessManager.ProcessServiceConnection();
    }

    /**
     * Class-holder idiom: the JVM initialises InstanceHolder on the first call, which creates a
     * single instance lazily without explicit locking.
     */
    public static MessageProcessManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Entry point of the interface; it passes an empty outOrInside value to startProcessMessage.
     */
    @Override
    public void processMessage(BaseMessage2 originMessage, MessageInfoModel messageInfoModel,
                                    MessageProcessLifeModel lifeModel) {
        if (messageInfoModel != null) {
            // A null info model is ignored here. startProcessMessage itself would still accept a
            // non-null origin message, but its level check stops it.
            startProcessMessage(originMessage, messageInfoModel, "", lifeModel);
        }
    }

    /**
     * A message reaches the service only when its info model reports a level above 4096, its
     * message id is non-empty, and OplusNotifyHelper.isLegacyRom is true; every other input
     * returns without sending or queuing. Example: a null info model leaves the level at -1, so
     * even a non-null origin message stops at the level check.
     */
    @Override
    public void startProcessMessage(BaseMessage2 originMessage,
                                     MessageInfoModel messageInfoModel, String outOrInside, MessageProcessLifeModel lifeModel) {
        if (originMessage == null && messageInfoModel == null) {
            return;
        }
        // Defaults to -1 so that a missing info model fails the level test below.
        int level = -1;
        if (messageInfoModel != null) {
            level = messageInfoModel.getLevel();
        }
        // The test is strictly greater, so level 4096 is rejected and 4097 passes.
        if (originMessage != null && level > 4096) {
            if (TextUtils.isEmpty(originMessage.getMessageId())) {
                return;
            }

            // When isLegacyRom returns false, nothing is sent or queued and the method simply
            // ends.
            if (OplusNotifyHelper.isLegacyRom()) {
                MessageCommand command;
                if (lifeModel != null) {
                    // Stamps the hand-off time before either the direct call or queuing, so a
                    // queued command carries the time it was accepted, not the time it is
                    // replayed.
                    lifeModel.setBizProcessTime(System.currentTimeMillis());
                }
                // Type 1 is the case that CommandQueueRunner maps back to onMessageIncoming with
                // the same three values.
                command = new MessageCommand(1);
                command.setMessageInfo(messageInfoModel);
                command.setExtraInfo(outOrInside);
                command.setLifeModel(lifeModel);
                if (McsLog.isLogEnabled()) {
                    McsLog.d(TAG, "MessageInfoModel messageInfoModel -- messageInfoModel: " + messageInfoModel);
                }
                // This is the same pattern for every entry point. With no bound service, the
                // command is queued only if bindService accepted the request, so a refused bind
                // drops it. A successful bind does not deliver the command here;
                // onServiceConnected drains the queue, or queueCommand does when it connected first.
                if (mDealMessageService == null) {
                    if (bindMessageService()) {
                        queueCommand(command);
                    }
                    return;
                }
                // A failing remote call is only logged; the command is not queued or retried.
                try {
                    mDealMessageService.onMessageIncoming(messageInfoModel, outOrInside, lifeModel);
                } catch (RemoteException e) {
                    if (McsLog.logEnabled) {
                        McsLog.d(TAG, "startProcessMessage() has happened error in start process message ." + e.getMessage());
                    }
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        ExceptionLogHelper.logException(e, new StringBuilder("startProcessMessage() has happened error in start process message ."), TAG);
                    }
                }
            }
        }
    }

    /**
     * Wraps the revoke message under command type 2; both the direct path and the queue runner end
     * in onRevoke with the same model.
     */
    @Override
    public void dispatchNotificationTask(RevokeMessage revokeMessage) {
        if (revokeMessage == null) {
            return;
        }

        RevokeMessageModel revokeModel = new RevokeMessageModel(revokeMessage);
        MessageCommand command = new MessageCommand(2);
        command.setRevokeModel(revokeModel);
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.onRevoke(revokeModel);
        } catch (RemoteException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "startProcessRevokeMessage() has happened error in start process message ." + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("startProcessRevokeMessage() has happened error in start process message ."), TAG);
            }
        }
    }

    /**
     * Copies the voice message field by field into a VoiceMessageModel, which is the object sent
     * over the binder. It is sent as type 3 to the service's dispatchCachedMessage.
     */
    @Override
    public void dispatchCachedMessage(VoiceMessage voiceMessage) {

        if (voiceMessage == null) {
            return;
        }
        VoiceMessageModel voiceMessageModel = new VoiceMessageModel();
        voiceMessageModel.payMoney = voiceMessage.getPayMoney();
        voiceMessageModel.otherMoney = voiceMessage.getOtherMoney();
        voiceMessageModel.templateType = voiceMessage.getTemplateType();
        voiceMessageModel.minVolume = voiceMessage.getMinVolume();
        voiceMessageModel.supportSilence = voiceMessage.isSupportSilence();
        voiceMessageModel.supportNotDisturb = voiceMessage.isSupportNotDisturb();
        voiceMessageModel.ttsSpeaker = voiceMessage.getTtsSpeaker();
        voiceMessageModel.ttsModel = voiceMessage.getTtsModel();
        voiceMessageModel.separatePushAndVoice = voiceMessage.isSeparatePushAndVoice();

        // When the attached notification or data message is absent, its global id becomes an empty
        // string rather than null.
        BaseMessage3 notificationMessage = voiceMessage.getSptNotificationMessage();
        voiceMessageModel.sptNotificationGlobalId = (null == notificationMessage) ? "" : notificationMessage.globalId;
        BaseMessage3 dataMessage = voiceMessage.getSptDataMessage();
        voiceMessageModel.sptDataGlobalId = (null == dataMessage) ? "" : dataMessage.globalId;

        voiceMessageModel.speakContent = voiceMessage.getSpeakContent();
        voiceMessageModel.ext = voiceMessage.getExt();
        voiceMessageModel.notifyPriority = voiceMessage.getNotifyPriority();

        voiceMessageModel.lockTime = voiceMessage.getLockTime();
        voiceMessageModel.clientVersion = voiceMessage.getClientVersion();
        // Fallback chain for the task id and the title: the voice message's own value first, then
        // the data message's app id or title, then the notification message's, else an empty
        // string. Example: with an empty task id, no data message and a notification whose app id
        // is A, ttsTaskId becomes A.
        String appMessageId = voiceMessage.getTtsTaskId();
        String appTitle = voiceMessage.getTitle();
        try {
            if (TextUtils.isEmpty(appMessageId)) {
                appMessageId =
                        (voiceMessage.getSptDataMessage() == null) ?
                                ((voiceMessage.getSptNotificationMessage() == null) ? "" : voiceMessage.getSptNotificationMessage().getAppId()) :
                                voiceMessage.getSptDataMessage().getAppId();
            }
            if (TextUtils.isEmpty(appTitle)) {
                appTitle =
                        (voiceMessage.getSptDataMessage() == null) ?
                                ((voiceMessage.getSptNotificationMessage() == null) ? "" : voiceMessage.getSptNotificationMessage().getTitle()) :
                                voiceMessage.getSptDataMessage().getTitle();
            }
        } catch (Exception ignored) {
        }

        voiceMessageModel.ttsTaskId = appMessageId;
        voiceMessageModel.title = appTitle;
        // The log line is written before globalId, packageName and notifyChannel are set, so those
        // three fields are not yet in it.
        if (McsLog.isLogEnabled()) {
            McsLog.d(TAG, "processVoiceMessage:" + voiceMessageModel.toString());
        }
        voiceMessageModel.globalId = voiceMessage.globalId;
        voiceMessageModel.packageName = voiceMessage.getPackageName();
        voiceMessageModel.notifyChannel = voiceMessage.getNotifyChannel();
        MessageCommand command = new MessageCommand(3);
        command.setVoiceModel(voiceMessageModel);
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.dispatchCachedMessage(voiceMessageModel);
        } catch (RemoteException e) {
            if (McsLog.logEnabled) {
                McsLog.d(TAG, "processVoiceMessage() has happened error in start process message ." + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                ExceptionLogHelper.logException(e, new StringBuilder("processVoiceMessage() has happened error in start process message ."), TAG);
            }
        }
    }

    /**
     * Badge messages travel as type 8 and reach the service's dispatchSimpleMessage by either
     * path.
     */
    @Override
    public void dispatchSimpleMessage(BadgeMessage badgeMessage) {
        if (badgeMessage == null) {
            return;
        }
        BadgeMessageModel badgeMessageModel = new BadgeMessageModel(badgeMessage);
        MessageCommand command = new MessageCommand(8);
        command.setBadgeModel(badgeMessageModel);
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.dispatchSimpleMessage(badgeMessageModel);
        } catch (RemoteException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "startProcessBadgeMessage() has happened error in start process message ." + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("startProcessBadgeMessage() has happened error in start process message ."), TAG);
            }
        }
    }

    /**
     * Shared path for lifecycle actions; the type number itself is the main payload. The queue
     * runner sends types 4, 5, 6, 7, 12, 13, 14 and 17 back to onProcessLife, while any other type
     * that is queued here reaches the default branch and is dropped. lifeModel may be null, as
     * sendStartupCommand passes; then no time is stamped and the command carries no model.
     */
    @Override
    public void onProcessLifeEvent(@MessageTypes.ProcessAction int messageModelType, MessageProcessLifeModel lifeModel) {
        MessageCommand command = new MessageCommand(messageModelType);
        if (lifeModel != null) {
            lifeModel.setBizProcessTime(System.currentTimeMillis());
            command.setLifeModel(lifeModel);
        }
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand finalCommand = command;
                McsLog.d(TAG, "bindService success");
                queueCommand(finalCommand);
            } else {
                McsLog.d(TAG, "bindService error");
            }
            return;
        }
        try {
            mDealMessageService.onProcessLife(messageModelType, lifeModel);
        } catch (RemoteException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "startBizCommandType() has happened error in start process message ." + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("startBizCommandType() has happened error in start process message ."), TAG);
            }
        }
    }

    /**
     * The direct path calls onNotificationOverdue for any type given. A queued command is replayed
     * by type, however, so only type 18 reaches onNotificationOverdue on replay.
     */
    @Override
    public void reportNotificationOverdue(String content, @MessageTypes.ProcessAction int messageModelType) {
        MessageCommand command = new MessageCommand(messageModelType);
        command.setContent(content);
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand finalCommand = command;
                McsLog.d(TAG, "bindService success");
                queueCommand(finalCommand);
            } else {
                McsLog.d(TAG, "bindService error");
            }
            return;
        }
        try {
            mDealMessageService.onNotificationOverdue(content);
        } catch (RemoteException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "startDeleteNotificationOverdue() has happened error in start process message ." + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("startDeleteNotificationOverdue() has happened error in start process message ."), TAG);
            }
        }
    }

    /**
     * Type 18 is the replay case that routes the queued content back to onNotificationOverdue.
     */
    @Override
    public void onNotificationOverdue(String content) {
        reportNotificationOverdue(content, 18);
    }


    /**
     * Here the command, type 11, is built only after a bind is accepted. One catch branch handles
     * remote and other exceptions alike.
     */
    @Override
    public void onPackageAction(String pkg, String status) {
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand command = new MessageProcessManager.MessageCommand(11);
                command.setPackageName(pkg);
                command.setNotificationState(status);
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.onPackageAction(pkg, status);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("updateNotificationPermission() has happened error ."), TAG);
            }
        }
    }

    /**
     * Replayed as type 10, with no payload.
     */
    @Override
    public void onPermissionRefresh() {
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand command = new MessageProcessManager.MessageCommand(10);
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.onPermissionRefresh();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("dealUpdateNotificationWhiteListCommand() has happened error ."), TAG);
            }
        }
    }

    /**
     * Replayed as type 22, with no payload.
     */
    @Override
    public void initPermission() {
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand command = new MessageProcessManager.MessageCommand(22);
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.initPermission();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("dealUpdateNotificationWhiteListCommand() has happened error ."), TAG);
            }
        }
    }

    /**
     * Replayed as type 16, with no payload.
     */
    @Override
    public void cleanCategories() {
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand command = new MessageProcessManager.MessageCommand(16);
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.cleanCategories();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("dealSuppressCategoryAppCommand() has happened error ."), TAG);
            }
        }
    }

    /**
     * Replayed as type 15, with no payload.
     */
    @Override
    public void refreshCategories() {
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand command = new MessageProcessManager.MessageCommand(15);
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.refreshCategories();
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("dealCategoryChannelCommand() has happened error ."), TAG);
            }
        }
    }

    /**
     * The caller's model is forwarded as is, with no conversion, under type 20. The runner reads
     * voipCancelModel straight from the field because the command has no getter for it.
     */
    @Override
    public void handleVoipCancel(VOIPCancelMessageModel model) {
        if (model == null) {
            return;
        }
        MessageCommand command = new MessageCommand(20);
        command.setVoipCancelModel(model);
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.handleVoipCancel(model);
        } catch (RemoteException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "startProcessMessage() has happened error in start process message ." + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("startProcessMessage() has happened error in start process message ."), TAG);
            }
        }
    }

    /**
     * Unbinds only while a binder is held, then clears the field in every case except a null
     * context. Commands still in mCommands stay queued and are replayed after the next successful
     * bind, when onServiceConnected drains them.
     */
    @Override
    public void onIdle() {
        if (mContext == null) {
            return;
        }
        if (mDealMessageService != null) {
            try {
                mContext.unbindService(connection);
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    ExceptionLogHelper.logException(e, new StringBuilder("unBindMessageDealService but exception happened :"), TAG);
                }
            }
        }

        mDealMessageService = null;
    }

    /**
     * Sent as type 9; the runner reads configChangeModel straight from the field because the
     * command has no getter for it.
     */
    @Override
    public void dealConfigChange(ConfigChangeCommandModel model) {
        if (model == null) {
            return;
        }
        MessageCommand command = new MessageCommand(9);
        command.setConfigChangeModel(model);
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                queueCommand(command);
            }
            return;
        }
        try {
            mDealMessageService.dealConfigChange(model);
        } catch (RemoteException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "startDealConfigChange() has happened error in start process message ." + e.getMessage());
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ExceptionLogHelper.logException(e, new StringBuilder("startDealConfigChange() has happened error in start process message ."), TAG);
            }
        }
    }


    /**
     * Uses neither the binder nor the queue; the call goes to MessageProcessor2's instance.
     */
    @Override
    public void startProcessSeedlingMessage(SeedlingMessage seedlingMessage) {
        MessageProcessor2.getInstance().startProcessSeedlingMessage(seedlingMessage);
    }

    /**
     * Lifecycle type 14, carrying the caller's model, which may be null.
     */
    @Override
    public void dealCircularTopDisplay(MessageProcessLifeModel model) {
        onProcessLifeEvent(14, model);
    }

    /**
     * Lifecycle type 5, carrying the caller's model.
     */
    @Override
    public void dealRankingTopDisplay(MessageProcessLifeModel model) {
        onProcessLifeEvent(5, model);
    }

    /**
     * The counts value rides in the permissionStatus field and comes back out for the service's
     * runCountedTask when type 19 is replayed.
     */
    @Override
    public void runCountedTask(int counts) {
        if (mDealMessageService == null) {
            if (bindMessageService()) {
                MessageProcessManager.MessageCommand command = new MessageProcessManager.MessageCommand(19);
                command.setPermissionStatus(counts);
                queueCommand(command);
                if (McsLog.isLogEnabled()) {
                    McsLog.d(TAG, "dealAppsPermissionStatistic: ");
                }
            }
            return;
        }
        try {
            mDealMessageService.runCountedTask(counts);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                ErrorLogger.logException(e, new StringBuilder("dealAppsPermissionStatistic() has happened error ."), TAG);
            }
        }
    }

    /**
     * Lifecycle type 13, carrying the caller's model.
     */
    @Override
    public void dealTopDisplayMessage(MessageProcessLifeModel model) {
        onProcessLifeEvent(13, model);
    }

    @Override
    public void runPendingTask() {
        // Each request gets a fresh life model whose start time is now. onProcessLifeEvent then
        // adds the biz process time.
        MessageProcessLifeModel model = new MessageProcessLifeModel();
        model.startTime = System.currentTimeMillis();
        onProcessLifeEvent(7, model);
    }

    /**
     * Same fresh-model pattern as runPendingTask, sent as lifecycle type 6.
     */
    @Override
    public void resetAllAlarmsAsync() {
        MessageProcessLifeModel model = new MessageProcessLifeModel();
        model.startTime = System.currentTimeMillis();
        onProcessLifeEvent(6, model);
    }

    /**
     * Same fresh-model pattern, sent as lifecycle type 4.
     */
    @Override
    public void syncStatus() {
        MessageProcessLifeModel model = new MessageProcessLifeModel();
        model.startTime = System.currentTimeMillis();
        onProcessLifeEvent(4, model);
    }

    /**
     * Lifecycle type 12, carrying the caller's model unchanged.
     */
    @Override
    public void dispatchProcessLife(MessageProcessLifeModel model) {
        onProcessLifeEvent(12, model);
    }

    /**
     * Only when C2SRequestResendManager.shouldResend returns true, this schedules lifecycle type
     * 17 on ThreadUtils.executeFixed. Any bind or remote call it triggers therefore runs off the
     * caller's thread.
     */
    @Override
    public void refreshBroadcastStatus() {
        if (C2SRequestResendManager.shouldResend()) {
            ThreadUtils.executeFixed(this::sendStartupCommand);
        }
    }

    @Override
    public void onPackageInstall(String pkg) {
        //do nothing
    }

    /**
     * Returns the result of Context.bindService. True means the system accepted the request, not
     * that a binder has arrived, which is why callers queue instead of calling. Each attempt
     * increments biz_process_start_count, and a refused bind also increments
     * bind_msg_process_failed_cnt.
     */
    private boolean bindMessageService() {
        if (mContext == null) {
            return false;
        }
        RuntimeStatusConfigMMKVManager.getInstance().incrementCount("biz_process_start_count");
        Intent intent = new Intent();
        intent.setClass(mContext, MessageDealService.class);
        intent.setPackage(PACKAGE_NAME);
        // The device id and the value returned by DeviceIdUtil.getImei travel as extras on the
        // bind intent.
        intent.putExtra("device_id", DeviceIdManager.getInstance().getDeviceId());
        intent.putExtra("client_id", DeviceIdUtil.getImei(mContext));
        // BIND_AUTO_CREATE makes the system create the service if it is not running, so the first
        // bind also starts it.
        boolean bindResult = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bindResult) {
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount("bind_msg_process_failed_cnt");
        }
        return bindResult;
    }

    /**
     * The service may have connected, and drained the queue, between the null check and this
     * add, so a command queued then is drained here.
     */
    private void queueCommand(MessageCommand command) {
        mCommands.add(command);
        if (mDealMessageService != null) {
            dispatchQueued();
        }
    }

    /**
     * Hands the shared deque, and the binder held at this moment, to a CommandQueueRunner on the
     * fixed pool; the runner keeps that binder even if the field changes later. An empty deque
     * schedules nothing. If two runners overlap, pollFirst removes each command, so no command is
     * sent twice.
     */
    private void dispatchQueued() {

        int size = mCommands == null ? 0 : mCommands.size();
        if (size <= 0) {
            return;
        }
        ThreadUtils.executeFixed(new CommandQueueRunner(mCommands, mDealMessageService));
    }

    /**
     * Lifecycle type 17 with no life model; refreshBroadcastStatus schedules it on a worker
     * thread.
     */
    private void sendStartupCommand() {
        onProcessLifeEvent(17, null);
    }


    /**
     * Binding death, a null binding and a disconnect all clear the binder, so the next entry point
     * rebinds. Only onServiceConnected sets it, and it then drains whatever was queued while the
     * binder was absent.
     */
    final class ProcessServiceConnection implements ServiceConnection {

        @Override
        public void onBindingDied(ComponentName componentName) {
            mDealMessageService = null;
        }

        @Override
        public void onNullBinding(ComponentName componentName) {
            mDealMessageService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            McsLog.d(TAG, "onServiceConnected success");
            // Stub.asInterface returns the local implementation in-process or a proxy across
            // processes. Storing it before dispatchQueued lets the runner receive a non-null
            // binder.
            mDealMessageService = IMessageProcessService.Stub.asInterface(iBinder);
            dispatchQueued();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mDealMessageService = null;
        }
    }

    /**
     * Mutable holder for one deferred call. commandType picks the branch in
     * CommandQueueRunner.run, and only the fields that branch reads need to be set.
     */
    static class MessageCommand {
        @MessageTypes.MessageType
        private int commandType;
        private int subType;
        private MessageProcessLifeModel lifeModel;
        private MessageInfoModel messageInfo;
        private String content;
        private String packageName;
        private BadgeMessageModel badgeModel;
        /**
         * Carries the outOrInside value passed to startProcessMessage.
         */
        private String extraInfo;
        /**
         * Status string from onPackageAction, replayed together with packageName.
         */
        private String notificationState;
        /**
         * Carries the counts argument of runCountedTask.
         */
        private int permissionStatus;
        private RevokeMessageModel revokeModel;
        private VoiceMessageModel voiceModel;
        private VOIPCancelMessageModel voipCancelModel;
        private ConfigChangeCommandModel configChangeModel;

        MessageCommand(@MessageTypes.MessageType int commandType) {
            this.commandType = commandType;
        }

        public BadgeMessageModel getBadgeModel() {
            return badgeModel;
        }

        MessageProcessLifeModel getLifeModel() {
            return lifeModel;
        }

        MessageInfoModel getMessageInfo() {
            return messageInfo;
        }

        int getCommandType() {
            return commandType;
        }

        int getSubType() {
            return subType;
        }

        String getContent() {
            return content;
        }

        String getPackageName() {
            return packageName;
        }

        int getPermissionStatus() {
            return permissionStatus;
        }

        String getExtraInfo() {
            return extraInfo;
        }

        RevokeMessageModel getRevokeModel() {
            return revokeModel;
        }

        String getNotificationState() {
            return notificationState;
        }

        VoiceMessageModel getVoiceModel() {
            return voiceModel;
        }

        public void setNotificationState(String notificationState) {
            this.notificationState = notificationState;
        }

        public void setVoipCancelModel(VOIPCancelMessageModel model) {
            this.voipCancelModel = model;
        }

        public void setVoiceModel(VoiceMessageModel voiceModel) {
            this.voiceModel = voiceModel;
        }

        public void setBadgeModel(BadgeMessageModel badgeModel) {
            this.badgeModel = badgeModel;
        }

        public void setConfigChangeModel(ConfigChangeCommandModel model) {
            this.configChangeModel = model;
        }

        void setLifeModel(MessageProcessLifeModel lifeModel) {
            this.lifeModel = lifeModel;
        }

        void setMessageInfo(MessageInfoModel messageInfo) {
            this.messageInfo = messageInfo;
        }

        void setCommandType(int commandType) {
            this.commandType = commandType;
        }

        void setSubType(int subType) {
            this.subType = subType;
        }

        void setContent(String content) {
            this.content = content;
        }

        void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        void setPermissionStatus(int permissionStatus) {
            this.permissionStatus = permissionStatus;
        }

        void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        void setRevokeModel(RevokeMessageModel revokeModel) {
            this.revokeModel = revokeModel;
        }
    }

    private static final class InstanceHolder {
        private static MessageProcessManager INSTANCE = new MessageProcessManager();
    }

    /**
     * Drains the shared deque on a worker thread, replaying each command against the binder
     * captured at construction.
     */
    private static class CommandQueueRunner implements PushRunnable {
        private final LinkedBlockingDeque<MessageCommand> queue;
        private final IMessageProcessService service;

        CommandQueueRunner(LinkedBlockingDeque<MessageCommand> queue, IMessageProcessService service) {
            this.service = service;
            this.queue = queue;
        }

        @Override
        public void run() {
            // With no binder, every queued command stays in place for a later drain.
            if(service == null){
                return;
            }

            try {
                while (true) {
                    // pollFirst removes the head without blocking, so the loop ends as soon as the
                    // deque is empty. Commands added while it runs are picked up by this same
                    // loop.
                    MessageCommand command = queue.pollFirst();

                    if (command == null) {
                        return;
                    }
                    int messageModelType = command.getCommandType();
                    if (McsLog.isLogEnabled()) {
                        McsLog.d(TAG, "MessageInfoModel messageInfoModel -- messageModelType: " + messageModelType);
                    }
                    MessageInfoModel messageInfoModel;
                    // Each case calls the same service method that the matching entry point calls
                    // directly. For example, type 11 rebuilds onPackageAction from packageName and
                    // notificationState.
                    switch (messageModelType) {
                        case 1:
                            messageInfoModel = command.getMessageInfo();
                            service.onMessageIncoming(messageInfoModel, command.getExtraInfo(), command.getLifeModel());
                            if (McsLog.logEnabled) {
                                McsLog.d(TAG, "MessageInfoModel messageInfoModel -- messageModelType processMessage: " + messageInfoModel);
                            }
                            break;
                        case 2:
                            service.onRevoke(command.getRevokeModel());
                            break;
                        case 8:
                            service.dispatchSimpleMessage(command.getBadgeModel());
                            break;
                        case 3:
                            service.dispatchCachedMessage(command.getVoiceModel());
                            break;
                        case 22:
                            service.initPermission();
                            break;
                        case 11:
                            service.onPackageAction(command.getPackageName(), command.getNotificationState());
                            break;
                        case 10:
                            service.onPermissionRefresh();
                            break;
                        case 15:
                            service.refreshCategories();
                            break;
                        case 16:
                            service.cleanCategories();
                            break;
                        case 9:
                            service.dealConfigChange(command.configChangeModel);
                            break;
                        case 19:
                            service.runCountedTask(command.getPermissionStatus());
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 12:
                        case 13:
                        case 14:
                        case 17:
                            service.onProcessLife(messageModelType, command.getLifeModel());
                            break;
                        case 18:
                            service.onNotificationOverdue(command.getContent());
                            break;
                        case 20:
                            service.handleVoipCancel(command.voipCancelModel);
                            break;
                        // A command with an unlisted type is already removed from the deque, so it
                        // is dropped here.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d(TAG, "exception happened in deal cached classify task .");
                }
            }
        }
    }
}
