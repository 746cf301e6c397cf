/*
 * Runs the processing hooks for notifications of message kind 4113, overriding
 * AbstractMessageProcessor. canProcess accepts the kind, shouldDrop checks the display time, and
 * isHandled covers messages already shown in the notice area. checkJump validates the jump target,
 * the title-suffix image and the materials, and intercept enforces the broadcast quota. Most
 * rejections remove the stored spt_notification_message row and record a statistics event naming
 * the reason; checkJump does the removal on the database-write thread through scheduleMarkOverdue.
 * Callers share one instance through InstanceHolder, so the three ability fields serve every
 * message.
 */
package app.push.notify;

import android.content.Context;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.MessageConstants;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ThreadUtils;

import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.image.ImageController;
import app.message.ability.BroadcastQuotaAbility;
import app.message.ability.DisplayTimeOverdueAbility;
import app.message.ability.JumpPageLegalityAbility;
import app.message.ability.MaterialIndexSelectAbility;
import result.MaterialIndexResult;
import push.badge.StatEventBuilder;
import app.push.dispatch2.MessageStore;
import app.db3.OverdueMessageStore;
import app.notification.LogHelper;
import app.callkit.SptNotificationMessageUtil;
import app.voice.BaseMessageProcessor;

import java.util.ArrayList;
import java.util.List;

public class CircularRankingListNotificationMessageProcess extends AbstractMessageProcessor<NotificationMessage2> {

    public static final String TAG = "CircularRankingListNotificationMessageProcess";

    /**
     * Each ability is built once per processor with argument 0. Since getInstance returns a single
     * instance, every message goes through these same objects.
     */
    public final JumpPageLegalityAbility targetNotFoundHandler = new JumpPageLegalityAbility(0);
    public final MaterialIndexSelectAbility materialChecker = new MaterialIndexSelectAbility(0);
    public final BroadcastQuotaAbility broadcastLimiter = new BroadcastQuotaAbility(0);

    /**
     * Uses the holder idiom: the JVM creates the instance when InstanceHolder is first
     * initialised, which happens on the first call here.
     */
    public static CircularRankingListNotificationMessageProcess getInstance() {
        return CircularRankingListNotificationMessageProcess.InstanceHolder.instance;
    }

    /**
     * The scenario comes from JumpPageLegalityAbility. 0 records the no-found-target event with
     * the user and notify channel, 1 records the double-link variant, and any other value records
     * nothing.
     */
    public static void reportTargetNotFound(Context context, NotificationMessage2 message, int scenario) {
        if (scenario == 0) {
            StatisticUtil.statisticMessageWithUser(context, message,
                    "message_notification_no_found_target", message.getNotifyChannel());
        } else if (scenario == 1) {
            StatisticUtil.statisticMessage(context, message,
                    "message_notification_double_link_no_found_target");
        }
    }

    @Override
    public boolean canProcess(Context context, BaseMessage2 baseMessage2) {
        // Messages of other kinds are turned away with no side effects.
        if (baseMessage2.getMessageKind() != 4113) {
            return false;
        } else if (!supported) {
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID",
                    ((NotificationMessage2) baseMessage2).globalId);
            EventModel.Builder builder = new EventModel.Builder(context).baseInfo(baseMessage2)
                    .eventName("push_no_broadcast");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(
                    OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId,
                    "no_show_type", "system_ui_not_support_top_message"));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean shouldDrop(Context context, NotificationMessage2 notificationMessage2) {
        // Creates a new DisplayTimeOverdueAbility on each call and returns its decision unchanged.
        // The lambda deletes the stored message and reports exception code "2" only if the ability
        // invokes it.
        return new DisplayTimeOverdueAbility(0).handle(context, notificationMessage2, () ->
            deleteOverdueMessage(notificationMessage2, context));
    }

