/*
 * Handles circular notification messages as a singleton AbstractMessageProcessor, supplying the
 * hooks for conversion, acceptance, target and material checks, quota interception, the time
 * window, retry and image handling. convertMessage and shouldRetry share lastStatus: the status
 * seen at conversion is compared with the message's later status to decide whether looping
 * continues. The inherited retrying and supported flags steer conversion and acceptance. Most
 * rejection paths delete the message's row from spt_notification_message by globalID and report a
 * statistics event naming the reason. When looping stops, reportMessageStatus runs on the database
 * write thread.
 */
package app.push.notify;

import android.app.Notification;
import android.content.Context;

import app.callkit.SptNotificationMessageUtil;
import app.db3.OverdueMessageStore;
import app.image.ImageController;
import app.log.McsLog;
import app.message.ability.BroadcastQuotaAbility;
import app.notification.LogHelper;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.util.ActivityChecker;
import app.voice.BaseMessageProcessor;
import packageutil.PackageHelper;
import push.badge.StatEventBuilder;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MaterialImages;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ActivityCheckUtil;
import com.heytap.mcs.utils.ThreadUtils;

public class CircularNotificationProcess2 extends AbstractMessageProcessor<NotificationMessage2> {
    public static final String TAG = "CircularNotificationMessageProcess";

    public static class InstanceHolder {

        public static CircularNotificationProcess2 instance = new CircularNotificationProcess2();
    }

    public static CircularNotificationProcess2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holds the status captured by convertMessage when not retrying, with -1 stored as 0. While
     * retrying, the value from the earlier conversion is kept, so shouldRetry compares against
     * that first status.
     */
    public int lastStatus = -1;

    /**
     * One quota checker shared by every message, because the processor is a singleton; intercept
     * is its only user here.
     */
    public final BroadcastQuotaAbility pendingCache = new BroadcastQuotaAbility(0);

    @Override
    public boolean needsConversion() {
        return true;
    }

    @Override
    public BaseMessage2 convertMessage(NotificationMessage2 notificationMessage2) {
        // The assignment happens only when not retrying, because && short-circuits. For example, a
        // first pass with status -1 stores 0, and one with status 3 stores 3. During a retry,
        // lastStatus is left as it was.
        if (!this.retrying && (this.lastStatus = notificationMessage2.getMessageStatus()) == -1) {
            this.lastStatus = 0;
        }
        return notificationMessage2.toBaseMessage();
    }

