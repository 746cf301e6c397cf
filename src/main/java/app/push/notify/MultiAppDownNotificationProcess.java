/*
 * Decides whether a multi-app download notification (message kind 4149) may be shown, and prepares
 * it for display. checkJump takes one of two paths. A message in the download-complete state must
 * pass the jump check, then takes its title, content and button name from the download-complete
 * info. Any other message must also pass checkJumpPageLegality, which walks the material templates
 * and keeps those whose app is not installed, not already offered by another stored message, has
 * an icon and has a startable action. intercept applies a broadcast quota to the shown materials,
 * and shouldDrop applies a display-time check. A rejected message is deleted from the
 * spt_notification_message table by its global ID. One shared instance is reached through
 * getInstance.
 */
package app.push.notify;

import app.util.PowerUtil;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.DownloadCompleteMessage;
import com.heytap.mcs.taldalor.model.message.MaterialInfo;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import result.ActionCheckResult;
import app.notification.IntLogHelper;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.log.McsLog;
import app.config7.ConfigManager;
import app.callkit.SptNotificationMessageUtil;
import app.message.ability.BroadcastQuotaAbility;
import app.message.ability.DisplayTimeRangeAbility;
import app.message.ability.JumpPageLegalityAbility;
import app.message.ability.MessageDealAbility;
import download.DownloadHelper;
import download.InstantDownloadDbUtil;
import modeswitch.McsDebugger;
import packageutil.PackageUtils;
import push.badge.StatEventBuilder;

/**
 * 多应用下载通知消息的处理
 */
public class MultiAppDownNotificationProcess extends AbstractMessageProcessor<NotificationMessage2> {

    public static final String TAG = "MultiAppDownNotificationMessageProcess";

    /**
     * Display-time-range ability. shouldDrop hands it handleOverdueMessage as the callback.
     */
    public final DisplayTimeRangeAbility pushLimiter;
    /**
     * Jump-page legality ability. checkJump uses it on both paths: buildJumpResult for
     * download-complete messages and process for all others.
     */
    public final JumpPageLegalityAbility quotaChecker;
    /**
     * Message-deal ability that receives each message in onProcessed.
     */
    public final MessageDealAbility jumpHandler;
    /**
     * Broadcast-quota ability consulted by intercept.
     */
    public final BroadcastQuotaAbility sceneChecker;

    public static class InstanceHolder {
        public static MultiAppDownNotificationProcess INSTANCE = new MultiAppDownNotificationProcess();
    }

    public MultiAppDownNotificationProcess() {
        this.pushLimiter = new DisplayTimeRangeAbility(0);
        this.quotaChecker = new JumpPageLegalityAbility(0);
        this.jumpHandler = new MessageDealAbility();
        this.sceneChecker = new BroadcastQuotaAbility(0);
    }

    /**
     * 统计无法执行动作BI代码
     *
     * @param actionType 0 appContent动作无法执行 1 底部按钮区域跳转无效
     */
    private static void statisticNoTarget(Context context, NotificationMessage2 notificationMessage2, int actionType) {
        switch (actionType) {
            case 0: // appContent动作无法执行
                StatisticUtil.statisticMessageWithUser(context, notificationMessage2, "message_notification_no_found_target", notificationMessage2.getNotifyChannel());
                break;
            case 1: // 底部按钮区域跳转无效情况
                StatisticUtil.statisticMessage(context, notificationMessage2, "message_notification_double_link_no_found_target");
                break;
            // Any other action type records nothing.
            default:
                break;
        }
    }

    /**
     * 自定义业务，处理已过期的消息
     */
    public static void handleOverdueMessage(Context context, NotificationMessage2 message) {
        // Deletes the row keyed by the message's global ID. The exception statistic with code 2 is
        // sent whether or not logging is on; only the debugger status depends on logging.
        MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", message.globalId);
        if (McsLog.isLogEnabled()) {
            McsDebugger.putStatus("client", "SptNotificationMessage overdue or time error, delete");
        }
        StatisticUtil.statisticMessageException(context, message, "2");
    }

