/*
 * Handles unprocessed timed push messages, either deleting each qualifying one as expired or
 * queuing it again for sending over HTTP. run marks the alarm message status as active, then
 * either processes at once or first runs a NetworkJudgeTask whose callback processes only when the
 * network is available. Processing reads up to 30 app messages and up to 30 SPT notifications from
 * MessageStore. It skips entries that are null, have display type 1, or lack exactly one action
 * and one click, deletes expired ones on the database write thread and re-enqueues the rest. When
 * both lists are empty the alarm status is cleared.
 */
package app.task2;

import android.content.Context;

import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.DefaultPushMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import java.util.LinkedList;
import java.util.List;

import app.log.McsLog;
import app.notification.IntLogHelper;
import app.push.dispatch2.HttpThread;
import app.push.dispatch2.MessageProcessStatusManager;
import app.push.dispatch2.MessageStore;

import dispatch.NetworkJudgeTask;

import logging.BoolLogAppender;

import push.task2.PushRunnable;

/**
 * 定时消息任务
 */
public class DealTimedMessageTask implements PushRunnable {
    public static final String TAG = "Debug_".concat(DealTimedMessageTask.class.getSimpleName());

    public final Context context;
    /**
     * Set from isInitial in the constructor; when true, run defers processing to networkChecker.
     */
    public boolean useNetworkCheck = false;
    public final NetworkJudgeTask networkChecker;

    /**
     * 网络检查结果回调
     */
    public class NetworkCheckCallback extends NetworkJudgeTask.NetworkJudgeAdapter {
        /**
         * When the check reports no network, nothing is processed, and as far as this class is
         * concerned the alarm status set in run stays true.
         */
        public NetworkCheckCallback() {
            super(0);
        }

        @Override
        public void onNetworkChecked(boolean available) {
            if (available) {
                dealCancelledTimedMessages(context);
            }
        }
    }