    @Override
    public boolean canProcess(Context context, BaseMessage2 baseMessage2) {
        // Accepts message type 4111, or any message while retrying; anything else returns false
        // with no side effects. An accepted message is cast to NotificationMessage2. If the
        // inherited supported flag is false, its row is deleted and push_no_broadcast is reported
        // with system_ui_not_support_top_message before rejecting.
        if (baseMessage2.getMessageType() == 4111 || this.retrying) {
            if (!this.supported) {
                MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", ((NotificationMessage2) baseMessage2).globalId);
                EventModel.Builder baseInfo = new EventModel.Builder(context).baseInfo(baseMessage2).eventName("push_no_broadcast");
                String clientId = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.InstanceHolder.INSTANCE, baseInfo, clientId, "no_show_type", "system_ui_not_support_top_message"));
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean checkJump(Context context, NotificationMessage2 message) {
        // Messages whose notification option marks a third app go through checkTargetAvailable,
        // with BaseMessageProcessor.cnRegion as the check flag, and their row is deleted on
        // failure. All other messages need an available activity. Failing that, a message using a
        // secondary action can still pass when SptNotificationMessageUtil.checkShowCondition
        // allows it; otherwise the double-link statistic is recorded as well.
        if (hasValidNotificationInfo(message)) {
            boolean installCheck = BaseMessageProcessor.cnRegion;
            if (!checkTargetAvailable(context, message, installCheck)) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged("CircularNotificationMessageProcess", "not check third app message is available, will return");
                }
                MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
                return false;
            }
        } else if (!ActivityChecker.isActivityAvailable(context, message, 1)) {
            StatisticUtil.statisticMessageWithUser(context, message, "message_notification_no_found_target", message.getNotifyChannel());
            if (message.isUseSecondaryAction()) {
                if (SptNotificationMessageUtil.checkShowCondition(context, message)) {
                    return true;
                }
                StatisticUtil.statisticMessage(context, message, "message_notification_double_link_no_found_target");
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean checkMaterial(Context context, NotificationMessage2 message) {
        // Styles other than 1 to 5 are rejected before any builder work or reporting.
        if (!isValidNotificationType(message)) {
            return false;
        }
        // Every check runs even after an earlier one has failed, so each failing check still logs.
        boolean legal = true;
        if (!NotificationHelper2.checkBackgroundStyle(context, message)) {
            McsLog.debugTagged(TAG, "checkMessageMaterialLegality message will not display due to background image invalidate !");
            legal = false;
        }
        if (!NotificationHelper2.hasValidPackage(message)) {
            legal = false;
        }

        // This local builder and baseInfo exist only for the label and content checks and the
        // failed_type bookkeeping. The builder is not returned.
        Notification.Builder builder = new Notification.Builder(context);
        EventModel.Builder baseInfo = new EventModel.Builder(context).baseInfo(message);
        // A label or content style failure counts only when isActionOrOption() is true. Otherwise
        // the result is ignored, although the call still runs.
        if (!NotificationHelper2.setLabelIcon(message, builder, baseInfo) && message.isActionOrOption()) {
            McsLog.debugTagged(TAG, "checkMessageMaterialLegality setDisplayLabelStyle invalidate !");
            legal = false;
        }
        if (!NotificationHelper2.setContentStyle(builder, context, message, baseInfo) && message.isActionOrOption()) {
            McsLog.debugTagged(TAG, "checkMessageMaterialLegality setContentStyle invalidate !");
            legal = false;
        }
        if (!NotificationHelper2.isMessageAllowed(message)) {
            McsLog.debugTagged(TAG, "checkMessageMaterialLegality big invalidate !");
            baseInfo.appendKey("failed_type", "big_pic_load_failed");
            legal = false;
        }
        if (!NotificationHelper2.isIconAllowed(message)) {
            McsLog.debugTagged(TAG, "checkMessageMaterialLegality icon invalidate !");
            baseInfo.appendKey("failed_type", "icon_load_failed");
            legal = false;
        }

        LogHelper.logFlag("checkMessageMaterialLegality legality ", legal, TAG);
        // On failure, one push_no_show_multi event is reported with the material id and the
        // failed_type held in baseInfo. Only the two image checks set that key.
        if (!legal) {
            EventModel.Builder baseInfo2 = new EventModel.Builder(context).baseInfo(message);
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, baseInfo2, clientId, "push_no_show_multi").appendKey("material_id", message.getMaterialId()).appendKey("no_show_type", baseInfo.getValueFromKey("failed_type")).create());
        }
        return legal;
    }

    public final boolean isValidNotificationType(NotificationMessage2 message) {
        return (
                message.getStyle() == 1
                        || message.getStyle() == 2
                        || message.getStyle() == 3
                        || message.getStyle() == 4
                        || message.getStyle() == 5
        );
    }

    /**
     * A null message, or one without a notification option, gives false. Otherwise the option's
     * third-app flag decides.
     */
    public final boolean hasValidNotificationInfo(NotificationMessage2 message) {
        if (message == null) {
            return false;
        }
        MaterialImages materialImages = message.getNotificationOption();
        if (materialImages != null) {
            return materialImages.isThirdApp();
        }
        return false;
    }

    @Override
    public void onProcessed(Context context, NotificationMessage2 message) {
        McsLog.debugTagged(TAG, "dealMessage title:" + message.getTitle() + " createTime " + message.getCreateTime());
        // Passes both region flags from BaseMessageProcessor to the alarm scheduling.
        SptNotificationMessageUtil.scheduleAlarm(context, message, BaseMessageProcessor.cnRegion, BaseMessageProcessor.chinaRegion);
    }

    @Override
    public boolean intercept(Context context, NotificationMessage2 message) {
        // True means the quota was exceeded. The stored row is then deleted and
        // c2s_broadcast_amount_limit is reported before true is returned.
        boolean flag = this.pendingCache.shouldIntercept(message);

        if (flag) {
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
            EventModel.Builder baseInfo = new EventModel.Builder(context).baseInfo(message).eventName("push_no_show_multi");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.InstanceHolder.INSTANCE, baseInfo, clientId, "no_show_type", "c2s_broadcast_amount_limit"));

