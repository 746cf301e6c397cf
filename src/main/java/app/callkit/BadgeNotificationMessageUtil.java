/*
 * Maintains badge-style notification rows in the spt_notification_message table. It updates
 * columns by globalID, purges expired unposted style-11 rows with one statistics event each,
 * queues messages into the overdue store, and schedules the service alarms that later redisplay a
 * message. The start-time and end-time alarms both wrap an intent from
 * MessageDispatchUtil.buildMessageIntent under request code notifyId + 4096. The database writes
 * that follow them (isMessageTimedDisplay, post and postTime) go through
 * ThreadUtils.executeDbWrite, so the caller returns before the row changes.
 */
package app.callkit;

import app.voice.MessageDispatchUtil;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.List;

import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.util.AlarmScheduler;
import app.util.TimeUtil;
import app.db3.OverdueMessageStore;
import com.heytap.mcs.utils.ThreadUtils;
import modeswitch.McsDebugger;
import push.badge.StatEventBuilder;

public class BadgeNotificationMessageUtil {
    private static final String TAG = "BadgeNotificationMessageUtil";

    /**
     * Same effect as updateMessageValuesDirect: both end in one updateMessageByColumn call keyed
     * on the message's globalId, run on the caller's thread.
     */
    public static void updateMessageValues(Context context, NotificationMessage2 notificationMessage2, ContentValues cv) {
        updateMessageByGlobalId(context, notificationMessage2, cv);
    }

    public static void updateMessageValuesDirect(Context context, NotificationMessage2 notificationMessage2, ContentValues cv) {
        updateMessageValuesById(context, notificationMessage2, cv);
    }

    /**
     * Runs synchronously on the caller's thread; setOverdueTimeIfEnabled is the variant that skips
     * display type 1 and defers the write to the database write thread.
     */
    public static void setOverdueTime(NotificationMessage2 notificationMessage2, Context context) {
        logAndSetOverdueTime(notificationMessage2, context);
    }

