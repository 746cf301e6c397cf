/*
 * Handles notification messages of kind 4197 through the hooks it overrides from
 * AbstractMessageProcessor. canProcess selects the kind. checkJump decides whether a message may
 * show, based on its download state and jump-target checks. checkMaterial drops download messages
 * in certain styles, intercept applies a broadcast quota, shouldDrop checks the display time
 * window, and onProcessed hands the message to the deal ability. Every rejecting path deletes the
 * message row from "spt_notification_message" by globalID, and some also cancel the app's posted
 * notifications. The four ability objects are created once in the constructor and shared through
 * the single instance returned by getInstance.
 */
package app.push.notify;

import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.ActionMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.ButtonMessage;
import com.heytap.mcs.taldalor.model.message.DownloadCompleteMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import result.ActionCheckResult;
import app.log.McsLog;
import app.message.ability.BroadcastQuotaAbility;
import app.message.ability.DisplayTimeRangeAbility;
import app.message.ability.JumpPageLegalityAbility;
import app.message.ability.MessageDealAbility;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import download.DownloadHelper;
import modeswitch.McsDebugger;
import push.badge.StatEventBuilder;

/**
 * 通知消息处理器类
 * 
 * 功能说明：
 * 1. 处理和展示通知消息
 * 2. 管理消息有效期和展示时间限制
 * 3. 处理消息的关联动作和跳转逻辑
 * 4. 控制消息广播配额
 * 5. 管理消息的各种状态（下载完成、无匹配等）
 * 6. 处理消息的统计和异常上报
 */
public class NotificationMessageHandler2 extends AbstractMessageProcessor<NotificationMessage2> {

    /** 展示时间范围检查工具 */
    public final DisplayTimeRangeAbility displayTimeRangeAbility;
    
    /** 跳转页面合法性验证工具 */
    public final JumpPageLegalityAbility jumpPageLegalityAbility;
    
    /** 消息处理执行工具 */
    public final MessageDealAbility messageDealAbility;
    
    /** 广播配额控制工具 */
    public final BroadcastQuotaAbility broadcastQuotaAbility;

    /**
     * 获取NotificationMessageHandler2单例
     * 使用静态内部类实现延迟加载的线程安全单例模式
     *
     * @return NotificationMessageHandler2实例
     */
    public static NotificationMessageHandler2 getInstance() {
        // The JVM initializes InstanceHolder on first access, so the handler and its abilities are
        // built lazily, exactly once.
        return NotificationMessageHandler2.InstanceHolder.INSTANCE;
    }

    /**
     * 单例持有者类
     * 用于实现延迟加载的线程安全单例模式
     */
    public static class InstanceHolder {
        public static NotificationMessageHandler2 INSTANCE = new NotificationMessageHandler2();
    }

    /**
     * 构造函数
     * 初始化各种功能工具实例
     */
    public NotificationMessageHandler2() {
        // Each ability is built once here and reused for every message this instance handles.
        displayTimeRangeAbility = new DisplayTimeRangeAbility(0);     // 展示时间范围检查工具
        jumpPageLegalityAbility = new JumpPageLegalityAbility(0);     // 跳转页面合法性验证工具
        messageDealAbility = new MessageDealAbility();                // 消息处理执行工具
        broadcastQuotaAbility = new BroadcastQuotaAbility(0);         // 广播配额控制工具
    }

    /**
     * 检查是否可以处理指定消息
     * 只处理类型为4197的消息
     * 
     * @param context 应用上下文
     * @param msg 消息对象
     * @return 是否可以处理
     */
    @Override
    public boolean canProcess(Context context, BaseMessage2 msg) {
        // Returns true only when the kind equals exactly 4197.
        return msg.getMessageKind() == 4197;
    }