    /**
     * Shared instance, created once when InstanceHolder loads.
     */
    public static MultiAppDownNotificationProcess getInstance() {
        return MultiAppDownNotificationProcess.InstanceHolder.INSTANCE;
    }

    @Override
    public boolean canProcess(Context context, BaseMessage2 message) {
        return message.getMessageKind() == 4149;
    }

    /**
     * Returns true when enough displayable materials are found. On every return except the second
     * empty-templates check, the message's extra tags are set to the skipped materials, each
     * written as materialId_code.
     */
    public final boolean checkJumpPageLegality(Context context, NotificationMessage2 notificationMessage2) {
        int multiAppDownMaterialPreloadLimit = getPreloadLimit();
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("DownloadNotification  checkMessageJumpPageLegality multiAppDownMaterialPreloadLimit =", multiAppDownMaterialPreloadLimit, "com.heytap.mcs---");
        }
        List<String> failureIds = new ArrayList<>();
        // A message without ext info or templates fails at once, with an empty extra-tag list.
        if (notificationMessage2.getMessageExtInfo() == null  || notificationMessage2.getTemplates() == null || notificationMessage2.getTemplates().isEmpty()) {
            notificationMessage2.setExtraTags(failureIds);
            return false;
        }
        //获取全量的物料元列表
        List<MaterialInfo> allMaterialInfoList = notificationMessage2.getTemplates();
        if (allMaterialInfoList == null || allMaterialInfoList.isEmpty()) {
            return false;
        }

        //按物料包名查询已存在的消息
        List<NotificationMessage2> messagesByPackages = InstantDownloadDbUtil.getMessagesByPackages(context, notificationMessage2.getTemplates().stream().map(MaterialInfo::getDownloadPackageName).collect(Collectors.toList()));
        List<String> needToInstallPackageNames = null;
        if (messagesByPackages != null && !messagesByPackages.isEmpty()) {
            needToInstallPackageNames = messagesByPackages.stream().map(NotificationMessage2::getTargetPackage).collect(Collectors.toList());
        }

        // 其他 target_type 为 2 的消息
        ContentValues selection = new ContentValues();
        // Each key is an SQL fragment with one placeholder. This asks for the other stored
        // messages with target_type 2, excluding this message by global ID, for skip code 3.
        selection.put("globalID != ? ", notificationMessage2.globalId);
        selection.put("target_type = ? ", String.valueOf(2));
        List<NotificationMessage2> installedDownloadNotificationMessages = InstantDownloadDbUtil.queryMessages(context, selection, null, null);

        // 是否加快预加载
        boolean isQuicklyPreLoadFlag = false;
        // The grouping is (shown in notice and commercial notices supported and restorable) or
        // (task switch on and device not in active mode). Either case sets quick preload, which
        // keeps the walk going past the display limit.
        if (notificationMessage2.isShowInNotice() && CommercializationNoticeChecker.isCommercializationNoticeSupported(context) && notificationMessage2.isNotificationCanRestore()
                || (notificationMessage2.isTaskEnabledSwitch() && !PowerUtil.isActiveMode(context))) {
            isQuicklyPreLoadFlag = true;
        }

        // 记录不展示的物料元 格式为 物料元id_原因代码
        List<String> notShowedMaterialIds = new ArrayList<>();

        //记录下载展示的物料元位置index
        List<Integer> showedMatInfoIndexList = new ArrayList<>();

        // foundCount takes the value returned by NumberListUtil.addAndSum, which is given the
        // material's index and the index list.
        int foundCount = 0;

        // 需要根据系统版本确定展示数量
        int DownLoadLimit = Build.VERSION.SDK_INT >= 36 ? 4 : 5;