    @Override
    public boolean isHandled(Context context, NotificationMessage2 notificationMessage2) {
        // A message already shown in the notice area counts as handled: its cached images are
        // deleted asynchronously and true is returned.
        if (notificationMessage2.isShowInNotice()) {
            ImageController.Holder.getInstance().deleteCacheAsync(notificationMessage2);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "needPreloadImg download image file");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean checkJump(Context context, NotificationMessage2 notificationMessage2) {
        // The lambda passes the ability's scenario code through to reportTargetNotFound, so the
        // statistics event depends on why the target was not found.
        boolean isLegal = targetNotFoundHandler.process(context, notificationMessage2, scenario ->
            reportTargetNotFound(context, notificationMessage2, scenario)).isAllowed();
        if (!isLegal) {
            // On failure the row is removed on the database-write thread, and this method returns
            // at once without the image or material checks.
            scheduleMarkOverdue(context, notificationMessage2);
            return false;
        }
        // An image title suffix must resolve to a large bitmap. If it loads as null, the message
        // is marked overdue and rejected.
        if (notificationMessage2.getTitleSuffixType() == MessageConstants.TitleSuffixType.IMAGE &&
            NotificationIconHelper.getLargeBitmap(notificationMessage2.getTitleSuffixValue(), true) == null) {
            scheduleMarkOverdue(context, notificationMessage2);
            return false;
        }
        // The result supplies the allowed flag, the failed template indexes and a
        // material-not-enough flag. The StatusCallback argument forwards codes to onStatusCode.
        MaterialIndexResult result = materialChecker.process(context, notificationMessage2, new StatusCallback(0));
        isLegal = result.isAllowed();
        // Built before the failure branch because its failed_type value is read when the failure
        // event is assembled.
        EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage2);
        LogHelper.logFlag("checkMessageMaterialLegality legality ", isLegal, TAG);
        if (!isLegal) {
            List<Integer> failedIndexes = result.getFailedIndexes();
            List<String> materialIds = new ArrayList<>();
            List<MaterialInfo> templates = notificationMessage2.getTemplates();
            // If the failed-index list is null or empty, no failure event is sent, but the message
            // is still marked overdue further down.
            if (failedIndexes != null && !failedIndexes.isEmpty()) {
                List<String> failTypes = new ArrayList<>();
                // Classify each failed material: not enough materials, unusable actions, or image loading
                for (Integer integer : failedIndexes) {
                    int index = integer;
                    // Indexes outside the templates list, and null entries, are skipped. A
                    // material ID and a fail type are only ever added together, so the two joined
                    // strings keep the same order.
                    if (index >= 0 && index < templates.size()) {
                        MaterialInfo materialInfo = templates.get(index);
                        if (materialInfo != null) {
                            materialIds.add(materialInfo.materialId);
                            // The checks run in a fixed order. The not-enough flag wins over
                            // everything. A startable third action, or a startable secondary
                            // action, counts as an image failure. A missing or unstartable primary
                            // action gives action_check_failed, and anything else gives
                            // pics_load_failed. Example: a template with no third or secondary
                            // action and a null actionInfo yields action_check_failed.
                            if (result.isMaterialNotEnough()) {
                                failTypes.add("material_no_enough");
                            } else if (materialInfo.thirdActionInfo != null &&
                                SptNotificationMessageUtil.canStartAction(context, materialInfo.thirdActionInfo)) {
                                failTypes.add("pics_load_failed");
                            } else if (materialInfo.secondaryActionInfo != null &&
                                SptNotificationMessageUtil.canStartAction(context, materialInfo.secondaryActionInfo)) {
                                failTypes.add("pics_load_failed");
                            } else if (materialInfo.actionInfo == null ||
                                !SptNotificationMessageUtil.canStartAction(context, materialInfo.actionInfo)) {
                                failTypes.add("action_check_failed");
                            } else {
                                failTypes.add("pics_load_failed");
                            }
                        }
                    }
                }
                // Joins with "|". Two failed templates "a" and "b", both not-enough, give types
                // "material_no_enough|material_no_enough" and IDs "a|b".
                String typesStr = String.join("|", failTypes);
                String materialIdsStr = String.join("|", materialIds);
                EventModel.Builder builderFail = new EventModel.Builder(context).baseInfo(notificationMessage2);
                String clientId = OpenIdInfo.getInstance().getClientId();
                // The push_no_show_multi event appends no_show_type twice. The first value is the
                // joined types; the second is failed_type read from the builder created before the
                // check.
                OplusStatistics.onCommon(context, StatisticEventBuilder.build(
                    OpenIdInfo.InstanceHolder.INSTANCE, builderFail, clientId,
                    "push_no_show_multi")
                    .appendKey("no_show_type", typesStr)
                    .appendKey("material_id", materialIdsStr)
                    .appendKey("no_show_type", builder.getValueFromKey("failed_type"))
                    .create());
            }
        }
        // Every illegal outcome ends here, including one with no failed indexes, so the row is
        // always cleaned up when false is returned.
        if (!isLegal) {
            scheduleMarkOverdue(context, notificationMessage2);
        }
        return isLegal;
    }

