/*
 * Schedules delayed display of in-app messages. accept only acts on messages of kind 4098: it
 * casts them to AppMessage, fills in a default retry count, schedules an alarm and then calls
 * removeAppData. setAppMessageAlarm picks a random alarm time from the message's start date, end
 * date, rule and balance time. A message that has expired or has no valid time is deleted and
 * reported with exception code "2". Otherwise the alarm is scheduled, and if the alarm is more
 * than a minute away, the stored row is flagged for timed display on the database-write thread.
 */
package appmessage;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import app.callkit.MessageDeleteUtil;
import app.log.McsLog;
import app.push.dispatch2.MessageStore;
import app.util.AlarmScheduler;
import app.util.TimeUtil;
import app.voice.BaseMessageProcessor;
import app.voice.MessageDispatchUtil;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import modeswitch.McsDebugger;

/**
 * 应用内消息处理类.
 */
public class AppMessageProcessor extends BaseMessageProcessor {
    public AppMessageProcessor() {
        super(0);
    }

    @Override
    public boolean accept(Context context, BaseMessage2 message) {
        // A null message yields false; every other message yields true, including kinds other than
        // 4098, so the kind check only decides whether any work is done.
        if (message == null) {
            return false;
        }

        if (message.getMessageKind() == 4098) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("process--AppMessageProcessor--MESSAGE_APP--message:" + message.getNotifyId());
            }
            // The cast assumes kind 4098 always carries an AppMessage; any other subclass would
            // throw ClassCastException here.
            AppMessage appMessage = (AppMessage) message;
            // Zero is treated as unset and replaced by notifyId + 4096; for example, notifyId 10
            // gives 4106, the same value used as the PendingIntent request code below.
            if (appMessage.retryCount == 0) {
                appMessage.setRetryCount(appMessage.getNotifyId() + 4096);
            }
            setAppMessageAlarm(context, appMessage);
            removeAppData(context, appMessage.getAppId(), message.getNotifyChannel());
        }
        return true;
    }

    public static void setAppMessageAlarm(final Context context, AppMessage message) {
        long startTime = message.getStartDate();
        long endTime = message.getEndDate();
        int type = message.getBalanceTime();
        String pattern = message.getRule();
        // A result of 0 is treated below as a scheduling error rather than as a valid time.
        long time = TimeUtil.getRandomAlarmTime(startTime, endTime, pattern, type);
        long currentTimeMillis = System.currentTimeMillis();

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLog("setAppMessageAlarm:" + message.getNotifyId() + "setAppMessageAlarm--time:" + time + "," + TimeUtil.formatDate(time, "yyyyMMdd HH:mm:ss")
                    + ",endTime:" + endTime + "," + TimeUtil.formatDate(endTime, "yyyyMMdd HH:mm:ss")
                    + ",now:" + currentTimeMillis + "," + TimeUtil.formatDate(currentTimeMillis, "yyyyMMdd HH:mm:ss")
            );
        }
        //过期或定时时间错误，直接删除
        if (endTime < currentTimeMillis || time == 0) {
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "internal AppMessage overdue or time error, discard!");
            }
            MessageDeleteUtil.deleteMessage(context, message);

            StatisticUtil.statisticMessageException(context, message, "2");
            return;
        }

        Intent intent = MessageDispatchUtil.buildMessageIntent(context, message, false, true, time);
        // The alarm's processor finds the stored row by its taskID column, so the alarm names the task id.
        intent.putExtra("uniqueID", message.getTaskId());
        // The request code is derived from notifyId, so two messages with the same notifyId map to
        // the same request code.
        PendingIntent operation = PendingIntent.getService(context.getApplicationContext(), message.getNotifyId() + 4096, intent, AlarmScheduler.getPendingIntentFlags());
        AlarmScheduler.scheduleWindowRealtime(context, time, operation);
        if (McsLog.logEnabled) {
            McsDebugger.putStatus("client", "internal AppMessage time:" + TimeUtil.formatDate(time, "yyyyMMdd HH:mm:ss"));
        }
        final ContentValues values = new ContentValues();
        values.put("isMessageTimedDisplay", 1);
        // Only alarms more than 60,000 ms ahead flag the row; an alarm 30 s ahead is still
        // scheduled but the row is left unflagged.
        if (time - currentTimeMillis > 1 * 60 * 1000L) {
            //大于1min，更新定时展示标记
            ThreadUtils.executeDbWrite(() -> updateAppMessage(context, message, values));
        }
    }

    public static void updateAppMessage(Context context, AppMessage message, ContentValues values) {
        // Updates every app_message row whose taskID column equals the message's task id.
        MessageStore.updateMessageByColumn(context, "app_message", "taskID", message.getTaskId(), values);
    }
}