        // Skip codes are 1 for an app that is installed and enabled, 2 for a package among the
        // stored messages' target packages, 3 for a match with a target_type 2 message, 5 for an
        // icon that was not obtained and 4 for no startable action. The checks run in that order,
        // so each material gets the first code that applies.
        for (int i = 0; i < allMaterialInfoList.size(); i++) {
            MaterialInfo materialInfo = allMaterialInfoList.get(i);

            if (PackageUtils.isInstalledAndEnabled(context, materialInfo.getDownloadPackageName(), false)) {
                //应用已安装
                notShowedMaterialIds.add(materialInfo.materialId + "_1");
                continue;
            }

            if (isMaterialInList(materialInfo, needToInstallPackageNames)) {
                notShowedMaterialIds.add(materialInfo.materialId + "_2");
                continue;
            }

            //判断是否存在下载消息
            if (containsSameMaterial(materialInfo, installedDownloadNotificationMessages)) {
                notShowedMaterialIds.add(materialInfo.materialId + "_3");
                continue;
            }

            // A material whose large icon cannot be fetched is skipped before its actions are
            // checked.
            Bitmap iconBitmap = NotificationIconHelper.getAppLargeBitmap(materialInfo.getIconImage().getUrl(), Bitmap.Config.RGB_565, false, 3);
            if (iconBitmap == null) {
                if (McsLog.debugEnabled) {
                    McsLog.debugTagged("com.heytap.mcs---", "DownloadNotification  checkMessageJumpPageLegality iconBitmap No Availability =" + materialInfo);
                }
                notShowedMaterialIds.add(materialInfo.materialId + "_5");
                continue;
            }

            //再判断点击是否为有效动作
            ActionInfo thirdActionInfo = materialInfo.thirdActionInfo;
            // Actions are tried in the order third, primary, secondary. The first one that can
            // start makes the material displayable.
            if (thirdActionInfo != null && SptNotificationMessageUtil.canStartAction(context, thirdActionInfo)) {
                //matInfo可以展示
                foundCount = NumberListUtil.addAndSum(i, showedMatInfoIndexList, foundCount, 1);
            } else {
                ActionInfo actionInfo = materialInfo.actionInfo;
                if (actionInfo != null && SptNotificationMessageUtil.canStartAction(context, actionInfo)) {
                    //matInfo可以展示
                    foundCount = NumberListUtil.addAndSum(i, showedMatInfoIndexList, foundCount, 1);
                } else {
                    ActionInfo secondaryActionInfo = materialInfo.secondaryActionInfo;
                    if (secondaryActionInfo != null && SptNotificationMessageUtil.canStartAction(context, secondaryActionInfo)) {
                        //matInfo可以展示
                        foundCount = NumberListUtil.addAndSum(i, showedMatInfoIndexList, foundCount, 1);
                    } else {
                        if (McsLog.debugEnabled) {
                            McsLog.debugTagged("com.heytap.mcs---", "DownloadNotification  checkMessageJumpPageLegality MaterialInfo No Availability =" + materialInfo);
                        }
                        notShowedMaterialIds.add(materialInfo.materialId + "_4");
                    }
                }
            }

            // Reaching the display limit (4 on SDK 36 and later, 5 below) stores a copy of the
            // index list, so indexes found later never reach the message. Without quick preload
            // the walk stops here with true; with it, the walk goes on toward the preload limit.
            if (foundCount == DownLoadLimit) {
                notificationMessage2.setShowedMaterialIndexes(new ArrayList<>(showedMatInfoIndexList));
                if (McsLog.debugEnabled) {
                    McsLog.debugTagged("com.heytap.mcs---", "DownloadNotification  checkMessageJumpPageLegality showedMaterialIndexList =" + showedMatInfoIndexList);
                }
                if (!isQuicklyPreLoadFlag) {
                    notificationMessage2.setExtraTags(notShowedMaterialIds);
                    if (McsLog.debugEnabled) {
                        McsLog.debugTagged("com.heytap.mcs---", "DownloadNotification  checkMessageJumpPageLegality no need preload");
                    }
                    return true;
                }
            }
            // Example with SDK 34, a config of 6 and quick preload: the indexes are stored when
            // foundCount hits 5, and true returns once foundCount reaches 6.
            if (foundCount >= multiAppDownMaterialPreloadLimit) {
                if (McsLog.debugEnabled) {
                    McsLog.debugTagged("com.heytap.mcs---", "DownloadNotification  checkMessageJumpPageLegality attain preloadMaterialIndexList=" + showedMatInfoIndexList);
                }
                notificationMessage2.setExtraTags(notShowedMaterialIds);
                return true;
            }
        }

