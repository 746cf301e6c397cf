/*
 * Handles notification messages of type 4112 through the checks the processor base class calls: a
 * jump-target and action-count check, a broadcast-quota interception, and a display-time-range
 * drop. When a check rejects a message, the stored copy is deleted from spt_notification_message
 * by globalID, and most rejections report a push_no_broadcast event or a message statistic. The
 * ability objects are fields of one shared instance obtained through getInstance, so every message
 * goes through the same objects.
 */
package app.push.notify;

import app.log.McsLog;
import app.message.ability.ActionCountLimitAbility;
import app.message.ability.BroadcastQuotaAbility;
import app.message.ability.DisplayTimeRangeAbility;
import app.message.ability.JumpPageLegalityAbility;
import app.message.ability.MessageDealAbility;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;

import android.content.Context;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import modeswitch.McsDebugger;
import push.badge.StatEventBuilder;

/**
 * 通知消息处理器：跳转页面与行为次数校验、广播量限制、过期检查等逻辑
 */
public class NotificationMessageHandler extends AbstractMessageProcessor<NotificationMessage2> {

    /**
     * Each ability is created once per handler. Because getInstance hands out one instance, any
     * state they hold is shared across all messages.
     */
    public final DisplayTimeRangeAbility displayTimeRangeAbility = new DisplayTimeRangeAbility(0);
    public final JumpPageLegalityAbility jumpPageLegalityAbility = new JumpPageLegalityAbility(0);
    public final ActionCountLimitAbility actionCountLimitAbility = new ActionCountLimitAbility(0);
    public final MessageDealAbility messageDealAbility = new MessageDealAbility();
    public final BroadcastQuotaAbility broadcastQuotaAbility = new BroadcastQuotaAbility(0);

    /**
     * 单例模式获取实例
     */
    public static NotificationMessageHandler getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder's static field is created when getInstance first touches this class.
     */
    public static class SingletonHolder {
        public static NotificationMessageHandler instance = new NotificationMessageHandler();
    }

    /**
     * Result code 0 reports a missing target with the message's user id, and code 1 reports a
     * missing double-link target. Any other code is ignored.
     */
    private static void statisticTargetNotFound(Context context, NotificationMessage2 msg, int result) {
        switch (result) {
            case 0:
                StatisticUtil.statisticMessageWithUser(context, msg,
                        "message_notification_no_found_target", msg.getUserId());
                break;
            case 1:
                StatisticUtil.statisticMessage(context, msg,
                        "message_notification_double_link_no_found_target");
                break;
            default:
                break;
        }
    }

    private static void handleOverdueMessage(Context context, NotificationMessage2 msg) {
        // The overdue copy is deleted by globalID and then reported as a message exception.
        MessageStore.deleteMessageById(context, "spt_notification_message",
                "globalID", msg.globalId);
        if (McsLog.isLogEnabled()) {
            McsDebugger.putStatus("client", "SptNotificationMessage overdue or time error, delete");
        }
        StatisticUtil.statisticMessageException(context, msg, "2");
    }

    @Override
    public boolean canProcess(Context context, BaseMessage2 msg) {
        // Only message type 4112 is claimed by this handler.
        return msg.getMessageType() == 4112;
    }

    @Override
    public boolean checkJump(Context context, NotificationMessage2 msg) {
        // 校验跳转页面合法性
        if (!jumpPageLegalityAbility.process(context, msg,
                targetNotFound -> statisticTargetNotFound(context, msg, targetNotFound)).isAllowed()) {
            // The lambda passed above sends any target-not-found code to statisticTargetNotFound.
            // A rejected jump deletes the message without a push_no_broadcast event.
            MessageStore.deleteMessageById(context, "spt_notification_message",
                    "globalID", msg.globalId);
            return false;
        }

        // 校验行为任务的消息次数
        if (!actionCountLimitAbility.process(context, msg, null).isAllowed()) {
            // An action-count rejection reports action_check_failed before the stored message is
            // deleted.
            EventModel.Builder event = (new EventModel.Builder(context)).baseInfo(msg);
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context,
                    StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, event, clientId, "push_no_broadcast")
                            .appendKey("no_show_type", "action_check_failed").create());
            MessageStore.deleteMessageById(context, "spt_notification_message",
                    "globalID", msg.globalId);
            return false;
        }

        return true;
    }

    @Override
    public boolean checkMaterial(Context context, NotificationMessage2 msg) {
        // No material check is made here, so every message passes this step.
        return true;
    }

    @Override
    public void onProcessed(Context context, NotificationMessage2 msg) {
        messageDealAbility.consume(context, msg);
    }

    @Override
    public boolean intercept(Context context, NotificationMessage2 msg) {
        // True means the broadcast quota is exceeded. The message is then deleted,
        // c2s_broadcast_amount_limit is reported, and true tells the caller to stop.
        boolean overQuota = broadcastQuotaAbility.shouldInterceptWithExtras(msg, msg.getTemplates());
        if (overQuota) {
            MessageStore.deleteMessageById(context, "spt_notification_message",
                    "globalID", msg.globalId);
            EventModel.Builder event = (new EventModel.Builder(context)).baseInfo(msg).eventName("push_no_broadcast");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context,
                    StatEventBuilder.buildEvent(OpenIdInfo.InstanceHolder.INSTANCE, event, clientId,
                            "no_show_type", "c2s_broadcast_amount_limit"));
            if (McsLog.isLogEnabled()) {
                McsLog.debug("message exceed broadcast c2s quota: RankingListNotificationMessage -> " + msg);
            }
        }
        return overQuota;
    }

    @Override
    public boolean shouldDrop(Context context, NotificationMessage2 msg) {
        // The result comes straight from the display-time-range ability, which is handed
        // handleOverdueMessage as its overdue callback.
        return displayTimeRangeAbility.handle(context, msg,
                () -> handleOverdueMessage(context, msg));
    }
}
