/*
 * Handles badge deeplink push messages. accept passes any message of kind 4114 to
 * dispatchBadgeMessage. For display type 0, that method runs a chain of checks and then either
 * leaves the message to a timed alarm or calls dealDeeplink at once. For display type 1, it
 * removes the message and clears the badge. dealDeeplink checks launcher support, derives the next
 * badge count, matches it against a configured list and sets the badge. Every rejection deletes
 * the message row from spt_notification_message and reports a push_no_broadcast event with a
 * no_show_type reason.
 */
package push.badge;

import android.content.Context;

import app.callkit.BadgeNotificationMessageUtil;
import app.callkit.BadgeUtil;
import app.config7.ConfigManager;
import app.log.McsLog;
import app.openid.OpenIdInfo;
import app.push.dispatch2.MessageStore;
import app.voice.BaseMessageProcessor;
import app.voice.MessageDispatchUtil;
import app.db3.OverdueMessageStore;
import packageutil.PackageHelper;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.biz.statistics.data.EventModel;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.utils.ActivityCheckUtil;

/**
 * 角标 Deeplink 消息处理器
 *
 * Inputs: NotificationMessage2, Context
 * Variables: TAG, sRegionSupported
 * Outputs: void
 * Key points:
 * - 检查角标 Deeplink 消息
 * - 处理通知渠道和角标数量
 * - 管理定时任务和统计
 * - 根据角标选项类型处理
 */
public class BadgeDeeplinkMessageProcessor extends BaseMessageProcessor {
    public static final String TAG = "BadgeDeeplinkMessageProcessor";
    /**
     * Evaluated once when the class is initialised, using the application context;
     * dispatchBadgeMessage passes it to the installed-app check.
     */
    public static boolean sRegionSupported = McsRegionUtil.checkRegionFlag(BaseApplication.getAppContext());

    public BadgeDeeplinkMessageProcessor() {
        super(0);
    }

    /**
     * The shared instance is created when BadgeDeeplinkHolder is first initialised.
     */
    public static BadgeDeeplinkMessageProcessor getInstance() {
        return BadgeDeeplinkHolder.INSTANCE;
    }