        // 加快预加载时 可展示的物料元数量足够即可
        if (foundCount >= DownLoadLimit && isQuicklyPreLoadFlag) {
            if (McsLog.debugEnabled) {
                McsLog.debugTagged("com.heytap.mcs---", "DownloadNotification  checkMessageJumpPageLegality preloadMaterialIndexList=" + showedMatInfoIndexList);
            }
            notificationMessage2.setExtraTags(notShowedMaterialIds);
            return true;
        }


        //下载项目不足
        notificationMessage2.setExtraTags(notShowedMaterialIds);
        return false;
    }

    public final int getPreloadLimit() {
        // The config value defaults to 6 and is floored at 5: a config of 3 yields 5, and a config
        // of 8 yields 8. The floor keeps the preload limit at or above either display limit.
        int multiAppDownMaterialPreloadLimit = ConfigManager.getInstance().getIntOrDefault("multiAppDownMaterialPreloadLimit", 6);
        return Math.max(multiAppDownMaterialPreloadLimit, 5);

    }

    public final boolean containsSameMaterial(MaterialInfo materialInfo, List<NotificationMessage2> sameDownloadMaterialInfoList) {
        // True when any listed message refers to the material's download package. For each
        // message, the first available source is used: its target package when non-empty, else its
        // shown materials when non-empty, else its templates. A null or empty list gives false.
        if (sameDownloadMaterialInfoList != null && !sameDownloadMaterialInfoList.isEmpty()) {
            for (NotificationMessage2 message : sameDownloadMaterialInfoList) {
                String packageName = message.getTargetPackage();
                List<MaterialInfo> materialInfoList = message.getShowedMaterials();

                if (packageName != null && !packageName.isEmpty()) {
                    if (packageName.equals(materialInfo.getDownloadPackageName())) {
                        return true;
                    }
                } else if (materialInfoList != null && !materialInfoList.isEmpty()) {
                    for (MaterialInfo mInfo : materialInfoList) {
                        if (mInfo.getDownloadPackageName().equals(materialInfo.getDownloadPackageName())) {
                            return true;
                        }
                    }
                } else {
                    List<MaterialInfo> templates = message.getTemplates();
                    if (templates != null) {
                        for (MaterialInfo mInfo : templates) {
                            if (mInfo.getDownloadPackageName().equals(materialInfo.getDownloadPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 检查包名是否在列表中
     *
     * @param info        物料
     * @param packageList 包名列表
     */
    public final boolean isMaterialInList(MaterialInfo info, List<String> packageList) {

        // With no package list, no stored message holds these packages. A null material also never
        // matches.
        if (packageList == null || packageList.isEmpty()) {
            return false;
        }

        return info != null && packageList.contains(info.getDownloadPackageName());
    }

    @Override
    public boolean checkJump(Context context, NotificationMessage2 notificationMessage2) {

        // allowed carries the jump or scene result to the shared deletion at the end. A legality
        // failure deletes and returns on its own.
        boolean allowed = true;
        // Download-complete messages skip material filtering. Only a denial with code 3 is
        // reported as a scene failure and blocks the message; any other denial leaves allowed
        // true.
        if (DownloadHelper.isStatus9(notificationMessage2)) {
            ActionCheckResult actionCheckResult = quotaChecker.buildJumpResult(context, notificationMessage2);
            if (!actionCheckResult.isAllowed() && actionCheckResult.getCode() == 3) {
                EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage2);
                String clientId = OpenIdInfo.getInstance().getClientId();
                EventModel eventModel = StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId, "push_no_broadcast_by_scene")
                        .appendKey("push_scene", "download_complete")
                        .appendKey("no_show_type", "action_check_failed")
                        .appendKey("material_id", notificationMessage2.getMaterialId()).create();
                OplusStatistics.onCommon(context, eventModel);
                allowed = false;
            }

            if (allowed) {
                // The download-complete info replaces the title and content, and its button name
                // is copied onto each existing button.
                DownloadCompleteMessage downloadCompleteMessage = notificationMessage2.getMessageExtInfo().getDownloadCompleteInfo();
                if (downloadCompleteMessage != null) {
                    ButtonMessage buttonMessage = downloadCompleteMessage.getButton();
                    notificationMessage2.setTitle(downloadCompleteMessage.getTitle());
                    notificationMessage2.setContent(downloadCompleteMessage.getContent());
                    if (notificationMessage2.getButtons() != null && !notificationMessage2.getButtons().isEmpty()) {
                        for (int i = 0; i < notificationMessage2.getButtons().size(); i++) {
                            notificationMessage2.getButtons().get(i).setName(buttonMessage.getName());
                        }
                    }
                }


                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged("com.heytap.mcs---", "DownloadNotification  checkMessageJumpPageLegality downloadCompleteMessage=" + downloadCompleteMessage);
                }
            }

        } else {
            // The statisticNoTarget callback reports action type 0 or 1 from inside the check. The
            // legality check below runs even after a denial here, so extra tags and indexes are
            // still set.
            allowed = quotaChecker.process(context, notificationMessage2, type -> statisticNoTarget(context, notificationMessage2, type)).isAllowed();

            // 判断跳转有效性 无效则 进行删除动作以及上报事件
            if (!checkJumpPageLegality(context, notificationMessage2)) {

                EventModel.Builder builder = new EventModel.Builder(context).baseInfo(notificationMessage2);
                String clientId = OpenIdInfo.getInstance().getClientId();
                EventModel eventModel = StatisticEventBuilder.build(OpenIdInfo.InstanceHolder.INSTANCE, builder, clientId, "push_no_broadcast")
                        .appendKey("no_show_type", "no_enough_item")
                        .appendKey("no_show_material_id", notificationMessage2.getMaterialId()).create();
                OplusStatistics.onCommon(context, eventModel);

                MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage2.globalId);

                return false;
            }

        }

        // A jump or scene denial deletes the stored message by global ID before rejecting it.
        if (!allowed) {
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage2.globalId);
            return false;
        }

        return true;
    }

    @Override
    public boolean checkMaterial(Context context, NotificationMessage2 notificationMessage2) {
        // Accepts every message. For this kind, materials are vetted in checkJumpPageLegality
        // instead.
        return true;
    }

    @Override
    public void onProcessed(Context context, NotificationMessage2 rankingListNotificationMessage) {
        jumpHandler.consume(context, rankingListNotificationMessage);
    }

    @Override
    public boolean intercept(Context context, NotificationMessage2 notificationMessage) {
        // The quota is judged on the materials chosen for display. On excess, the stored copy is
        // deleted, a c2s_broadcast_amount_limit event is reported, and true is returned.
        boolean exceed = sceneChecker.shouldInterceptWithExtras(notificationMessage, notificationMessage.getShowedMaterials());
        if (exceed) {
            MessageStore.deleteMessageById(context, "spt_notification_message", "globalID", notificationMessage.globalId);
            EventModel.Builder builder = new EventModel.Builder(context)
                    .baseInfo(notificationMessage)
                    .eventName("push_no_broadcast");
            String openId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.InstanceHolder.INSTANCE, builder, openId, "no_show_type", "c2s_broadcast_amount_limit"));
            if (McsLog.isLogEnabled()) {
                McsLog.debug("message exceed broadcast c2s quota: RankingListNotificationMessage -> " + notificationMessage);
            }
        }
        return exceed;

    }

    @Override
    public boolean shouldDrop(Context context, NotificationMessage2 message) {

        // The result comes from the display-time-range ability, which receives
        // handleOverdueMessage as the action for an overdue or mistimed message.
        return pushLimiter.handle(context, message, () -> MultiAppDownNotificationProcess.handleOverdueMessage(context, message));
    }
}
