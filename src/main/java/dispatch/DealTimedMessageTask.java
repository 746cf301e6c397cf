/*
 * Sweeps pending timed messages from two stores, app messages and spt notification messages. A
 * candidate is skipped when it is null, when its display type is 1, or unless both its action
 * count and click count equal 1. For the remaining messages, an end time before now leads to an
 * exception statistic with code "2" and a delete queued on the database write thread. Any other
 * message is re-sent through HttpThread with no delay. run first marks the alarm-message status
 * true, then either sweeps at once or, when needCheckNetWorkStatus is set, runs a NetworkJudgeTask
 * whose listener sweeps only if the network is reported available.
 */
package dispatch;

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
import logging.BoolLogAppender;
import app.push.dispatch2.HttpThread;
import app.push.dispatch2.MessageStore;
import app.push.dispatch2.MessageProcessStatusManager;
import push.task2.PushRunnable;

/**
 * 处理尚未处理的定时消息：已过期的删除，未过期的重新分发。
 */

public class DealTimedMessageTask implements PushRunnable {
    public static final String TAG =  "Debug_" + DealTimedMessageTask.class.getSimpleName();

    /**
     * Set from context.getApplicationContext() in the constructor; the inner listener and the
     * delete runnables also read it.
     */
    public final Context context;
    /**
     * Built once per task with a NetworkStatusListener; run() uses it only when
     * needCheckNetWorkStatus is true.
     */
    public final NetworkJudgeTask scheduler;
    /**
     * Chooses in run() between sweeping right away and checking the network first; the constructor
     * argument replaces the false default.
     */
    public boolean needCheckNetWorkStatus = false;

