/*
 * Handles broadcast badge messages. accept passes each non-null message of kind 4110 to
 * dispatchBroadcastMessage. That method drops the message when the target app is in the
 * foreground, when an offline message is past its lifetime, or when the legality check fails.
 * Otherwise it updates the badge and records a push_broadcast statistic. Messages that have a
 * title take the deep-shortcut badge path, keyed by the title. All others take the per-app badge
 * path, chosen by badge option type.
 */
package push.badge;

import android.content.Context;

import app.callkit.BadgeUtil;
import app.card.StringFormatter;
import app.launch.AppLauncher;
import app.launch.PairLog;
import app.log.McsLog;
import app.voice.BaseMessageProcessor;
import app.voice.MessageDispatchUtil;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;

/**
 * 角标广播消息处理器
 *
 * Inputs: BadgeMessage, Context
 * Variables: TYPE_DEFAULT, MILLIS_PER_SECOND
 * Outputs: void
 * Key points:
 * - 处理角标广播消息
 * - 检查应用是否在前台
 * - 管理角标广播到桌面
 * - 检测过期消息
 */
public class BadgeBroadcastMessageProcessor extends BaseMessageProcessor {
    public static final int TYPE_DEFAULT = 0;
    /**
     * isOverdue multiplies the offline TTL by this value before adding it to the create time, so
     * the expiry can be compared with System.currentTimeMillis in milliseconds.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    public BadgeBroadcastMessageProcessor() {
        super(0);
    }

    public static BadgeBroadcastMessageProcessor getInstance() {
        return BroadcastProcessorHolder.INSTANCE;
    }

    /**
     * 处理角标广播消息
     */
    public static void dispatchBroadcastMessage(Context context, BadgeMessage badgeMessage) {
        // A null message is dropped silently, with no statistic recorded.
        if (badgeMessage == null) {
            return;
        }

        // 1. 检查应用是否在前台
        if (isHandledByRunningApp(context, badgeMessage)) {
            // The foreground check runs first, so a message for the running app is counted as not
            // shown even if it is also overdue or illegal.
            return;
        }

        // 2. 检查过期
        if (isOverdue(context, badgeMessage)) {
            return;
        }

        // 3. 检查消息合法性
        if (!MessageDispatchUtil.checkMessageLegallyStatus(context, badgeMessage, "")) {
            // A message that fails here is not dispatched, and push_broadcast is never recorded
            // for it, since that statistic comes only after dispatchBadge.
            return;
        }

        // 4. 分发到角标
        dispatchBadge(context, badgeMessage);

        // 5. 统计广播消息
        StatisticUtil.statisticMessageWithUser(context, badgeMessage, "push_broadcast", badgeMessage.getNotifyChannel());
    }

    /**
     * 检查离线消息是否过期
     * @param context 上下文
     * @param message 角标消息
     * @return true 表示过期，false 表示未过期
     */
    public static boolean isOverdue(Context context, BadgeMessage message) {
        boolean isOffline = message.isOffline();
        long currentTime = System.currentTimeMillis();
        long expireTime = 0;
        if (isOffline) {
            // 离线消息：创建时间 + TTL = 过期时间
            long createTime = message.getCreateTime();
            // Example: a createTime of 1,000,000 and an offlineTtl of 60 give 1,000,000 + 60 ×
            // 1000 = 1,060,000, so any later current time makes the message overdue. The long cast
            // keeps the multiplication in long arithmetic.
            expireTime = createTime + (message.getOfflineTtl() * (long) MILLIS_PER_SECOND);
        }
        // Online messages and an expireTime of exactly 0 are never overdue. A message whose expiry
        // equals the current millisecond still passes.
        if (isOffline && expireTime != 0 && expireTime < currentTime) {
            // 统计消息过期
            StatisticUtil.statisticMessageException(context, message, "2");
            return true;  // 过期，不分发
        }
        return false;  // 未过期，继续分发
    }

