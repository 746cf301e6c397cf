package app.overdue;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.push.notify.NotificationHelper;
import app.push.notify.NotificationSortHelper;
import app.callkit.BadgeNotificationMessageUtil;
import app.callkit.BadgeUtil;
import app.callkit.SptNotificationMessageUtil;
import app.push.dispatch2.MessageProcessStatusManager;
import app.push.dispatch2.MessageStore;
import app.db3.DbUtils;
import app.db3.OverdueMessageStore;
import download.DownloadHelper;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.openid.OpenIdInfo;
import ranking.RankingListStore;
import ranking.RankingMaterialStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Revokes expired notifications, deletes their overdue rows and reports a push_life_cycle_end
 * event for each.
 */
public class OverdueMessageHandler implements OverdueTask {
    public static final String TAG = "a";

    public long lastProcessTime = -1L;
    public final Context context;
    public OverdueMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void run(Context context) {
        // Expired rows are processed first. The timestamp is taken afterwards, so the cleanups
        // below use a time no earlier than the query's cutoff.
        deleteOverTimeMessages(this.context);
        long currentTimeMillis = System.currentTimeMillis();

        NotificationSortHelper.deleteOverdueTopMessagesByTime(this.context, currentTimeMillis);
        NotificationSortHelper.deleteOverdueScreenOnMessages(this.context, currentTimeMillis);
        BadgeNotificationMessageUtil.deleteOverdueScreenOnMessageDisplayStyle(this.context, currentTimeMillis);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "process() do action keep number end :" + currentTimeMillis);
        }
        // Revoke status is cleared only after every cleanup step. An exception thrown earlier
        // leaves it unchanged.
        MessageProcessStatusManager.getInstance().setRevokeStatus(this.context, false);
    }

    public final void deleteOverTimeMessages(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "dealOverTimeMessage overTime begin:");
        }

        // A null list ends the pass at once. Nothing is deleted and no event is recorded.
        List<BaseMessage2> notificationOverdueListByTime = OverdueMessageStore.getNotificationOverdueListByTime(context, System.currentTimeMillis(), 30, "<");

        if (notificationOverdueListByTime != null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "dealOverTimeMessage overTime :" + notificationOverdueListByTime.size());
            }
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "dealOverTimeMessage no messageList");
                return;
            }
            return;
        }
        for (BaseMessage2 message : notificationOverdueListByTime) {
            if (message instanceof AppMessage) {
                AppMessage appMessage = (AppMessage) message;
                // The last argument is true for non-platform messages, so those reach the
                // notification check only when retryCount is positive. Platform messages always
                // do.
                boolean revokeMessage = revokeMessage(context, appMessage.getAppId(), appMessage.retryCount, appMessage.getNotifyChannel(), true, !appMessage.isNewClientVersion());
                McsLog.debugTagged(TAG, "dealOverTimeMessage() AppMessage " + appMessage.getAppId() + " welsaria:" + appMessage.isNewClientVersion() + " revokeSuccess:" + revokeMessage);
                // Cleanup runs whatever revoke reports, as for other messages. The overdue row is
                // matched by taskID equal to the package name.
                ArrayList<String> ids = new ArrayList<>();
                ids.add(appMessage.getPackageName());
                NotificationHelper.getInstance().handleNotificationIds(context, appMessage, "push_life_cycle_end", ids, appMessage.retryCount);
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"taskID"}, new String[]{appMessage.getPackageName()});
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "dealOverTimeMessage  after delete overdueTable .");
                }
            } else {
                String str;
                String globalId;
                NotificationMessage2 notificationMessage2;
                boolean revokeMessage2 = revokeMessage(context, message.getAppId(), message.retryCount, message.getNotifyChannel(), false, !message.isNewClientVersion());
                McsLog.debugTagged(TAG, "dealOverTimeMessage() NotificationMessage " + message.getAppId() + " welsaria:" + message.isNewClientVersion() + " revokeSuccess:" + revokeMessage2);
                // Kind 4104 or class NotificationMessage2 is treated as a notification and keyed
                // by its globalId.
                if (message.getMessageKind() == 4104 || (message instanceof NotificationMessage2)) {
                    notificationMessage2 = (NotificationMessage2) message;
                    globalId = notificationMessage2.globalId;
                    if (message.getSequenceNo() == 1) {
                        str = "5";
                    } else {
                        if (McsLog.logEnabled) {
                            McsLog.debugTagged(TAG, "dealOverTimeMessage() packageName remove default package .");
                        }
                        str = "7";
                    }
                    // The count includes this message, so count minus one <= 0 means it is the
                    // last overdue row whose notificationGroup matches its extra data.
                    if (notificationMessage2.hasTitle() && DbUtils.getTableCount(context, "notification_overdue", "notificationGroup = ?", new String[]{notificationMessage2.getExtraData()}) - 1 <= 0) {
                        String title = notificationMessage2.getTitle();
                        // The title hash identifies the notification; an empty title gives -1.
                        NotificationHelper.getInstance().isNotificationShown(context, notificationMessage2.getAppId(), TextUtils.isEmpty(title) ? -1 : title.hashCode(), notificationMessage2.getNotifyChannel());
                    }
                } else {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "dealOverTimeMessage() and revoke appMessage.");
                    }
                    // Other messages use the package name as the key and an empty string as the
                    // tag.
                    globalId = message.getPackageName();
                    str = "";
                }
                deleteMessageAndRecordEvent(context, revokeMessage2, message.getMessageKind(), globalId, message.getAppId(), message, str);
            }
        }
    }

    /**
     * An empty globalId returns at once, with nothing deleted and no event. The boolean is the
     * revoke outcome; false adds failed_type to the event.
     */
    public final void deleteMessageAndRecordEvent(Context context, boolean revoked, int messageKind, String globalId, String appId, BaseMessage2 baseMessage2, String str) {
        if (TextUtils.isEmpty(globalId)) {
            return;
        }
        IntLogHelper.logWithInt("deleteMessageInDatabaseAndStatisticEvent messageType: ", messageKind, TAG);
        String[] strArr = {globalId};
        NotificationMessage2 sptNotificationByColumn = MessageStore.getSptNotificationByColumn(this.context, "globalID", globalId);
        boolean isFilteredType = SptNotificationMessageUtil.isFilteredType(messageKind);
        // Filtered kinds and type-11 rows are removed by globalID from the overdue and spt tables.
        // Others are removed by taskID and by messageID in revoke_message.
        if (isFilteredType || (sptNotificationByColumn != null && sptNotificationByColumn.isTypeCode11())) {
            OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, strArr);
            MessageStore.deleteMessageByValue(context, "spt_notification_message", "globalID", strArr);
        } else {
            OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"taskID"}, strArr);
            MessageStore.deleteMessageByValue(context, "revoke_message", "messageID", strArr);
        }
        // Ranking entries are dropped only for spt rows whose action type is valid.
        if (sptNotificationByColumn != null && sptNotificationByColumn.hasMaterialNotifyId()) {
            NotificationHelper.getInstance().isAnyNotificationShown(context, sptNotificationByColumn);
            RankingListStore.getInstance().removeKey(sptNotificationByColumn.globalId);
            RankingMaterialStore.getInstance().removeKey(sptNotificationByColumn.globalId);
        }
        if (sptNotificationByColumn != null && sptNotificationByColumn.isTypeCode11()) {
            BadgeUtil.clearAppDeeplink(context, sptNotificationByColumn);
        }
        EventModel.Builder eventBuilder = new EventModel.Builder(context);
        eventBuilder.eventName("push_life_cycle_end").baseInfo(baseMessage2).deviceID(OpenIdInfo.getInstance().getDeviceId()).clientID(OpenIdInfo.InstanceHolder.INSTANCE.getClientId());
        // download_complete_show_overdue needs a single-target or type-12 row with
        // isStatusMinusOne false. Otherwise the event is show_overdue, with launch_type only for
        // first-launch rows.
        if (sptNotificationByColumn != null && (sptNotificationByColumn.isTargetedMessage() || sptNotificationByColumn.isTypeCode12()) && !DownloadHelper.isStatusMinusOne(sptNotificationByColumn)) {
            eventBuilder.appendKey("end_type", "download_complete_show_overdue");
        } else {
            eventBuilder.appendKey("end_type", "show_overdue");
            if (sptNotificationByColumn != null && sptNotificationByColumn.isFirstLaunchApp()) {
                eventBuilder.appendKey("launch_type", "1");
            }
        }
        if (!revoked) {
            eventBuilder.appendKey("failed_type", "revoke_notification_failed");
        }
        OplusStatistics.onCommon(context, eventBuilder.create());
    }


    /**
     * Returns false for a null context or an empty package name. If requireRetryCount is true, the check is
     * skipped unless retryCount is positive.
     */
    public final boolean revokeMessage(Context context, String packageName, int retryCount, int notifyChannel, boolean checkEnabledFirst, boolean requireRetryCount) {
        boolean iSNotificationBlocked = false;

        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (retryCount > 0 || !requireRetryCount) {

            // The name is cut at the first '-': "a-b-c" becomes "a". Split drops trailing empties,
            // so "pkg-" stays unchanged.
            if (packageName.contains("-")) {
                String[] parts = packageName.split("-");
                if (parts != null && parts.length > 1) {
                    packageName = parts[0];
                }
            }

            if (checkEnabledFirst) {
                // With checkEnabledFirst set, the shown-check runs only if notifications are enabled for the user.
                // Otherwise the result stays false.
                if (NotificationHelper.getInstance().isNotificationEnabledForUser(context, packageName, retryCount, notifyChannel)) {
                    iSNotificationBlocked = NotificationHelper.InstanceHolder.INSTANCE.isNotificationShown(context, packageName, retryCount, notifyChannel);
                }
            } else {
                iSNotificationBlocked = NotificationHelper.getInstance().isNotificationShown(context, packageName, retryCount, notifyChannel);
            }
        }
        return iSNotificationBlocked;
    }

}