    /**
     * 处理Deeplink角标逻辑
     */
    public static void dealDeeplink(Context context, NotificationMessage2 notificationMessage) {
        // The message's app id and notify channel select which app badge is read and checked.
        McsLog.debugTagged(TAG, "dealDeeplinkLogic");
        // 获取APP applicationId
        String appId = notificationMessage.getAppId();
        // 获取消息渠道 id
        int channel = notificationMessage.getNotifyChannel();

        // 检查是否支持多APP角标（channel=999），不支持时删除数据库记录
        if (channel == 999 && !BadgeUtil.isMultiAppBadgeSupported(context)) {
            // Channel 999 marks a multi-app badge, so it also needs launcher support for multiple
            // app badges; other channels skip this check.
            McsLog.debugTagged(TAG, " not support multi app .");
            MessageStore.deleteMessageByIntId(context, "spt_notification_message", notificationMessage.getNotifyId());
            EventModel.Builder builder = new EventModel.Builder(context)
                    .baseInfo(notificationMessage)
                    .eventName("push_no_broadcast");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                    builder, clientId, "no_show_type", "launcher_not_support_badge_message"));
            return;
        }

        // 检查是否支持Deeplink，不支持时删除数据库记录
        if (!BadgeUtil.isAppDeeplinkSupported(context)) {
            // This check applies to every channel, including 999 after it passes the check above.
            McsLog.debugTagged(TAG, " not support badge deeplink .");
            MessageStore.deleteMessageByIntId(context, "spt_notification_message", notificationMessage.getNotifyId());
            EventModel.Builder builder = new EventModel.Builder(context)
                    .baseInfo(notificationMessage)
                    .eventName("push_no_broadcast");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                    builder, clientId, "no_show_type", "launcher_not_support_badge_message"));
            return;
        }

        // 获取当前角标数量
        int badgeCount = BadgeUtil.getAppBadgeCount(context, appId, channel);

        // 检查获取角标数量是否异常（小于0表示异常）
        if (badgeCount < 0) {
            // 从 SPT 数据库中删除无效消息
            MessageStore.deleteMessageByIntId(context, "spt_notification_message", notificationMessage.getNotifyId());
            // 统计角标数量不匹配
            EventModel.Builder builder = new EventModel.Builder(context)
                    .baseInfo(notificationMessage)
                    .eventName("push_no_broadcast");
            // A negative count from getAppBadgeCount is treated as a read failure, so the badge
            // cannot be safely incremented.
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                    builder, clientId, "no_show_type", "num_badge_no_match"));
            return;
        }

        // 检查角标数量是否在允许范围内（从云端配置获取允许的范围）
        String badgeCountRange = ConfigManager.getInstance().getStringOrDefault("badgeCountRange", "1");
        // The count is checked as it would be after this message, so with the default range "1"
        // only an app showing 0 passes (0 + 1 = 1), while an app showing 1 becomes 2 and is
        // rejected.
        badgeCount = badgeCount + 1;  // 角标数量+1
        // The range comes from config as a comma-separated list of exact values, not a min-max
        // span.
        if (!isCountInList(badgeCount, badgeCountRange)) {
            MessageStore.deleteMessageByIntId(context, "spt_notification_message", notificationMessage.getNotifyId());
            // 统计角标数量无效
            EventModel.Builder builder = new EventModel.Builder(context)
                    .baseInfo(notificationMessage)
                    .eventName("push_no_broadcast");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                    builder, clientId, "no_show_type", "num_badge_no_match"));
            return;
        }

        // 设置新的角标
        boolean result = BadgeUtil.setAppDeeplink(context, notificationMessage, badgeCount);

        // 处理设置结果
        if (result) {
            // These steps run only after the launcher accepted the badge, so a failed set leaves
            // no end-time alarm, overdue record or posted mark behind.
            BadgeNotificationMessageUtil.scheduleEndTimeAlarm(context, notificationMessage);
            BadgeNotificationMessageUtil.setOverdueTimeIfEnabled(context, notificationMessage);
            BadgeNotificationMessageUtil.markMessagePosted(context, notificationMessage);
        } else {
            // A false result from setAppDeeplink is reported as unsupported by the launcher, the
            // same reason used by the two support checks.
            MessageStore.deleteMessageByIntId(context, "spt_notification_message", notificationMessage.getNotifyId());
            // 统计启动器不支持
            EventModel.Builder builder = new EventModel.Builder(context)
                    .baseInfo(notificationMessage)
                    .eventName("push_no_broadcast");
            String clientId = OpenIdInfo.getInstance().getClientId();
            OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                    builder, clientId, "no_show_type", "launcher_not_support_badge_message"));
        }
    }

    /**
     * Returns true only when one comma-separated item equals the decimal text of count. Items are
     * not trimmed, so for count 2 the list "1,2,3" gives true but "1, 2" gives false.
     */
    public static boolean isCountInList(int count, String list) {
        try {
            String[] arr = list.split(",");
            boolean found = false;
            for (String item : arr) {
                // Comparing strings avoids parsing each item, so non-numeric items simply never
                // match instead of throwing.
                if (item.equals(String.valueOf(count))) {
                    found = true;
                    break;
                }
            }

            return found;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable("BadgeDeeplinkMessageProcessor", e);
            return false;
        }
    }

    /**
     * 分发角标Deeplink消息
     */
    public static void dispatchBadgeMessage(Context context, NotificationMessage2 msg) {
        McsLog.debugTagged(TAG, "dispatchBadgeDeeplinkMessage");

        // Display type 0 is a request to show a badge and 1 is an overdue notice; any other value
        // returns without doing anything.
        if (msg.getDisplayType() == 0) {
            // 1. 检查应用是否存在，不存在则删除消息并返回
            if (!PackageHelper.isEnabledInstalledCheck(context, msg.getAppId(), msg.getNotifyChannel(), sRegionSupported)) {
                MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
                // 统计应用不存在
                EventModel.Builder builder = new EventModel.Builder(context)
                        .baseInfo(msg)
                        .eventName("push_no_broadcast");
                String clientId = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                        builder, clientId, "no_show_type", "push_app_not_exist"));
                return;
            }

            // 2. 检查角标 Deeplink 消息类型
            // 必须是设置角标
            if (msg.getBadgeOptionType() != 1) {
                MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
                // 统计角标消息选择类型非法
                EventModel.Builder builder = new EventModel.Builder(context)
                        .baseInfo(msg)
                        .eventName("push_no_broadcast");
                String clientId = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                        builder, clientId, "no_show_type", "badge_message_option_type_illegal"));
                return;
            }

            // 3. 检查角标消息的执行类型
            // 必须是内链
            if (msg.getActionType() != 5) {
                MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
                // 统计角标消息执行类型非法
                EventModel.Builder builder = new EventModel.Builder(context)
                        .baseInfo(msg)
                        .eventName("push_no_broadcast");
                String clientId = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                        builder, clientId, "no_show_type", "badge_message_action_type_illegal"));
                return;
            }

            // 4. 检查应用是否存在跳转地址对应的具体页面
            if (!ActivityCheckUtil.isActivityAvailable(context, msg.getAppId(), msg.getActionType(), msg.getActionActivity(), msg.getActionUrl())) {
                MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
                // 统计应用内页面不存在
                EventModel.Builder builder = new EventModel.Builder(context)
                        .baseInfo(msg)
                        .eventName("push_no_broadcast");
                String clientId = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                        builder, clientId, "no_show_type", "app_inner_page_not_found"));
                return;
            }

            // 5. 检查角标Deeplink 消息是否过期，如果过期则删除消息并返回
            if (isExpired(msg)) {
                MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
                // 从 overdue 表中删除
                OverdueMessageStore.deleteMessageInTableByArgs(context, "notification_overdue", new String[]{ "globalID" }, new String[]{ msg.globalId });
                // 统计角标消息异常（过期）
                EventModel.Builder builder = new EventModel.Builder(context)
                        .baseInfo(msg)
                        .eventName("push_no_broadcast");
                String clientId = OpenIdInfo.getInstance().getClientId();
                OplusStatistics.onCommon(context, StatEventBuilder.buildEvent(OpenIdInfo.getInstance(),
                        builder, clientId, "no_show_type", "badge_message_expire"));
                return;
            }

            // 6. 检查消息合法性
            if (!MessageDispatchUtil.checkMessageLegallyStatus(context, msg, "")) {
                return;
            }

            // 7. 未设置定时任务时直接处理 Deeplink 消息
            if (!BadgeNotificationMessageUtil.setBadgeNotificationMessageAlarm(context, msg)) {
                dealDeeplink(context, msg);
            }
        } else if (msg.getDisplayType() == 1) {
            // 处理角标过期消息：从数据库中移除消息
            MessageStore.deleteMessageByIntId(context, "spt_notification_message", msg.getNotifyId());
            EventModel.Builder builder = new EventModel.Builder(context);
            builder.eventName("push_life_cycle_end")
                    .baseInfo(msg)
                    .deviceID(OpenIdInfo.getInstance().getDeviceId())
                    .clientID(OpenIdInfo.getInstance().getClientId());
            // end_type badge_overdue separates this lifecycle end from other ways a message can
            // end.
            builder.appendKey("end_type", "badge_overdue");
            OplusStatistics.onCommon(context, builder.create());
            // 清除角标显示
            BadgeUtil.clearAppDeeplink(context, msg);
        }
    }

    /**
     * 检查角标Deeplink 消息是否过期
     * @param msg 角标消息
     * @return true 表示过期，false 表示未过期
     */
    public static boolean isExpired(NotificationMessage2 msg) {
        long nowTime = System.currentTimeMillis();
        // Strictly earlier than now counts as expired, so an end time equal to the current
        // millisecond is still valid.
        return msg.getEndTime() < nowTime;
    }

    @Override
    public boolean accept(Context context, BaseMessage2 msg) {
        // A null message is refused; any non-null message is reported as accepted, even when its
        // kind is not 4114 and nothing is done with it.
        if (msg == null) {
            return false;
        }
        if (msg.getMessageKind() == 4114) {
            // 处理角标Deeplink消息
            dispatchBadgeMessage(context, (NotificationMessage2) msg);
        }
        return true;
    }

    /**
     * The holder uses this constructor to build the shared instance; like the no-argument
     * constructor, it passes 0 to the base class.
     */
    public BadgeDeeplinkMessageProcessor(int i) {
        super(0);
    }

    /**
     * 单例持有类
     */
    public static class BadgeDeeplinkHolder {
        /**
         * Built during class initialisation of the holder, which happens on first access through
         * getInstance.
         */
        public static BadgeDeeplinkMessageProcessor INSTANCE = new BadgeDeeplinkMessageProcessor(0);
    }
}