    /**
     * 处理指定消息
     * 根据消息状态和类型执行不同的处理逻辑
     * 
     * @param context 应用上下文
     * @param message 消息对象
     * @return 是否可以展示
     */
    @Override
    public boolean checkJump(Context context, NotificationMessage2 message) {
        // 1. 处理下载已结束的消息
        if (DownloadHelper.isStatus11(message)) {
            // 移除消息通知
            NotificationHelper2.removeMessageNotification(BaseApplication.getAppContext(), message);
            
            // 上报下载结束事件
            EventModel.Builder builder = new EventModel.Builder(BaseApplication.appContext).baseInfo(message);
            // The client id is passed along with the OpenIdInfo instance to build the download-end
            // event.
            String openId = OpenIdInfo.getInstance().getClientId();
            EventModel.Builder applyEvent = StatisticEventBuilder.build(
                    OpenIdInfo.InstanceHolder.INSTANCE,
                    builder,
                    openId,
                    "push_download_end"
            ).appendKey("download_package", message.getTargetPackage())
             .appendKey("download_status", "2");
            // The event records the target package with download_status "2". The method then
            // returns false before the deletion block at its end, so this path does not delete the
            // stored row.
            OplusStatistics.onCommon(BaseApplication.appContext, applyEvent.create());
            return false;
        }

        // Each branch below assigns this flag, and step 4 uses it to decide on deletion and
        // cancellation.
        boolean canShowMessage;
        
        // 2. 处理下载完成场景的消息
        if (DownloadHelper.isStatus9(message)) {
            // 验证跳转页面合法性
            ActionCheckResult jumpResult = jumpPageLegalityAbility.buildJumpResult(context, message);
            
            // 处理Action校验失败的情况
            if (!jumpResult.isAllowed() && jumpResult.getCode() == 3) {
                // Only a disallowed result with code 3 blocks the message. For example,
                // allowed=false with code 2 still sets canShowMessage to true.
                EventModel.Builder builder = new EventModel.Builder(context).baseInfo(message);
                String openId = OpenIdInfo.getInstance().getClientId();
                EventModel.Builder applyEvent = StatisticEventBuilder.build(
                        OpenIdInfo.InstanceHolder.INSTANCE,
                        builder,
                        openId,
                        "push_no_broadcast_by_scene"
                ).appendKey("push_scene", "download_complete")
                 .appendKey("no_show_type", "action_check_failed");
                OplusStatistics.onCommon(context, applyEvent.create());
                canShowMessage = false;
            } else {
                canShowMessage = true;
            }
            
            // When the message can show, its title and content are replaced by the
            // download-complete text, and every existing button is renamed to that info's single
            // button name. A null or empty button list skips the renaming.
            if (canShowMessage) {
                // 更新下载完成消息的标题、内容和按钮
                DownloadCompleteMessage downloadCompleteMessage = message.getMessageExtInfo() == null
                        ? null : message.getMessageExtInfo().getDownloadCompleteInfo();
                if (downloadCompleteMessage != null) {
                    ButtonMessage buttonMessage = downloadCompleteMessage.getButton();
                    message.setTitle(downloadCompleteMessage.getTitle());
                    message.setContent(downloadCompleteMessage.getContent());
                    
                    if (message.getButtons() != null && !message.getButtons().isEmpty()) {
                        for (int i = 0; i < message.getButtons().size(); i++) {
                            message.getButtons().get(i).setName(buttonMessage.getName());
                        }
                    }
                }
            }
            
            // 移除关联的通知
            if (message.getMessageExtInfo() != null && message.getMessageExtInfo().getActionConfig() != null && 
                message.getMessageExtInfo().getActionConfig().getStatus() == ActionMessage.STATUS_INACTIVE) {
                // The app's notifications are cancelled whenever the action config is inactive,
                // whether or not canShowMessage is true.
                NotificationHelper2.cancelNotifyByPkg(
                    BaseApplication.getAppContext(), 
                    message.getAppId(), 
                    message.retryCount,
                    message.getNotifyChannel()
                );
            }
        } else {
            // 3. 处理其他状态的消息
            canShowMessage = jumpPageLegalityAbility.process(context, message,
                    collisionType -> reportNoTargetFound(context, message, collisionType)).isAllowed();
        }

        // 4. 处理无法展示的消息
        if (!canShowMessage) {
            // 从数据库中删除消息
            MessageStore.deleteMessageById(
                context, 
                "spt_notification_message", 
                "globalID", 
                message.globalId
            );
            
            // 移除关联的通知
            if (DownloadHelper.isDownloadStatusValid(message) || DownloadHelper.isStatus9(message)) {
                // Rejected messages have already been deleted by globalID at this point. Posted
                // notifications are cancelled only when the download status is valid or equals
                // status 9.
                NotificationHelper2.cancelNotifyByPkg(
                    BaseApplication.getAppContext(), 
                    message.getAppId(), 
                    message.retryCount,
                    message.getNotifyChannel()
                );
            }
        }
        // A true result means the message passed the jump checks; false means it was already
        // deleted.
        return canShowMessage;
    }