    public DealTimedMessageTask(Context context, boolean needCheckNetWorkStatus) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "DealTimedMessageTask() constructor");
        }
        this.context = context.getApplicationContext();
        this.scheduler = new NetworkJudgeTask(this.context, new NetworkStatusListener());
        this.needCheckNetWorkStatus = needCheckNetWorkStatus;
    }


    /**
     * Handles app messages first, then spt messages. The emptiness check comes after both reads,
     * so the status reset happens only when neither store returned anything. getSize treats a null
     * list as 0.
     */
    private void dealCancelledTimedMessages3(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealCancelledTimedMessages() begin :");
        }
        LinkedList<AppMessage> appMessageList =
                MessageStore.getNotProcessedTimedAppMessages(context, 30);
        if (McsLog.logEnabled) {
            String msg = "appMessageList for timed task list count from"
                    + " getNotProcessedTimedDisplayAppMessageListWithConditionsAndLimit : ";
            StringLogAppender.appendAndLog(new StringBuilder(msg),
                    appMessageList == null ? "empty" : "" + appMessageList.size(), TAG);
        }
        int appMessageSize = this.getSize(appMessageList);
        for (int i = 0; i < appMessageSize; i++) {
            // appMessageList cannot be null here: getSize returns 0 for null, and the loop would
            // not run.
            AppMessage appMessage = appMessageList.get(i);
            if (appMessage == null) {
                continue;
            }
            // Display type 1 is skipped, as is any message whose action and click counts are not
            // both exactly 1; for example, counts 1 and 0 leave the message untouched.
            if (appMessage.getDisplayType() == 1) {
                continue;
            }
            if (appMessage.getActionCount() != 1 || appMessage.getClickCount() != 1) {
                continue;
            }
            // Overdue means the end date is strictly before now; a message ending exactly now is
            // re-sent.
            if (this.isAppMessageOverTime3(appMessage)) {
                StatisticUtil.statisticMessageException(context, appMessage, "2");
                // The delete runs on the database write thread. The getPackageName() value is the
                // key for the taskID column in app_message and for the revoke_message delete;
                // exceptions are logged and swallowed.
                ThreadUtils.executeDbWrite(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MessageStore.deleteMessageById(context, "app_message", "taskID", appMessage.getPackageName());
                            MessageStore.deleteMessageByMessageId(context, "revoke_message", appMessage.getPackageName());
                        } catch (Exception e) {
                            McsLog.errorWithLineTag("dispatchMessageEntity--Exception");
                        }
                    }
                });
            } else {
                // For app messages, getPackageName() fills both the second and third constructor
                // arguments, whereas spt messages pass globalId as the third.
                DefaultPushMessage msg =
                        new DefaultPushMessage(appMessage.getNotifyId(), appMessage.getPackageName(),
                                appMessage.getPackageName(), appMessage.getAppId(), appMessage.getMessageKind());
                HttpThread.enqueue(context.getApplicationContext(), msg, 0L);
            }
        }

        List<NotificationMessage2> sptNotificationMessagesList =
                MessageStore.getNotProcessedTimedSptNotifications(context, 30);
        int sptMessageSize = this.getSize(sptNotificationMessagesList);
        // If the app list had items but the spt list is empty, execution continues and the spt
        // loop simply runs zero times.
        if (appMessageSize <= 0 && sptMessageSize <= 0) {
            McsLog.debugTagged(TAG,
                    "dealCancelledTimedMessages() but the message lists size is null will exit current processor .");
            // Sets the alarm-message status back to false, undoing the true set in run().
            this.exitCurrentProcessor(); // 退出当前处理
            return;
        }
        if (McsLog.logEnabled) {
            IntLogHelper.logWithInt("sptNotificationMessagesList for timed task list count from"
                    + " getNotProcessedTimedDisplaySptNotificationMessageListWithConditionsAndLimit : ",
                    sptMessageSize, TAG);
        }
        for (int i = 0; i < sptMessageSize; i++) {
            NotificationMessage2 sptNotificationMessage = sptNotificationMessagesList.get(i);
            if (sptNotificationMessage == null) {
                continue;
            }
            if (sptNotificationMessage.getDisplayType() == 1) {
                continue;
            }
            if (sptNotificationMessage.getActionCount() != 1
                    || sptNotificationMessage.getClickCount() != 1) {
                continue;
            }
            // Same overdue rule as for app messages, but compared against getEndTime().
            if (isSptMessageOverTime(sptNotificationMessage)) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG,
                            "dealCancelledTimedMessages() : sptNotificationMessage is overTime will delete message");
                }
                StatisticUtil.statisticMessageException(context, sptNotificationMessage, "2");
                ThreadUtils.executeDbWrite(new Runnable() {
                    @Override
                    public void run() {
                        if (McsLog.isLogEnabled()) {
                            StringLogAppender.appendAndLog(new StringBuilder("dealCancelledTimedMessages() : will delete message : "),
                                    sptNotificationMessage.globalId, TAG);
                        }
                        // The delete is keyed by globalId in the globalID column of
                        // spt_notification_message.
                        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", sptNotificationMessage.globalId);
                    }
                });
            } else {
                DefaultPushMessage msg =
                        new DefaultPushMessage(sptNotificationMessage.getNotifyId(), sptNotificationMessage.getPackageName(),
                                sptNotificationMessage.globalId, sptNotificationMessage.getAppId(), sptNotificationMessage.getMessageKind());
                HttpThread.enqueue(context.getApplicationContext(), msg, 0L);
            }
        }

    }

    /**
     * True when getEndDate() is before the current time; for example, end 1000 with now 1500 gives
     * true, and end 1500 with now 1500 gives false. Logging never changes the result.
     */
    private boolean isAppMessageOverTime3(AppMessage appMessage) {
        boolean isOverTime = false;
        long endTime = appMessage.getEndDate();
        long nowTime = System.currentTimeMillis();
        if (endTime < nowTime) {
            isOverTime = true;
        }
        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder("isAppMessageOverTime() : ");
            builder.append("AppMessage messageID ").append(appMessage.getNotifyId()).append(" taskID ").append(appMessage.getPackageName());
            builder.append(" endTime :").append(appMessage.getEndDate()).append(" nowTime :").append(nowTime);
            builder.append(" overTime :").append(isOverTime);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, builder.toString());
            }
        }
        return isOverTime;
    }

    /**
     * Only getEndTime() decides the result; the create time and offline TTL appear in the log
     * only.
     */
    private boolean isSptMessageOverTime(NotificationMessage2 sptNotificationMessage) {
        boolean isOverTime = false;
        long currentTime = System.currentTimeMillis();
        if (sptNotificationMessage.getEndTime() < currentTime) {
            isOverTime = true;
        }
        if (McsLog.isLogEnabled()) {
            StringBuilder mySb = new StringBuilder("isSptNotificationMessageOverTime() : ");
            mySb.append("SptNotificationMessage:  messageID ").append(sptNotificationMessage.getNotifyId()).append(" taskID: ").append(sptNotificationMessage.getPackageName());
            mySb.append(" createTime : ").append(sptNotificationMessage.getCreateTime()).append(" offLineTtl: ").append(sptNotificationMessage.getOfflineTtl());
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "isSptNotificationMessageOverTime : " + sptNotificationMessage.getNotifyId() + " taskID : " + sptNotificationMessage.getPackageName() + " create");
            }
            mySb.append(" currentTime :").append(currentTime).append(" is msg overTime :").append(isOverTime);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, mySb.toString());
            }
        }
        return isOverTime;
    }

    /**
     * The status is set to true before any work; in this class, only exitCurrentProcessor sets it
     * back to false.
     */
    @Override
    public void run() {
        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("task : run() ");
            builder.append("needCheckNetWorkStatus: ");
            BoolLogAppender.log(builder, needCheckNetWorkStatus, TAG);
        }
        MessageProcessStatusManager.getInstance().setAlarmMessageStatus(context, true);

        if (needCheckNetWorkStatus) {
            // Calls run() on the network check directly; the sweep then happens only through
            // NetworkStatusListener.onNetworkChecked.
            scheduler.run();
        } else {
            this.dealCancelledTimedMessages3(context);
        }
    }

    /**
     * Treats null as size 0, so each loop bound covers both a missing result and an empty one.
     */
    private int getSize(List<?> list) {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Resets the alarm-message status to false unless context is null.
     */
    private void exitCurrentProcessor() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "exitCurrentProcessor begin ");
        }
        if (context == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "exitCurrentProcessor but mContext is null will return and end ");
            }
            return;
        }
        MessageProcessStatusManager.getInstance().setAlarmMessageStatus(context, false);
    }

    /**
     * An inner class so it can call dealCancelledTimedMessages3 with the outer context. When the
     * network is reported unavailable, no sweep runs and the status set in run() stays true.
     */
    public class NetworkStatusListener extends NetworkJudgeTask.NetworkJudgeAdapter {

        @Override
        public void onNetworkChecked(boolean netEnable) {
            if (netEnable) {
                dealCancelledTimedMessages3(context);
            }
        }
    }


}