    /**
     * 删除 style 为 11、未弹出且已过期的消息，并上报统计
     */
    public static void deleteOverdueScreenOnMessageDisplayStyle(Context context, long now) {
        // Matches rows with style 11, post 0 and an expireTime strictly before now, so a row
        // expiring exactly at now survives this pass.
        List<NotificationMessage2> messageList = MessageStore.getSptNotificationsByArgs(context, "style = ?  and post = ?  and expireTime < ? ",
                new String[]{String.valueOf(11), String.valueOf(0), String.valueOf(now)});
        int length;
        if (messageList == null) {
            length = 0;
        } else {
            length = messageList.size();
        }
        // Indexes line up with messageList, so a null entry in the list leaves a null slot in the
        // id array.
        String[] messageIds = new String[length];

        for (int i = 0; i < length; i++) {
            NotificationMessage2 message2 = messageList.get(i);
            if (message2 != null) {
                messageIds[i] = message2.globalId;
            }
        }
        // Called even when nothing matched, with an empty array. Deletion happens before
        // reporting, so the events below come from the in-memory list, not from the table.
        MessageStore.deleteSptNotificationMessageListByIds(context, "globalID",
                messageIds);
        if (length > 0) {
            // One push_no_broadcast event per deleted non-null message, tagged no_show_type =
            // badge_message_expire.
            for (int i = 0; i < length; i++) {
                NotificationMessage2 message2 = messageList.get(i);
                if (message2 != null) {
                    final EventModel.Builder builder = new EventModel.Builder(context)
                            .baseInfo(message2)
                            .eventName("push_no_broadcast");
                    String clientID = OpenIdInfo.getInstance().getClientId();
                    OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.InstanceHolder.INSTANCE, builder, clientID, "no_show_type", "badge_message_expire"));
                }
            }
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debug(TAG + " deleteOverdueScreenOnMessageDisplayStyle() end");
        }
    }

    /**
     * Same column update as updateMessageByGlobalId; these two helpers back the public update
     * methods and the queued writes below.
     */
    private static void updateMessageValuesById(Context context, NotificationMessage2 notificationMessage2, ContentValues cv) {
        MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessage2.globalId, cv);
    }

    /**
     * 将消息放入延时过期表
     */
    private static void logAndSetOverdueTime(NotificationMessage2 notificationMessage2, Context context) {
        McsLog.debugTagged(TAG, "badge setOverdueTime() :" + notificationMessage2);
        OverdueMessageStore.addNotificationOverdue(context, notificationMessage2);
    }

    /**
     * update spt_notification_message where globalID=?
     */
    private static void updateMessageByGlobalId(Context context, NotificationMessage2 notificationMessageEntity2, ContentValues cv) {
        MessageStore.updateMessageByColumn(context, "spt_notification_message", "globalID", notificationMessageEntity2.globalId, cv);
    }

    /**
     * 开始时间未过，则按开始时间设置Alarm并返回true，否则返回false
     */
    public static boolean setBadgeNotificationMessageAlarm(Context mContext, final NotificationMessage2 notificationMessage2) {
        long now = System.currentTimeMillis();
        if (McsLog.isLogEnabled()) {
            McsLog.debug("setBadgeNotificationMessageAlarm--" +
                    "time:" + TimeUtil.formatDate(notificationMessage2.getStartTime(), "yyyyMMdd HH:mm:ss") +
                    ",endTime:" + TimeUtil.formatDate(notificationMessage2.getEndTime(), "yyyyMMdd HH:mm:ss") +
                    ",now:" + TimeUtil.formatDate(now, "yyyyMMdd HH:mm:ss"));
        }
        // 开始时间已过
        if (notificationMessage2.getStartTime() < now) {
            // A start time equal to now still schedules; only a strictly earlier start returns
            // false and leaves handling to the caller.
            return false;
        }

        Intent leIntent = MessageDispatchUtil.buildMessageIntent(mContext, notificationMessage2, true, true, -1L);
        // Request code is notifyId + 4096, so notifyId 7 gives 4103. scheduleEndTimeAlarm uses the
        // same code and the same intent arguments, so as long as buildMessageIntent yields
        // matching intents the two alarms resolve to the same PendingIntent; change both sides
        // together.
        PendingIntent sender = PendingIntent.getService(mContext.getApplicationContext(),
                (notificationMessage2.getNotifyId() + 4096), leIntent, AlarmScheduler.getPendingIntentFlags());
        AlarmScheduler.scheduleWindowRealtime(mContext, notificationMessage2.getStartTime(), sender);

        ContentValues cv = new ContentValues();
        // Marks the row as waiting for timed display. The write is queued after the alarm is set,
        // so the alarm can exist briefly before the flag is stored.
        cv.put("isMessageTimedDisplay", 1);

        ThreadUtils.executeDbWrite(() -> updateMessageValuesById(mContext, notificationMessage2, cv));

        if (McsLog.logEnabled) {
            McsDebugger.putStatus("client", "set setBadgeNotificationMessageAlarm time:" + TimeUtil.formatDate(notificationMessage2.getStartTime(), "yyyyMMdd HH:mm:ss"));
        }
        return true;
    }

    /**
     * 按结束时间设置Alarm
     */
    public static void scheduleEndTimeAlarm(Context context, NotificationMessage2 notificationMessage) {
        // No past-time check here, unlike the start-time alarm; the end time is handed to the
        // scheduler as is.
        Intent intent = MessageDispatchUtil.buildMessageIntent(context, notificationMessage, true, true, -1L);
        PendingIntent sender = PendingIntent.getService(context.getApplicationContext(),
                (notificationMessage.getNotifyId() + 4096), intent, AlarmScheduler.getPendingIntentFlags());

        AlarmScheduler.scheduleWindowRealtime(context, notificationMessage.getEndTime(), sender);
    }

    /**
     * 显示类型不为1时，将消息放入延时过期表
     */
    public static void setOverdueTimeIfEnabled(final Context context, final NotificationMessage2 notificationMessage) {
        // Display type 1 never enters the overdue store; any other type is queued on the database
        // write thread.
        if (notificationMessage.getDisplayType() == 1) {
            return;
        }
        ThreadUtils.executeDbWrite(() -> logAndSetOverdueTime(notificationMessage, context));
    }

    /**
     * 将消息标记为已弹出，并记录弹出时间
     */
    public static void markMessagePosted(Context context, final NotificationMessage2 notificationMessageEntity2) {

        ContentValues cv = new ContentValues();
        cv.put("post", 1);
        // postTime takes the message's own timestamp, not the current clock.
        cv.put("postTime", notificationMessageEntity2.getTimestamp());

        ThreadUtils.executeDbWrite(() -> updateMessageByGlobalId(context, notificationMessageEntity2, cv));
        if (McsLog.isLogEnabled()) {
            McsDebugger.putStatus("client", "set setBadgeNotificationMessageEndTimeAlarm time:"
                    + TimeUtil.formatDate(notificationMessageEntity2.getEndTime(), "yyyyMMdd HH:mm:ss"));
        }
    }
}