    /**
     * 分发到角标
     */
    public static void dispatchBadge(Context context, BadgeMessage badgeMessage) {
        // 1. 如果有 title，设置角标（调用 setBadgeCount）
        // 2. 如果没有 title，直接更新角标（调用 applyBadgeCount）
        if (badgeMessage.hasTitle()) {
            // The result of setBadgeCount is discarded here, so a failed deep-shortcut update is
            // not reported further.
            setBadgeCount(context, badgeMessage);
        } else {
            applyBadgeCount(context, badgeMessage);
        }
    }

    /**
     * 直接更新角标（不设置 title）
     */
    public static void applyBadgeCount(Context context, BadgeMessage badgeMessage) {
        // 根据角标选项类型更新角标
        if (badgeMessage.getBadgeOptionType() == 1) {
            // 角标选项类型为 1：更新角标数量
            BadgeUtil.updateBadgeCount(context, badgeMessage.getAppId(), badgeMessage.getNotifyChannel());
        } else if (badgeMessage.getBadgeOptionType() == 0) {
            // 角标选项类型为 0：设置角标数量
            if (-1 != badgeMessage.getBadgeCounter()) {
                // Type 0 with a counter of -1 skips the write. Option types other than 0 and 1
                // fall through without changing any badge.
                BadgeUtil.writeBadgeCount(context, badgeMessage.getBadgeCounter(), badgeMessage.getAppId(), badgeMessage.getNotifyChannel());
            }
        }
    }

    /**
     * 设置角标（需要 title）
     */
    public static boolean setBadgeCount(Context context, BadgeMessage badgeMessage) {
        // 获取应用包名
        String miniPkg = badgeMessage.getTitle();
        // 获取角标数量
        int badgeCount;
        // Type 1 increments the stored count, so a current count of 4 becomes 5. Every other type,
        // not only 0, takes the message's counter as it is.
        if (badgeMessage.getBadgeOptionType() == 1) {
            // 角标选项类型为 1：获取当前角标数量并加 1
            int currentCount = BadgeUtil.getDeepShortcutBadgeCount(context, miniPkg);
            badgeCount = currentCount + 1;
        } else {
            // 其他角标选项类型：使用消息中的角标数量
            badgeCount = badgeMessage.getBadgeCounter();
        }

        // 设置角标
        boolean result = BadgeUtil.setDeepShortcutBadgeCount(context, miniPkg, badgeCount);
        // Logging happens only when McsLog reports it enabled; the badge is set either way.
        if (McsLog.isLogEnabled()) {
            McsLog.debug(StringFormatter.format("miniPkg : ", miniPkg, "setBadgeCount : ", badgeCount, " result : ").append(result).toString());
        }
        return result;
    }

    /**
     * 检查目标应用是否处于前台
     * @param context 上下文
     * @param message 角标消息
     * @return true 表示应用在前台，false 表示不在前台
     */
    public static boolean isHandledByRunningApp(Context context, BadgeMessage message) {
        // 1. 检查前台应用
        String foreground = AppLauncher.getForegroundProcessName(context);
        if (McsLog.isLogEnabled()) {
            PairLog.logPair("checkAppIsFirstProcess is : ", foreground);
        }
        // This is an exact string match against the foreground process name. A process name that
        // differs from the appId, for example one with a suffix, counts as not running.
        if (message.getAppId().equals(foreground)) {
            // 统计前台应用在运行
            StatisticUtil.statisticMessageWithUser(context, message, "push_badge_no_show_by_app_runing", message.getNotifyChannel());
            return true;  // 应用在前台，不分发
        }
        return false;  // 应用不在前台，继续分发
    }

    @Override
    public boolean accept(Context context, BaseMessage2 msg) {
        if (msg == null) {
            return false;
        }
        // Only kind 4110 is dispatched. Any other non-null message still returns true without
        // being handled.
        if (msg.getMessageKind() == 4110) {
            // 角标广播消息
            dispatchBroadcastMessage(context, (BadgeMessage) msg);
        }
        return true;
    }

    public BadgeBroadcastMessageProcessor(int i) {
        super(0);
    }

    /**
     * 单例持有类
     */
    public static class BroadcastProcessorHolder {
        /**
         * Built the first time the holder class is touched, which happens on the first getInstance
         * call.
         */
        public static BadgeBroadcastMessageProcessor INSTANCE = new BadgeBroadcastMessageProcessor(0);
    }
}
