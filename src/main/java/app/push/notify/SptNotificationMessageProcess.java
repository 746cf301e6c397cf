/*
 * Handles notification messages of kind 4104 through the AbstractMessageProcessor hooks. The hooks
 * drop overdue messages, verify the jump target, validate style-7 permission messages, enforce a
 * broadcast quota, and pass processed messages to a MessageDealAbility. The rejecting paths of
 * shouldDrop, checkJump and intercept each delete the message from spt_notification_message by
 * globalId and record a statistic. One instance, reached through getInstance, holds the ability
 * objects, so every caller shares them.
 */
package app.push.notify;

import android.content.Context;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;

import app.notifications.NotificationSettingsProvider;
import app.openid.OpenIdInfo;
import app.log.McsLog;
import modeswitch.McsDebugger;
import app.push.dispatch2.MessageStore;
import app.push.notification.NotificationAuthHelper;
import push.badge.StatEventBuilder;
import app.message.ability.BroadcastQuotaAbility;
import app.message.ability.DisplayTimeRangeAbility;
import app.message.ability.JumpPageLegalityAbility;
import app.message.ability.MessageDealAbility;

public class SptNotificationMessageProcess extends AbstractMessageProcessor<NotificationMessage2> {

    /**
     * The four abilities are final fields of the shared instance, so every message processed
     * through getInstance uses the same objects.
     */
    public final DisplayTimeRangeAbility overdueHandler = new DisplayTimeRangeAbility(0);
    public final JumpPageLegalityAbility targetNotFoundHandler = new JumpPageLegalityAbility(0);
    public final MessageDealAbility messageDealer = new MessageDealAbility();
    public final BroadcastQuotaAbility broadcastLimiter = new BroadcastQuotaAbility(0);

    public static SptNotificationMessageProcess getInstance() {
        return SptNotificationMessageProcess.InstanceHolder.instance;
    }

    /**
     * Messages that pass isTypeCode15Special get a push_no_broadcast_by_scene event carrying the
     * unreact reason, and nothing else is recorded. Otherwise scenario 0 records a
     * target-not-found statistic with user info, scenario 1 records the double-link variant, and
     * any other value records nothing.
     */
    public static void reportTargetNotFound(NotificationMessage2 message, Context context, int scenario) {
        if (message.isTypeCode15Special()) {
            EventModel.Builder builder = new EventModel.Builder(context).baseInfo(message);
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatisticEventBuilder
                    .build(OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId, "push_no_broadcast_by_scene")
                    .appendKey("voip_triger_type", VoipNotificationHelper.getUnreactReason(message))
                    .create());
            return;
        }
        if (scenario == 0) {
            StatisticUtil.statisticMessageWithUser(context, message,
                    "message_notification_no_found_target", message.getNotifyChannel());
        } else if (scenario == 1) {
            StatisticUtil.statisticMessage(context, message,
                    "message_notification_double_link_no_found_target");
        }
    }

    /**
     * Deletes the stored row, posts a debugger status only when logging is enabled, and records an
     * exception statistic with code 2.
     */
    private static void deleteOverdueMessage(Context context, NotificationMessage2 message) {
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
        if (McsLog.isLogEnabled()) {
            McsDebugger.putStatus("client", "SptNotificationMessage overdue or time error, delete");
        }
        StatisticUtil.statisticMessageException(context, message, "2");
    }

    @Override
    public boolean canProcess(Context context, BaseMessage2 baseMessage2) {
        return baseMessage2.getMessageKind() == 4104;
    }

    @Override
    public boolean shouldDrop(Context context, NotificationMessage2 notificationMessage2) {
        // The result comes from DisplayTimeRangeAbility. deleteOverdueMessage is passed as the
        // callback to run for a message it rejects.
        return overdueHandler.handle(context, notificationMessage2, () ->
            deleteOverdueMessage(context, notificationMessage2));
    }

    @Override
    public boolean checkJump(Context context, NotificationMessage2 notificationMessage2) {
        // The ability calls back with a scenario code that reportTargetNotFound turns into a
        // statistic. A message judged illegal is also deleted from storage here.
        boolean isLegal = targetNotFoundHandler.process(context, notificationMessage2, scenario ->
            reportTargetNotFound(notificationMessage2, context, scenario)).isAllowed();
        if (!isLegal) {
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage2.globalId);
        }
        return isLegal;
    }

    @Override
    public boolean checkMaterial(Context context, NotificationMessage2 notificationMessage2) {
        // Only style-7 messages need material checks; every other style passes.
        if (notificationMessage2.getStyle() != 7) {
            return true;
        }
        // When the settings provider is unavailable, the permission action is cleared and the
        // result comes from applying the auth params.
        if (!NotificationSettingsProvider.isProviderAvailable(context)) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "degradeNotificationPermission");
            }
            NotificationAuthHelper.clearPermissionAction(notificationMessage2);
            return NotificationAuthBizHelper.applyAuthParams(context, notificationMessage2);
        }

        // A permission-page button with a third-party action: copy that action into the notification option
        if (null != notificationMessage2.getMessageExtra()
                && notificationMessage2.getMessageExtra().hasThirdAction()
                && null != notificationMessage2.getButtons()
                && !notificationMessage2.getButtons().isEmpty()
                && notificationMessage2.getButtons().get(0).getType() == ButtonMessage.PERMISSION_PAGE_BUTTON_TYPE
                && notificationMessage2.getButtons().get(0).getActionInfo() != null) {
            // Copies the third-party action's type, url, package, activity and params into the
            // notification option, so the notification opens that action.
            ActionInfo action = notificationMessage2.getMessageExtInfo().getThirdActionInfo();
            notificationMessage2.getNotificationOption().setActionType(action.type);
            notificationMessage2.getNotificationOption().setActionUrl(action.url);
            notificationMessage2.getNotificationOption().setActionPackage(action.packageName);
            notificationMessage2.getNotificationOption().setActionActivity(action.activity);
            notificationMessage2.getNotificationOption().setActionParams(action.params);

            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged("com.heytap.mcs---", "hasThirdAction");
            }
            return NotificationAuthBizHelper.applyAuthParams(context, notificationMessage2);
        }
        // A style-7 message whose first button is not a permission-page button with an action, or
        // that has no third-party action, fails the material check.
        return false;
    }

    @Override
    public void onProcessed(Context context, NotificationMessage2 notificationMessage2) {
        // Accepted messages are handed to the shared MessageDealAbility.
        messageDealer.consume(context, notificationMessage2);
    }

    @Override
    public boolean intercept(Context context, NotificationMessage2 notificationMessage2) {
        // Returns true when the broadcast quota is exceeded. In that case the stored message is
        // deleted and a push_no_broadcast event tagged c2s_broadcast_amount_limit is recorded.
        // Returning false leaves the message untouched.
        boolean exceeded = broadcastLimiter.shouldIntercept(notificationMessage2);
        if (exceeded) {
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage2.globalId);
            EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage2)
                    .eventName("push_no_broadcast");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(
                    OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId,
                    "no_show_type", "c2s_broadcast_amount_limit"));
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.infoLog("message exceed broadcast c2s quota: NotificationMessage -> "
                               + notificationMessage2);
            }
        }
        return exceeded;
    }

    /**
     * The JVM creates the instance when InstanceHolder is first accessed, normally through
     * getInstance.
     */
    public static class InstanceHolder {

        public static SptNotificationMessageProcess instance = new SptNotificationMessageProcess();

    }

}