    /**
     * 检查消息是否应该展示
     * 
     * @param context 应用上下文
     * @param msg 消息对象
     * @return 是否应该展示
     */
    @Override
    public boolean checkMaterial(Context context, NotificationMessage2 msg) {
        // A message is dropped only if it has a download URL and is either style 3 or a pickup
        // style. For example, style 3 without a download URL passes.
        if (DownloadHelper.hasDownloadUrl(msg) && (msg.getStyle() == 3 || msg.isPickupStyle())) {
            // 从数据库中删除消息
            MessageStore.deleteMessageById(
                context, 
                "spt_notification_message", 
                "globalID", 
                msg.globalId
            );
            return false;
        }
        return true;
    }

    /**
     * 当消息被关闭时的处理
     * 
     * @param context 应用上下文
     * @param message 消息对象
     */
    @Override
    public void onProcessed(Context context, NotificationMessage2 message) {
        // Consumption is delegated entirely to the shared MessageDealAbility.
        messageDealAbility.consume(context, message);
    }

    /**
     * 检查消息是否超出广播配额，超出时删除消息并上报
     *
     * @param context 应用上下文
     * @param message 消息对象
     * @return 是否超出配额
     */
    @Override
    public boolean intercept(Context context, NotificationMessage2 message) {
        // A true result means the quota is exceeded and the message is intercepted.
        boolean exceedLimit = broadcastQuotaAbility.shouldIntercept(message);

        if (exceedLimit) {
            // An over-quota message is removed from storage before the event is reported, so it is
            // not picked up again.
            MessageStore.deleteMessageById(
                    context,
                    "spt_notification_message",
                    "globalID",
                    message.globalId);

            EventModel.Builder applyEvent = new EventModel.Builder(context)
                    .baseInfo(message)
                    .eventName("push_no_broadcast");
            String openId = OpenIdInfo.getInstance().getClientId();
            // The event is tagged with no_show_type "c2s_broadcast_amount_limit" to mark it as
            // quota suppression.
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.InstanceHolder.INSTANCE,
                    applyEvent, openId, "no_show_type",
                    "c2s_broadcast_amount_limit"));

            if (McsLog.isLogEnabled()) {
                McsLog.debug("message exceed broadcast c2s quota: " +
                        "NotificationMessage -> "+ message);
            }
        }
        return exceedLimit;
    }

    /**
     * 检查消息的展示时间，过期时交由过期处理
     *
     * @param context 应用上下文
     * @param message 消息对象
     * @return 检查结果
     */
    @Override
    public boolean shouldDrop(Context context, NotificationMessage2 message) {
        // The ability's result is returned as is; handleExpiredMessage is the callback handed to
        // it for expired messages.
        return displayTimeRangeAbility.handle(context, message,
                () -> handleExpiredMessage(message, context));
    }

    /**
     * 报告找不到目标的情况
     * 
     * @param context 应用上下文
     * @param msg 消息对象
     * @param confictType 冲突类型
     */
    private static void reportNoTargetFound(Context context, NotificationMessage2 msg, int confictType) {
        // Type 0 is reported with the user and the notify channel, type 1 as a double-link miss,
        // and any other type is not reported.
        switch (confictType) {
            case 0: {
                StatisticUtil.statisticMessageWithUser(context, msg, "message_notification_no_found_target",
                        msg.getNotifyChannel());
                break;
            }
            case 1: {
                StatisticUtil.statisticMessage(context, msg, "message_notification_double_link_no_found_target");
                break;
            }
            default:
                // do nothing.
        }
    }

    /**
     * 处理过期或时间错误的消息：移除通知、删除消息并上报
     * 
     * @param msg 消息对象
     * @param context 应用上下文
     */
    private static void handleExpiredMessage(NotificationMessage2 msg, Context context) {
        // Notifications are cancelled only for download-related states, while the stored row is
        // deleted in every case.
        if (DownloadHelper.isDownloadStatusValid(msg) || DownloadHelper.isStatus9(msg)) {
            NotificationHelper2.cancelNotifyByPkg(BaseApplication.getAppContext(), msg.getAppId(), msg.retryCount,
                    msg.getNotifyChannel());
        }
        MessageStore.deleteMessageById(context, "spt_notification_message",
                "globalID", msg.globalId);
        if (McsLog.isLogEnabled()) {
            // The debugger status entry is written only when logging is enabled.
            McsDebugger.putStatus("client", "SptNotificationMessage overdue or time error, delete");
        }
        // The exception statistic is sent with code "2" for every expired message.
        StatisticUtil.statisticMessageException(context, msg, "2");
    }
}