    public DealTimedMessageTask(Context context, boolean isInitial) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "DealTimedMessageTask() constructor");
        }

        // The application context is stored, and networkChecker and the callback's processing use
        // that same context, so an activity context passed in is not retained.
        this.context = context.getApplicationContext();
        this.networkChecker = new NetworkJudgeTask(this.context, new NetworkCheckCallback());
        this.useNetworkCheck = isInitial;

    }


    public final void dealCancelledTimedMessages(final Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealCancelledTimedMessages() begin :");
        }

        // The limit of 30 applies to each of the two queries separately, so one pass handles at
        // most 30 app messages and 30 SPT notifications.
        final int count = 30;
        LinkedList<AppMessage> appMessageList = MessageStore.getNotProcessedTimedAppMessages(context, count);

        if (McsLog.logEnabled) {
            String messageCount;
            messageCount = appMessageList == null ? "empty" : "" + appMessageList.size();
            StringLogAppender.appendAndLog(new StringBuilder("appMessageList for timed task list count from getNotProcessedTimedDisplayAppMessageListWithConditionsAndLimit : "), messageCount, TAG);
        }


        // A null list is treated like an empty one, giving a size of 0 so the loop is skipped.
        final int appSize = appMessageList == null ? 0 : appMessageList.size();
        for (int i = 0; i < appSize; i++) {
            AppMessage appMessage = appMessageList.get(i);

            if (appMessage == null) {
                continue;
            }

            if (appMessage.getDisplayType() == 1) {
                continue;
            }

            // Only messages with exactly one action and one click are handled. For example, action
            // count 1 with click count 2 is skipped and left in the store.
            if (appMessage.getActionCount() != 1 || appMessage.getClickCount() != 1) {
                continue;
            }

            if (isAppMessageOverTime(appMessage)) {
                StatisticUtil.statisticMessageException(context, appMessage, "2");//统计消息过期

                final AppMessage finalAppMessage = appMessage;
                // Deletion runs on the database write thread, so it may finish after this loop has
                // moved on. Both deletes use the message's package name value as the key: for the
                // taskID column of app_message and for revoke_message.
                ThreadUtils.executeDbWrite(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       MessageStore.deleteMessageById(context, "app_message", "taskID", finalAppMessage.getPackageName());
                                                       MessageStore.deleteMessageByMessageId(context, "revoke_message", finalAppMessage.getPackageName());
                                                   } catch (Exception e) {
                                                       McsLog.errorWithLineTag("dispatchMessageEntity--Exception");
                                                   }
                                               }
                                           }
                );
            } else {//重试
                // For app messages the package name value fills both the second and third
                // constructor arguments, whereas the SPT branch passes globalId third. The delay
                // of 0 enqueues the message for immediate sending.
                DefaultPushMessage defaultPushMessage = new DefaultPushMessage(appMessage.getNotifyId(), appMessage.getPackageName(), appMessage.getPackageName(), appMessage.getAppId(), appMessage.getMessageKind());
                HttpThread.enqueue(context.getApplicationContext(), defaultPushMessage, 0L);
            }
        }

        // The SPT query runs even when the app list was empty, because the emptiness check below
        // needs both sizes.
        final List<NotificationMessage2> sptList = MessageStore.getNotProcessedTimedSptNotifications(context, count);
        final int sptSize = sptList == null ? 0 : sptList.size();

        // Exits only when both lists are empty. If either had entries, the alarm status set in run
        // is left on, even if the filters skipped every entry.
        if (appSize <= 0 && sptSize <= 0) {
            McsLog.debugTagged(TAG, "dealCancelledTimedMessages() but the message lists size is null will exit current processor .");
            exitCurrentProcessor();
            return;
        }
        if (McsLog.logEnabled) {
            IntLogHelper.logWithInt("sptNotificationMessagesList for timed task list count from getNotProcessedTimedDisplaySptNotificationMessageListWithConditionsAndLimit : ", sptSize, TAG);
        }

        for (int counter = 0; counter < sptSize; counter++) {
            final NotificationMessage2 sptMsg = sptList.get(counter);

            if (sptMsg == null) {
                continue;
            }

            if (sptMsg.getDisplayType() == 1) {
                continue;
            }

            if (sptMsg.getActionCount() != 1 || sptMsg.getClickCount() != 1) {
                continue;
            }

            if (isSptNotificationMessageOverTime(sptMsg)) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "dealCancelledTimedMessages() : sptNotificationMessage is overTime will delete message");
                }

                StatisticUtil.statisticMessageException(context, sptMsg, "2");//统计消息过期

                ThreadUtils.executeDbWrite(new Runnable() {
                                               @Override
                                               public void run() {
                                                   if (McsLog.isLogEnabled()) {
                                                       StringLogAppender.appendAndLog(new StringBuilder("dealCancelledTimedMessages() : will delete message : "), sptMsg.globalId, TAG);
                                                   }

                                                   // SPT notifications are deleted by globalID only;
                                                   // unlike app messages, no revoke entry is removed.
                                                   MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", sptMsg.globalId);
                                               }
                                           }
                );
            } else {//重试
                DefaultPushMessage defaultPushMessage = new DefaultPushMessage(sptMsg.getNotifyId(), sptMsg.getPackageName(), sptMsg.globalId, sptMsg.getAppId(), sptMsg.getMessageKind());
                HttpThread.enqueue(context.getApplicationContext(), defaultPushMessage, 0L);
            }
        }

    }

    public final void exitCurrentProcessor() {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "exitCurrentProcessor begin ");
        }

        // context is set from getApplicationContext in the constructor, so this guard matters only
        // if that call returned null.
        if (context == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "exitCurrentProcessor but mContext is null will return and end ");
            }
            return;
        }
        //如果本类调用该方法，说明当前没有消息再需要处理
        MessageProcessStatusManager.getInstance().setAlarmMessageStatus(context, false);
    }

    /**
     * Expired means strictly past the end date. With an end date of 1000 and a current time of
     * 1000 the message is not expired and is re-queued; at 1001 it is deleted.
     */
    public final boolean isAppMessageOverTime(AppMessage appMessage) {
        long endTime = appMessage.getEndDate();
        long nowTime = System.currentTimeMillis();
        boolean isOverTime = endTime < nowTime;

        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("isAppMessageOverTime() : ");
            builder.append("AppMessage").append(" ");
            builder.append("messageID ").append(appMessage.getNotifyId()).append(" ");
            builder.append("taskID ").append(appMessage.getPackageName()).append(" ");
            builder.append("endTime :").append(appMessage.getEndDate()).append(" ");
            builder.append("nowTime :").append(nowTime).append(" ");
            builder.append("overTime :").append(isOverTime);

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, builder.toString());
            }
        }

        return isOverTime;
    }

    /**
     * Only getEndTime decides expiry; createTime and offlineTtl are logged but not used in the
     * comparison.
     */
    public final boolean isSptNotificationMessageOverTime(NotificationMessage2 sptNotificationMessage) {
        long nowTime = System.currentTimeMillis();
        boolean isOverTime = sptNotificationMessage.getEndTime() < nowTime;

        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("isSptNotificationMessageOverTime() : ");
            builder.append("SptNotificationMessage").append(": ");
            builder.append(" messageID ").append(sptNotificationMessage.getNotifyId() + "");
            builder.append(" taskID: ").append(sptNotificationMessage.getPackageName() + "");

            builder.append(" createTime : ").append(sptNotificationMessage.getCreateTime());
            builder.append(" offLineTtl: ").append(sptNotificationMessage.getOfflineTtl());

            if (McsLog.logEnabled) {
                String log = "isSptNotificationMessageOverTime : " + sptNotificationMessage.getNotifyId() + " taskID : " + sptNotificationMessage.getPackageName() + " create";
                McsLog.debugTagged(TAG, log);
            }
            builder.append(" currentTime :").append(nowTime);
            builder.append(" is msg overTime :").append(isOverTime);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, builder.toString());
            }
        }

        return isOverTime;
    }

    @Override
    public void run() {
        if (McsLog.isLogEnabled()) {
            BoolLogAppender.appendAndLog(new StringBuilder("task : run() needCheckNetWorkStatus: "), useNetworkCheck, TAG);
        }
        // The status is set true before any check or processing, and this class clears it only
        // through exitCurrentProcessor.
        MessageProcessStatusManager.getInstance().setAlarmMessageStatus(context, true);
        if (useNetworkCheck) {//需要先检查网络状态
            networkChecker.run();
        } else {
            dealCancelledTimedMessages(context);
        }
    }
}
