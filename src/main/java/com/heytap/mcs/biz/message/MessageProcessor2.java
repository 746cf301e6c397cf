/*
 * Receives push messages, package events, permission triggers and config commands as a single
 * process-wide instance, and hands nearly all of the work to background executors. Most message
 * paths follow the same steps. The method stamps the lifecycle model's dispatch time, then either
 * wraps the message in a MessageProcessDispatchTask or builds a ProcessMessageTask around the
 * processor picked by the MessageTypeMapper key. When no processor is found, the message falls
 * back to MessageThread.enqueue. Two fields are shared across threads: the processing flag and
 * lastBatchTime, which together let only one top-display batch run at a time. A config change of
 * type 1 rebuilds and reposts already-posted notifications of a fixed set of styles.
 */
package com.heytap.mcs.biz.message;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.category.CategoryChannelManager;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.message.model.ConfigChangeCommandModel;
import com.heytap.mcs.biz.message.model.MessageInfoModel;
import com.heytap.mcs.biz.message.model.VOIPCancelMessageModel;
import com.heytap.mcs.biz.whitelist.task.NotificationPermissionConfigTask;
import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MessageExtInfo;
import com.heytap.mcs.taldalor.model.message.MessageProcessLifeModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.RevokeMessage;
import com.heytap.mcs.taldalor.model.message.SeedlingMessage;
import com.heytap.mcs.taldalor.model.message.VoiceMessage;
import com.heytap.mcs.taldalor.model.message.VoipCancelMessage;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.utils.ThreadUtils;

