/*
 * Static checks run while dispatching pushed notification messages. They test whether the target
 * app is installed and allowed to receive push, whether the current time falls in the app's push
 * window, and which notification channel the message will post on. checkNotificationChannel picks
 * a channel from the message's option type, age and group, falls back to named channels, and lets
 * replaceChannelWithCategoryChannel substitute a category channel keyed by the material key. Each
 * rejecting path records a statistic and returns false. deleteMessageAndStatistic removes a
 * message from the overdue table and from a message table chosen by its kind, then records a
 * lifecycle-end event.
 */
package app.push.notify;

import android.app.NotificationChannel;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.notification.NotificationWhiteListBean;
import com.heytap.mcs.addition.category.CategoryChannelManager;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.biz.whitelist.task.NotificationPermissionConfigTask;
import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;
import app.notification.StringLogHelper;
import app.notifications.NotificationSettingsProvider;
import app.config7.ConfigManager;
import app.db3.NotificationWhiteListStore;
import app.db3.OverdueMessageStore;
import app.push.dispatch2.MessageStore;
import app.voice.MessageDispatchUtil;
import taldalor.api.RegisterCache;
import packageutil.PackageHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SptNotificationHelper {
    public static final String TAG = "q0";
    public static final String SPT_MESSAGE_NAME = "SptNotificationMessage";
    /**
     * Converts hours to minutes so isWithinPushTime can compare times as minute-of-day values.
     */
    public static final int MINUTES_PER_HOUR = 60;

    public static final int API_LEVEL_O = 26;

    /**
     * Returns true when the message may be shown and false when it must be suppressed. On the
     * paths that pick a fallback channel it also writes that channel's label into the message's
     * extra params. The allow flag is only passed to the app-specific notification calls made when
     * the group channel is missing.
     */
    public static boolean checkNotificationChannel(Context context, NotificationMessage2 message, boolean allow) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder().append("checkMessageTargetAppNotificationAuthStatus--")
                    .append(SPT_MESSAGE_NAME).append(" messageId:"), message.globalId, TAG);
        }
        // Option-type-two messages use only the recommendation channel and skip every later check.
        // A missing channel, or one with importance 0 (notifications blocked), records
        // push_no_show, reports the message and rejects it.
        if (message.hasOptionTypeTwo()) {
            NotificationChannel channel = NotificationHelper.getInstance().getChannel(context, message.getAppId(), message.getNotifyChannel(), "excellent recommendation");
            if (channel == null || channel.getImportance() == 0) {
                StatisticUtil.statisticMessageWithUser(context, message, "push_no_show", message.getNotifyChannel());
                MessageDispatchUtil.reportMessageStatistics(context, message, null, true);
                return false;
            }
            message.setExtraParams("excellent recommendation");
            return true;
        }
        // This config-gated block never changes the return value. When the app is self-registered
        // and has a stored whitelist record, it queues a permission config task with reason
        // switch_open_retry on a fixed thread pool.
        if (ConfigManager.getInstance().getBooleanOrDefault("key_when_show_notification_check_white_list_permission", false)) {
            if (McsLog.isLogOrHLogEnabled()) {
                StringLogger.appendAndLog(new StringBuilder().append("checkMessageTargetAppNotificationAuthStatus: checkWhiteListPermission-- messageId:"), message.globalId, TAG);
            }
            if (NotificationSettingsProvider.isSelfRegistered(context)) {
                NotificationWhiteListBean queryData = NotificationWhiteListStore.queryData(context, message.getAppId());
                if (queryData != null) {
                    ThreadUtils.executeFixed(new NotificationPermissionConfigTask(context, queryData, "switch_open_retry", queryData.getVersion()));
                }
            } else {
                McsLog.debug("checkNotificationPermission2--isNotificationAllEnable:false");
            }
        }
        // Disabled notifications always record push_no_show. reportMessageStatistics is called
        // only when hasMaterialNotifyId is false.
        if (!NotificationHelper.getInstance().isNotificationsEnabled(context, message.getAppId(), message.getMiniProgramPkg(), message.getNotifyChannel())) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "dispatchMessage--" + SPT_MESSAGE_NAME + " notifications disabled:" + message.getNotifyId());
            }
            StatisticUtil.statisticMessageWithUser(context, message, "push_no_show", message.getNotifyChannel());
            if (!message.hasMaterialNotifyId()) {
                McsLog.debugTagged(TAG, "dispatchMessage-- checkNeedDeleteMessage");
                MessageDispatchUtil.reportMessageStatistics(context, message, null, true);
            } else {
                McsLog.debugTagged(TAG, "dispatchMessage-- not checkNeedDeleteMessage");
            }
            return false;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder().append("checkMessageTargetAppNotificationAuthStatus: start get channel ").append(" messageId:"), message.globalId, TAG);
        }
        // channel2 is the channel finally chosen. Only its importance decides the result at the
        // end.
        NotificationChannel channel2;
        // Messages shown immediately but created more than a day ago go to the silent channel
        if (message.getShowType() == 0 && System.currentTimeMillis() - message.getCreateTime() > 86400000L) {
            // If the silent channel is missing or blocked, the app's notifications on this notify
            // channel are cancelled but processing continues. If no category channel replaces it,
            // channel2 is null, and the final check only rejects a found channel with importance
            // 0, so the call returns true.
            NotificationChannel channel3 = NotificationHelper.getInstance().getChannel(context, message.getAppId(), message.getNotifyChannel(), "Silent PUSH");
            if (channel3 == null || channel3.getImportance() == 0) {
                NotificationHelper.getInstance().cancelChannelNotifications(context, message.getAppId(), message.getNotifyChannel());
            }
            message.setExtraParams("Silent PUSH");
            // general is true here, so the category lookup uses the fixed category-content channel
            // name rather than the material key.
            channel2 = replaceChannelWithCategoryChannel(context, message, channel3, true);
            if (McsLog.isLogOrHLogEnabled()) {
                StringLogger.appendAndLog(new StringBuilder().append("checkMessageTargetAppNotificationAuthStatus: SHOW_TYPE_NOW get channel success ").append(" messageId:"), message.globalId, TAG);
            }
        } else {
            // Looks up a channel named after the message group. The fallback branches below run
            // only when no such channel exists.
            NotificationChannel channel4 = NotificationHelper.getInstance().getChannel(context, message.getAppId(), message.getNotifyChannel(), message.getMessageGroup());
            if (channel4 == null) {
                // For two specific target app ids paired with this message group, the app-specific
                // show call is made instead of a fallback lookup. channel4 stays null, so channel2
                // can only come from a category channel.
                if (android.text.TextUtils.equals(message.getAppId(), "com.smile.gifmaker") && android.text.TextUtils.equals(message.getMessageGroup(), "kwai_level_p12_v1")) {
                    NotificationHelper.getInstance().showGifmakerNotification(context, allow, message.getNotifyChannel());
                } else if (android.text.TextUtils.equals(message.getAppId(), "com.kuaishou.nebula") && android.text.TextUtils.equals(message.getMessageGroup(), "kwai_level_p12_v1")) {
                    NotificationHelper.getInstance().showKuaishouNebulaNotification(context, allow, message.getNotifyChannel());
                } else if (channel4 == null || channel4.getImportance() == 0) {
                    channel4 = NotificationHelper.getInstance().getChannel(context, message.getAppId(), message.getNotifyChannel(), "Heytap PUSH");
                    if (channel4 == null) {
                        NotificationHelper.getInstance().deleteChannel(context, message.getAppId(), message.getNotifyChannel());
                    }
                    message.setExtraParams("Heytap PUSH");
                }
            }
            // general is false here, so the category lookup uses the message's material key as the
            // channel name.
            channel2 = replaceChannelWithCategoryChannel(context, message, channel4, false);
            if (McsLog.isLogOrHLogEnabled()) {
                StringLogger.appendAndLog(new StringBuilder().append("checkMessageTargetAppNotificationAuthStatus: get channel success ").append(" messageId:"), message.globalId, TAG);
            }
        }
        // Importance 0 is NotificationManager.IMPORTANCE_NONE. Such a channel rejects the message
        // with a push_channel_none_importance statistic. A null channel2 is accepted.
        if (channel2 != null && channel2.getImportance() == 0) {
            StatisticUtil.statisticMessageWithUser(context, message, "push_channel_none_importance", message.getNotifyChannel());
            MessageDispatchUtil.reportMessageStatistics(context, message, null, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Expects JSON with weekDays, startHour, startMin, endHour and endMin. An empty string means
     * no restriction and returns true. Malformed JSON or a missing key throws JSONException, which
     * is logged and also returns true.
     */
    public static boolean isWithinPushTime(String pushTime) {
        if (TextUtils.isEmpty(pushTime)) {
            return true;
        }
        boolean isEnabled = true;
        try {
            JSONObject json = new JSONObject(pushTime);
            String weekDays = json.getString("weekDays");
            int startHour = json.getInt("startHour");
            int startMin = json.getInt("startMin");
            int endHour = json.getInt("endHour");
            int endMin = json.getInt("endMin");
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(System.currentTimeMillis());
            // Calendar.DAY_OF_WEEK starts at 1 for Sunday; convert to a 0-based index
            int i = instance.get(Calendar.DAY_OF_WEEK) - 1;
            if (McsLog.isLogEnabled()) {
                McsLog.debug("checkPushTime--weekIndex:" + i);
            }
            // This is a substring test on weekDays. For example, "12345" matches Monday (1)
            // through Friday (5) but not Sunday (0) or Saturday (6).
            if (weekDays.contains("" + i)) {
                // Both ends of the window are inclusive, compared in minutes of the day. Example:
                // 9:30 to 18:00 gives 570 to 1080, and 14:05 gives 845, which is inside. A window
                // whose end is before its start matches no time.
                int nowMinutes = instance.get(Calendar.HOUR_OF_DAY) * MINUTES_PER_HOUR + instance.get(Calendar.MINUTE);
                int startMinutes = startHour * MINUTES_PER_HOUR + startMin;
                return startMinutes <= nowMinutes && nowMinutes <= (endHour * MINUTES_PER_HOUR) + endMin;
            } else {
                return false;
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("setMessageAlarm--" + e.getMessage());
            return isEnabled;
        }
    }

    /**
     * Creates a category channel for the message's material key only if every guard passes. The OS
     * version must be supported and the app self-registered. Notifications must be enabled,
     * checked here without a mini-program package. The message must have a material title, and no
     * channel may already exist for that material key. Otherwise it returns silently.
     */
    public static void createCategoryChannelIfNeed(Context context, NotificationMessage2 message) {
        if (McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder().append("createCategoryChannelIfNeed--").append(SPT_MESSAGE_NAME).append(" messageId:"), message.globalId, TAG);
        }
        if (!CategoryChannelManager.getInstance().isOsVersionSupported() || !NotificationSettingsProvider.isSelfRegistered(context)) {
            return;
        }
        if (!NotificationHelper.getInstance().isNotificationsEnabled(context, message.getAppId(), null, message.getNotifyChannel())) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.warnLogTagged(TAG, "createCategoryChannelIfNeed--" + SPT_MESSAGE_NAME + " notifications disabled:");
                return;
            }
            return;
        }

        if (!message.hasMaterialTitle()) {
            return;
        }
        if (NotificationChannelHelper.hasChannelForApp(context, message.getAppId(), message.getNotifyChannel(), message.getMaterialKey())) {
            return;
        } else {
            CategoryChannelManager.getInstance().createCategoryChannelWhenMessageReceived(context, message.getAppId(), message.getMaterialKey(), message.getNotifyChannel());
        }
    }

    /**
     * An empty messageId returns at once, with no delete and no statistic. The reason recorded
     * depends on who ended the message's life. For example, triggeredByAction true gives
     * push_life_cycle_end, and false gives show_life_cycle_end_revoke_failed.
     */
    public static void deleteMessageAndStatistic(Context context, boolean triggeredByAction, int messageKind, String messageId, String targetPkg, BaseMessage2 message, String channel) {
        if (TextUtils.isEmpty(messageId)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "deleteMessageInDatabaseAndStatisticEvent but messageUniqueID is empty will return .");
                return;
            }
            return;
        }
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("deleteMessageInDatabaseAndStatisticEvent messageUniqueID is :", messageId, TAG);
        }
        String deleteReason = triggeredByAction ? "push_life_cycle_end" : "show_life_cycle_end_revoke_failed";
        int targetMessageKind = 4104;
        // Kind 4104, the same kind SptNotificationMessageProcess.canProcess accepts, is keyed by
        // globalID in both the overdue table and spt_notification_message. Every other kind is
        // keyed by taskID in the overdue table and by messageID in revoke_message.
        if (messageKind == targetMessageKind) {
            OverdueMessageStore.deleteMessageInTableByArgs(context,
                    "notification_overdue",
                    new String[]{"globalID"},
                    new String[]{messageId});
            MessageStore.deleteMessageByValue(context, "spt_notification_message", "globalID",
                    new String[]{messageId});
            if (null != message) {
                StatisticUtil.statisticMessage(context, message, messageId, deleteReason, channel);
            } else {
                StatisticUtil.statisticMessage(context, deleteReason, messageId, 4104, targetPkg, 1, channel);
            }
        } else {
            OverdueMessageStore.deleteMessageInTableByArgs(context,
                    "notification_overdue",
                    new String[]{"taskID"},
                    new String[]{messageId});
            MessageStore.deleteMessageByValue(context, "revoke_message", "messageID",
                    new String[]{messageId});
            if (null != message) {
                StatisticUtil.statisticMessage(context, message, messageId, deleteReason, channel);
            } else {
                StatisticUtil.statisticMessage(context, deleteReason, messageId, messageKind, targetPkg, 1, channel);
            }
        }
    }

    /**
     * Returns a category channel when the message has a non-empty material key and that channel
     * exists. general selects the fixed category-content name instead of the material key.
     * Otherwise the passed channel is returned unchanged, which may be null.
     */
    public static NotificationChannel replaceChannelWithCategoryChannel(Context context, NotificationMessage2 message, NotificationChannel channel, boolean general) {
        NotificationChannel result = null;
        if (!TextUtils.isEmpty(message.getMaterialKey())) {
            if (general) {
                result = NotificationHelper.getInstance().getChannel(context, message.getAppId(), message.getNotifyChannel(), "push_oplus_category_content");
            } else {
                result = NotificationHelper.getInstance().getChannel(context, message.getAppId(), message.getNotifyChannel(), message.getMaterialKey());
            }
            if (result != null) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "replaceChannelWithCategoryChannelIfNeeded: check category channel = " + result.getId());
                }
                return result;
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "replaceChannelWithCategoryChannelIfNeeded: category channel is null");
            }
        }
        return channel;
    }

    public static boolean isPushAllowed(Context context, NotificationMessage2 message) {
        // With no registration, pushState stays 0 and the time-window check is skipped, so the
        // message is allowed.
        AppRegister register = RegisterCache.getInstance().getAppRegister(context, message.getAppId(), message.getPackageName(), message.getNotifyChannel());
        int pushState = 0;
        if (register != null) {
            pushState = register.getPushState();
        }
        // A non-zero push state is reported with code 7, and a time outside the registered push
        // window with code 8. Both reject the message.
        if (0 != pushState) {
            MessageDispatchUtil.reportMessageStatistics(context, message, "7", true);
            return false;
        } else if (register != null && !isWithinPushTime(register.getPushTime())) {
            MessageDispatchUtil.reportMessageStatistics(context, message, "8", true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes when the app id is non-empty and PackageHelper confirms the app is installed, and
     * also enabled when checkEnabled asks for it. Otherwise it records push_app_not_exist, deletes
     * the stored message by globalId, and returns false.
     */
    public static boolean isTargetAppInstalled(Context context, NotificationMessage2 message, boolean checkEnabled) {
        if (!TextUtils.isEmpty(message.getAppId()) && PackageHelper.isEnabledInstalledCheck(context, message.getAppId(), message.getNotifyChannel(), checkEnabled)) {
            return true;
        }
        StatisticUtil.statisticMessageNoBroadcast(context, message, "push_app_not_exist");
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
        return false;
    }
}