    @Override
    public boolean checkMaterial(Context context, NotificationMessage2 notificationMessage2) {
        // Always passes; for this kind the materials are checked in checkJump instead.
        return true;
    }

    @Override
    public void onProcessed(Context context, NotificationMessage2 notificationMessage2) {
        McsLog.debugTagged(TAG, "dealMessage title:" + notificationMessage2.getTitle() +
                           " createTime " + notificationMessage2.getCreateTime());
        // Passes the region flags from BaseMessageProcessor through to the alarm scheduling.
        SptNotificationMessageUtil.scheduleAlarm(context, notificationMessage2,
                BaseMessageProcessor.cnRegion, BaseMessageProcessor.chinaRegion);
    }

    @Override
    public boolean intercept(Context context, NotificationMessage2 notificationMessage2) {
        // When the quota is exceeded, the row is deleted and push_no_show_multi is recorded with
        // c2s_broadcast_amount_limit. The return value tells the caller to stop.
        boolean exceeded = broadcastLimiter.shouldIntercept(notificationMessage2);
        if (exceeded) {
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage2.globalId);
            EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage2)
                    .eventName("push_no_show_multi");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(
                    OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId,
                    "no_show_type", "c2s_broadcast_amount_limit"));
            if (McsLog.isLogEnabled()) {
                McsLog.debug("message exceed broadcast c2s quota: CircularRankingListNotificationMessage -> "
                             + notificationMessage2);
            }
        }
        return exceeded;
    }

    public static void scheduleMarkOverdue(Context context, NotificationMessage2 message) {
        // Queues markMessageOverdue with ThreadUtils.executeDbWrite instead of running the deletes
        // on the caller's thread.
        ThreadUtils.executeDbWrite(() -> markMessageOverdue(message, context));
    }

    public static void markMessageOverdue(NotificationMessage2 message, Context context) {
        McsLog.debugTagged(TAG, "postStatus:" + message.getDisplayType());
        // Display type 1 additionally queries NotificationHelper.isAnyNotificationShown before the
        // rows are removed.
        if (message.getDisplayType() == 1) {
            NotificationHelper.getInstance().isAnyNotificationShown(context, message);
        }
        // Removes the message row by its integer notify ID, then the notification_overdue row by
        // globalID.
        MessageStore.deleteMessageByIntId(context, "spt_notification_message", message.getNotifyId());
        OverdueMessageStore.deleteMessageInTableByArgs(context,
                "notification_overdue",
                new String[]{"globalID"},
                new String[]{message.globalId});
    }

    /**
     * Callback for shouldDrop. It removes the spt_notification_message row by globalID, not by
     * notify ID, and reports exception code "2".
     */
    public static void deleteOverdueMessage(NotificationMessage2 message, Context context) {
        if (message.getDisplayType() == 1) {
            NotificationHelper.getInstance().isAnyNotificationShown(context, message);
        }
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "CircularNotification overdue or time error, delete");
        }
        StatisticUtil.statisticMessageException(context, message, "2");
    }

    /**
     * Receives the codes that StatusCallback forwards. The body is empty, so those codes have no
     * effect.
     */
    public static void onStatusCode(int responseCode) {
    }

    public static void ignoreStatusCode(int responseCode) {
    }

    /**
     * Public holder whose static field is initialised when the class is first touched, normally
     * through getInstance.
     */
    public static class InstanceHolder {

        public static CircularRankingListNotificationMessageProcess instance = new CircularRankingListNotificationMessageProcess();

    }

}