import app.c2s.C2SRequestResendManager;
import app.db3.NotificationWhiteListStore;
import app.db3.OverdueMessageStore;
import dispatch.DealScreenOnMessageTask;
import dispatch.MessageProcessDispatchTask;
import dispatch.ProcessMessageTask;
import dispatch.TopDisplayMessageDispatchTask;
import executor2.BizMessageWorker;
import executor2.CommonMessageWorker;
import executor2.TransmitMessageWorker;
import push.task.MessageFilter;
import app.log.McsLog;
import app.push.notify.NotificationHelper;
import app.push.notify.NotificationSortHelper;
import app.overdue.OverdueMessageHandler;
import app.voice.ProcessorFactory;
import app.push.dispatch2.MessageActionThread;
import app.push.dispatch2.MessageModelConverter;
import app.push.dispatch2.MessageProcessStatusManager;
import app.push.dispatch2.MessageThread;
import app.push.dispatch2.MessageTypeMapper;
import app.push.dispatch2.PushMessageUtil;
import circular.ScreenOffMessages;
import app.push.seedling.SeedlingMessageHandler;
import app.notification.stat.NotificationSwitchReporter;
import app.task2.BaseMessageTask;
import app.task2.DealTimedMessageTask;
import app.task2.InitPermissionTask;
import notify.whitelist.NotificationWhiteListManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageProcessor2 implements MessageProcessor {
    public static final String TAG = "c";
    /**
     * True while a top-display batch is running. It is taken by compareAndSet in
     * dealTopDisplayMessage and cleared by the batch's done callback, or forcibly once the batch
     * is more than 10 seconds old.
     */
    public final AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * Start time in milliseconds of the batch that last took the processing flag. It is volatile
     * so a caller on another thread reads the latest value when checking the 10-second timeout.
     */
    public volatile long lastBatchTime = 0;
    /**
     * Holder idiom: the instance is built when the holder class is first initialised, which
     * happens on the first getInstance call, and JVM class initialisation runs that only once.
     */
    public static class InstanceHolder {
        public static MessageProcessor2 instance = new MessageProcessor2();
    }

    /**
     * Application context captured at construction; every task created by this class receives it.
     */
    public final Context context = BaseApplication.getAppContext();

    /**
     * One task object built once with a false flag; runPendingTask submits this same object every
     * time rather than creating a new one.
     */
    public final DealTimedMessageTask pendingTask = new DealTimedMessageTask(context, false);

    public MessageProcessor2() {
    }

    public static MessageProcessor2 getInstance() {
        return InstanceHolder.instance;
    }

    // 列表为空，或含有 null 或负数下标时返回 true
    public static boolean isNegativeIndexList(List<Integer> indexList) {
        // For example, [0, 2] returns false, [3, -1] returns true when it reaches the second
        // element, and null or an empty list return true straight away.
        if (indexList == null || indexList.isEmpty()) {
            return true;
        }
        for (Integer index : indexList) {
            if (index == null || index < 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void processMessage(BaseMessage2 message, MessageInfoModel messageInfoModel, MessageProcessLifeModel model) {
        // Delegates with an empty source, so a NotificationMessage2 handled this way ends up with
        // extraText set to "".
        startProcessMessage(message, messageInfoModel, "", model);
    }

    @Override
    public void onProcessLifeEvent(int type, MessageProcessLifeModel processLifeModel) {

    }

    @Override
    public void dispatchProcessLife(MessageProcessLifeModel model) {
        // A null model is accepted here: only the timestamp is skipped, and the null is still
        // passed on to DealScreenOnMessageTask.
        if (model != null) {
            model.setDispatchTime(System.currentTimeMillis());
        }
        ThreadUtils.executeFixed(new DealScreenOnMessageTask(context, model));
    }

    @Override
    public void initPermission() {
        // Runs the native permission config on the dispatch executor, wrapped in an
        // InitPermissionTask named "init_permission", so the caller is not blocked.
        ThreadUtils.executeDispatch(new InitPermissionTask("init_permission", new Runnable() {
            @Override
            public void run() {
                NotificationWhiteListManager.getInstance().applyNativePermissionConfig();
            }
        }));
    }

    @Override
    public void onPermissionRefresh() {
        NotificationWhiteListManager.getInstance().refresh();
    }

    @Override
    public void refreshCategories() {
        CategoryChannelManager.getInstance().dealCategoryChannelConfig(context);
    }

    @Override
    public void cleanCategories() {
        CategoryChannelManager.getInstance().dealSuppressAppConfig(context);
    }

    public boolean isAllWorkersIdle() {
        // Returns true only when all three workers report idle; the check stops at the first busy
        // worker.
        return BizMessageWorker.getInstance().isIdle() && CommonMessageWorker.getInstance().isIdle()
                && TransmitMessageWorker.getInstance().isIdle();
    }

    @Override
    public void onPackageInstall(String packageName) {
        // Only packages that already have a stored whitelist bean get a config task; it is tagged
        // "install" and carries the stored version.
        NotificationWhiteListBean bean = NotificationWhiteListStore.queryData(context, packageName);
        if (bean == null) {
            return;
        }
        ThreadUtils.executeFixed(new NotificationPermissionConfigTask(context, bean, "install", bean.getVersion()));
    }

    /**
     * 产品包更新或者卸载，获取一次配置
     *
     * @param packageName 产品包名
     */
    @Override
    public void onPackageAction(String packageName, String action) {
        // Same lookup as onPackageInstall, but the caller's action string is passed through
        // instead of "install".
        NotificationWhiteListBean bean = NotificationWhiteListStore.queryData(context, packageName);
        if (bean == null) {
            return;
        }
        //获取更新或卸载产品包配置
        ThreadUtils.executeFixed(new NotificationPermissionConfigTask(context, bean, action, bean.getVersion()));
    }


    @Override
    public void startProcessMessage(BaseMessage2 message, MessageInfoModel messageInfoModel, String source, MessageProcessLifeModel model) {
        // The log uses the message, so it is written only when the message is non-null; a null
        // message still reaches the dispatch task below.
        if (message != null && McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "startProcessMessage() : start DispatchMessage, taskId = "
                    + message.getPackageName() + ", package = " + message.getAppId());
        }
        if (model != null) {
            // Stamped before anything is queued, so the dispatch time reflects entry into this
            // method rather than the time the task starts.
            model.setDispatchTime(System.currentTimeMillis());
        }
        // Only NotificationMessage2 carries the lifecycle model and source on the message itself;
        // other types reach them only through the task's constructor arguments.
        if (message instanceof NotificationMessage2) {
            ((NotificationMessage2) message).setProcessLifeModel(model);
            ((NotificationMessage2) message).extraText = source;
        }
        ThreadUtils.executeFixed(new MessageProcessDispatchTask(context, message, messageInfoModel, source, model));
    }

    @Override
    public void dispatchNotificationTask(RevokeMessage revokeMessage) {
        // A null revoke message is dropped without logging; otherwise it is dispatched through the
        // same task type as regular messages.
        if (revokeMessage == null) return;
        ThreadUtils.executeFixed(new MessageProcessDispatchTask(context, revokeMessage));
    }

    @Override
    public void startProcessSeedlingMessage(SeedlingMessage seedlingMessage) {
        if (seedlingMessage == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "startProcessSeedlingMessage() has happened error in start process message. " +
                        "message is null");
            }
            return;
        }

        // Unlike most methods here, this one runs synchronously on the caller's thread. It runs
        // the message only when the context exists and the looked-up processor is a
        // SeedlingMessageHandler; any other processor, or none, makes it return silently.
        MessageFilter processor = ProcessorFactory.getInstance().getProcessor(MessageTypeMapper.getProcessorKey(seedlingMessage));
        if (context != null && processor instanceof SeedlingMessageHandler) {
            // Exceptions from the processor are caught and only logged when logging is on, so they
            // never reach the caller.
            try {
                processor.accept(context, seedlingMessage);
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    ErrorLogger.logException(e,
                            new StringBuilder("startProcessSeedlingMessage() has happened error in start process message. "),
                            TAG);
                }
            }
        }
    }

    @Override
    public void dispatchCachedMessage(VoiceMessage cachedVoiceMessage) {
        if (cachedVoiceMessage == null) {
            return;
        }
        // Both the processor lookup and the submit happen on the fixed executor, not on the
        // caller's thread.
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                try {
                    String messageSource = MessageTypeMapper.getProcessorKey(cachedVoiceMessage);
                    MessageFilter processor = ProcessorFactory.getInstance().getProcessor(messageSource);
                    // With a processor, the message runs as a ProcessMessageTask on
                    // CommonMessageWorker with runState explicitly set to 0; dispatchSimpleMessage
                    // leaves runState at its default instead.
                    if (processor != null) {
                        BaseMessageTask smallTask = new ProcessMessageTask(context, processor, cachedVoiceMessage);
                        smallTask.runState = 0;
                        CommonMessageWorker.getInstance().submit(smallTask);
                    } else {
                        MessageThread.enqueue(context, cachedVoiceMessage);
                    }
                } catch (Exception e) {
                    // Any exception during lookup or submit sends the message to
                    // MessageThread.enqueue, the same path used when no processor exists.
                    MessageThread.enqueue(context, cachedVoiceMessage);
                }
            }
        });
    }

    @Override
    public void dispatchSimpleMessage(BadgeMessage simpleMessage) {
        if (simpleMessage == null) {
            return;
        }
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                try {
                    String messageSource = MessageTypeMapper.getProcessorKey(simpleMessage);
                    MessageFilter processor = ProcessorFactory.getInstance().getProcessor(messageSource);
                    // Same routing as dispatchCachedMessage: a processor means
                    // CommonMessageWorker, no processor or an exception means
                    // MessageThread.enqueue.
                    if (processor != null) {
                        BaseMessageTask smallTask = new ProcessMessageTask(context, processor, simpleMessage);
                        CommonMessageWorker.getInstance().submit(smallTask);
                    } else {
                        MessageThread.enqueue(context, simpleMessage);
                    }
                } catch (Exception e) {
                    MessageThread.enqueue(context, simpleMessage);
                }
            }
        });
    }

    @Override
    public void runPendingTask() {
        // The field is final and set at construction, so this check only guards against it being
        // null.
        if (pendingTask != null) {
            ThreadUtils.executeFixed(pendingTask);
        }
    }

    @Override
    public void resetAllAlarmsAsync() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "resetAllAlarms() Begin ");
        }
        AlarmResetTask alarmResetTask = new AlarmResetTask(context);
        // Posted to MessageActionThread rather than ThreadUtils, so the alarm reset runs on that
        // thread's queue.
        MessageActionThread.postTask(context, alarmResetTask);
    }

    /**
     * A static nested class, so it holds only the context it is given and no reference to the
     * processor.
     */
    public static class AlarmResetTask implements Runnable {

        public final Context context;

        public AlarmResetTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            PushMessageUtil.resetAllAlarms(context);
        }
    }

    @Override
    public void runCountedTask(int type) {
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                // The count is raised before the work and lowered after it, so the status manager
                // sees this task as running for its whole duration.
                MessageProcessStatusManager.getInstance().increaseTaskCount();
                // Only the low three bits of type trigger a report. For example, type 4 gives 4 &
                // 7 = 4 and is reported, while type 8 gives 8 & 7 = 0 and is not.
                if ((type & 7) != 0) {
                    NotificationSwitchReporter.getInstance().reportNotificationPermission(context, type);
                }
                MessageProcessStatusManager.getInstance().decreaseTaskCountAndJudgeExitProcess();
            }
        });

    }

    @Override
    public void refreshBroadcastStatus() {
        // shouldResend is checked on the caller's thread; the cached requests are processed on the
        // executor only when it returns true.
        if (C2SRequestResendManager.shouldResend()) {
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    C2SRequestResendManager.getInstance().dealCachedRequests(context);
                }
            });
        }
    }

    @Override
    public void dealCircularTopDisplay(MessageProcessLifeModel model) {
        // Takes active messages of style 8 and handles only the first one. If there are none, it
        // deletes overdue top messages of the same style instead.
        if (model != null) {
            model.setDispatchTime(System.currentTimeMillis());
        }
        //获取消息列表
        List<NotificationMessage2> notificationMessageList2 =
                NotificationSortHelper.listActiveMessagesByStyle(context, 8);
        if (notificationMessageList2 != null && notificationMessageList2.size() > 0) {
            //取出第一条消息，在进行处理
            NotificationMessage2 notificationMessage2 = notificationMessageList2.get(0);
            // The message is marked not to show in notice and given this call's lifecycle model
            // before it is routed.
            notificationMessage2.setShowInNotice(false);
            notificationMessage2.setProcessLifeModel(model);
            //获取消息处理器类型
            String messageSource = MessageTypeMapper.getProcessorKey(notificationMessage2);
            //获取消息处理器
            MessageFilter processor = ProcessorFactory.getInstance().getProcessor(messageSource);
            if (processor != null) {
                //构造处理任务，按消息优先级提交任务到线程池
                BaseMessageTask smallTask = new ProcessMessageTask(context, processor, notificationMessage2);
                // Here runState carries the message priority from MessageTypeMapper, whereas the
                // cached voice path uses 0, and the task goes to BizMessageWorker.
                smallTask.runState = MessageTypeMapper.getMessagePriority(notificationMessage2);
                BizMessageWorker.getInstance().submit(smallTask);
            } else {
                //当前消息无对应处理器，进入消息队列
                MessageThread.enqueue(context, notificationMessage2);
            }
        } else {
            //清除过期的数据
            NotificationSortHelper.deleteOverdueTopMessagesByStyle(context, 8);
            McsLog.debugTagged(TAG, "dealCircularTopDisplayMessage: null");
        }
    }

    @Override
    public void dealRankingTopDisplay(MessageProcessLifeModel model) {
        // Same flow as dealCircularTopDisplay but for style 10, with a different log text.
        if (model != null) {
            model.setDispatchTime(System.currentTimeMillis());
        }
        //获取消息列表
        List<NotificationMessage2> notificationMessageList2 = NotificationSortHelper.listActiveMessagesByStyle(context, 10);
        if (notificationMessageList2 != null && notificationMessageList2.size() > 0) {
            //取出第一条消息，在进行处理
            NotificationMessage2 notificationMessage2 = notificationMessageList2.get(0);
            notificationMessage2.setShowInNotice(false);
            notificationMessage2.setProcessLifeModel(model);
            //获取消息处理器类型
            String messageSource = MessageTypeMapper.getProcessorKey(notificationMessage2);
            //获取消息处理器
            MessageFilter processor = ProcessorFactory.getInstance().getProcessor(messageSource);
            if (processor != null) {
                //构造处理任务，按消息优先级提交任务到线程池
                BaseMessageTask smallTask = new ProcessMessageTask(context, processor, notificationMessage2);
                smallTask.runState = MessageTypeMapper.getMessagePriority(notificationMessage2);
                BizMessageWorker.getInstance().submit(smallTask);
            } else {
                //当前消息无对应处理器，进入消息队列
                MessageThread.enqueue(context, notificationMessage2);
            }
        } else {
            //清除过期的数据
            NotificationSortHelper.deleteOverdueTopMessagesByStyle(context, 10);
            McsLog.debugTagged(TAG, "dealCircularRankingListTopDisplayMessage: null");
        }
    }

    @Override
    public void dealTopDisplayMessage(MessageProcessLifeModel model) {
        if (model != null) {
            model.setDispatchTime(System.currentTimeMillis());
        }
        // Read separately from the model's timestamp; this value drives both the timeout check and
        // lastBatchTime.
        long now = System.currentTimeMillis();

        // 10 秒兜底：防止标志位因某些原因卡住
        if (processing.get() && now - lastBatchTime > 10_000) {
            // For example, if lastBatchTime is 1000 and now is 12000, the batch is 11000 ms old,
            // so the flag is cleared and the compareAndSet below can succeed.
            processing.set(false);
        }


        // Only one caller wins the swap from false to true. Every loser increments the persisted
        // "pull_down_noti_bar_ignored_count" counter and returns without queueing anything.
        if (!processing.compareAndSet(false, true)) {
            // 另一条任务已在跑，直接跳过
            RuntimeStatusConfigMMKVManager.getInstance().incrementCount("pull_down_noti_bar_ignored_count");
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "dealTopDisplayMessage: another batch is processing, skip");
            }
            return;
        }

        // Set only after winning the flag, so the 10-second timeout is measured from the start of
        // this batch.
        lastBatchTime = now;

        // TopDisplayMessageDispatchTask is handed this callback to clear the flag; if the callback
        // never runs, the flag stays set until a later call finds the batch older than 10 seconds.
        Runnable doneCallback = () -> resetProcessingFlag();
        ThreadUtils.executeFixed(new TopDisplayMessageDispatchTask(context, model, doneCallback));
    }

    public final void resetProcessingFlag() {
        // Clears the flag so that the next dealTopDisplayMessage call can win the compareAndSet.
        processing.set(false); // 批处理完成后恢复
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealTopDisplayMessage: batch done, reset processing flag=false");
        }
    }

    @Override
    public void onNotificationOverdue(String sign) {
        // Forwards the sign with the fixed reason value 18.
        reportNotificationOverdue(sign, 18);
    }

    @Override
    public void handleVoipCancel(VOIPCancelMessageModel model) {
        if (model == null) return;
        // The model is converted into a VoipCancelMessage and dispatched with a freshly fetched
        // application context rather than the stored field.
        VoipCancelMessage message = MessageModelConverter.toVoipCancelMessage(model);
        ThreadUtils.executeFixed(new MessageProcessDispatchTask(
                BaseApplication.getAppContext(), message));
    }


    @Override
    public void syncStatus() {
        // Runs the overdue handler synchronously on the caller's thread, not through an executor.
        new OverdueMessageHandler(context).run(context);
    }

    @Override
    public void reportNotificationOverdue(String sign, int reason) {
        // Deletes rows from the "notification_overdue" table whose globalID equals sign.
        OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{
                "globalID"}, new String[]{sign});
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void dealConfigChange(ConfigChangeCommandModel model) {
        if (model == null) return;
        // Only type 1 is handled; a null model or any other type returns without doing anything.
        if (1 == model.getType()) {
            ArrayList<String> styles = new ArrayList<>();
            styles.add(String.valueOf(6));
            styles.add(String.valueOf(7));
            // Style 4 is added only on SDK levels below 36, so newer devices skip messages of that
            // style.
            if (Build.VERSION.SDK_INT < 36) {
                styles.add(String.valueOf(4));
            }
            styles.add(String.valueOf(5));
            styles.add(String.valueOf(9));
            styles.add(String.valueOf(10));
            final List<NotificationMessage2> messages = NotificationSortHelper.listPostedMessagesByStyles(context, styles);
            // The list is read on the caller's thread, and an empty result returns before anything
            // is scheduled.
            if (messages.isEmpty()) return;
            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    for (NotificationMessage2 message : messages) {
                        if (message == null) continue;
                        boolean isForceCancel = false;
                        boolean isUseNotifyId2 = false;
                        String reason = null;
                        // Open-app and copy-mode messages use the shown notify id; every other
                        // message uses retryCount.
                        boolean isOpenApp = message.isTypeCode10();
                        boolean isSpecialAnnounce = message.isCopyMode();
                        if (isOpenApp || isSpecialAnnounce) {
                            isUseNotifyId2 = true;
                        }
                        MessageExtInfo extInfo2 = message.getMessageExtInfo();
                        // An open-app message with no screen-off record for its globalId is
                        // skipped entirely: it is neither cancelled nor reposted.
                        if (isOpenApp && !ScreenOffMessages.getInstance().hasRecordByMessageId(message.globalId)) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "startDealConfigChange hasRecordByMessageId:false");
                            }
                            continue;
                        }
                        // isOpenApp implies isUseNotifyId2, so by the time the else-if runs,
                        // extInfo2 is non-null for open-app messages. For example, an open-app
                        // message whose showed-index list is [-1] is force-cancelled with reason
                        // "negative_index".
                        if (isUseNotifyId2 && extInfo2 == null) {
                            isForceCancel = true;
                            reason = "extInfo_null";
                        } else if (isOpenApp && isNegativeIndexList(extInfo2.getShowedMaterialIndexList())) {
                            isForceCancel = true;
                            reason = "negative_index";
                        }

                        if (isForceCancel) {
                            if (McsLog.isLogEnabled()) {
                                StringLogAppender.appendAndLog(new StringBuilder("startDealConfigChange: cancel notifications, reason=")
                                        .append(reason).append(", pkg=").append(message.getAppId()).append(", msgId="),
                                        message.globalId, TAG);
                            }
                            // A forced cancel calls isAnyNotificationShown for the message and
                            // then moves on without building or sending a notification.
                            NotificationHelper.getInstance().isAnyNotificationShown(context, message);
                            continue;
                        }

                        // Each remaining message gets its notification rebuilt from scratch with a
                        // fixed set of builder options.
                        Notification notification = NotificationHelper.getInstance().buildNotificationWithAllOptions(context, message, false, true, false, false, true, null);
                        // For example, a copy-mode message uses getShownNotifyId(), while a plain
                        // style-5 message that is neither open-app nor copy-mode uses its
                        // retryCount.
                        int notifyId = isUseNotifyId2 ? message.getShownNotifyId() : message.retryCount;
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugTagged("MessageDeal#dealConfigCommandType", "configchange" + notifyId + message.getAppId());
                        }

                        // The rebuilt notification is sent under the notify id chosen above, so
                        // the id source must match the one the message was first shown with.
                        NotificationHelper.getInstance().sendNotification(context, message, notifyId, notification);
                    }

                }
            });

        }

    }

}