            if (McsLog.isLogEnabled()) {
                McsLog.debug("message exceed broadcast c2s quota: CircularNotificationMessage -> " + message);
            }
        }

        return flag;
    }

    @Override
    public boolean shouldDrop(Context context, NotificationMessage2 message) {
        // Returns true both before the window opens and after it closes, but only the closed case
        // deletes the row; a future start leaves it stored. For example, with now 1000, a start of
        // 1200 keeps the row. A start of 500 with an end of 900 deletes it and reports exception
        // code 2. A time equal to either bound counts as inside the window.
        long newTime = System.currentTimeMillis();
        long startTime = message.getStartTime();
        long endTime = message.getEndTime();
        McsLog.debugTagged(TAG, "startTime:" + startTime + ",endTime:" + endTime + ",now:" + newTime);
        if (startTime > newTime) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "startTime > now, It's not time yet");
            }
            return true;
        } else if (newTime > endTime) {
            // For post value 1, each material's notify id is first passed through
            // isAnyNotificationShown, which calls NotificationHelper2.cancelNotifyByPkg for each
            // one. Its boolean result is discarded.
            if (message.getPost() == 1) {
                NotificationHelper.getInstance().isAnyNotificationShown(context, message);
            }
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "CircularNotification overdue or time error, delete");
            }
            StatisticUtil.statisticMessageException(context, message, "2");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldRetry(Context context, NotificationMessage2 message) {
        // Looping continues while the message's status differs from lastStatus. For example, with
        // lastStatus 0, a current status of 0 stops the loop and queues reportMessageStatus on the
        // database write thread. A current status of 2 keeps looping without any cleanup.
        boolean continueLoop = ((lastStatus != message.getMessageStatus()) ? Boolean.TRUE : Boolean.FALSE).booleanValue();
        LogHelper.logFlag("continueLoop:", continueLoop, TAG);
        if (!continueLoop) {
            ThreadUtils.executeDbWrite(() -> {
                CircularNotificationProcess2.reportMessageStatus(message, context);
            });
        }

        return continueLoop;
    }

    /**
     * Cleanup for a finished loop. For post 1, the material notifications first go through
     * isAnyNotificationShown. The row is then removed from spt_notification_message by notify id
     * and from notification_overdue by globalID.
     */
    public static void reportMessageStatus(NotificationMessage2 message, Context context) {
        McsLog.debugTagged(TAG, "postStatus:" + message.getPost());

        if (message.getPost() == 1) {
            NotificationHelper.getInstance().isAnyNotificationShown(context, message);
        }
        MessageStore.deleteMessageByIntId(context, "spt_notification_message", message.getNotifyId());
        OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{"globalID"}, new String[]{message.globalId});
    }

    @Override
    public boolean isHandled(Context context, NotificationMessage2 message) {
        // A message that still needs image downloads has its image cache deleted asynchronously
        // and returns true. Any other message returns false.
        if (message.needsImageDownload()) {
            ImageController.Holder.getInstance().deleteCacheAsync(message);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "checkMessageMaterialLegality download image file");
            }
            return true;
        }
        return false;
    }

    /**
     * Tries three targets in order and stops at the first success. First the third app's activity
     * from the notification option, then PackageHelper.isEnabledInstalledCheck on the third
     * package with checkEnabled, then the message's own app activity.
     * message_notification_no_found_target is reported only when all three fail. A non-null
     * notification option is required; checkJump ensures this by calling hasValidNotificationInfo
     * first.
     */
    public final boolean checkTargetAvailable(Context context, NotificationMessage2 notificationMessage2, boolean checkEnabled) {
        MaterialImages materialImages = notificationMessage2.getNotificationOption();
        if (ActivityCheckUtil.isActivityAvailable(context, materialImages.getThirdPackageName(), materialImages.getActionType(), materialImages.getActionActivity(), materialImages.getActionUrl())) {
            return true;
        }

        if (PackageHelper.isEnabledInstalledCheck(context, materialImages.getThirdPackageName(), notificationMessage2.getNotifyChannel(), checkEnabled)) {
            return true;
        }

        if (ActivityCheckUtil.isActivityAvailable(context, notificationMessage2.getAppId(), notificationMessage2.getActionType(), notificationMessage2.getActionActivity(), notificationMessage2.getActionUrl())) {
            return true;
        }

        StatisticUtil.statisticMessageWithUser(context, notificationMessage2, "message_notification_no_found_target", notificationMessage2.getNotifyChannel());
        return false;
    }
}
