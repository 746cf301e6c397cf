/*
 * Routes a message that has passed earlier checks to one of three paths. A resident notice, which
 * needs isShowInNotice, the enabled flag and content style, has its image cache cleared and
 * triggers rankByAbConfig with 1. An option-type-three message gets an alarm only in active power
 * mode, and otherwise has its cache cleared. Every other message gets an alarm, plus
 * rankByAbConfig with 2 when enabled and content style both hold.
 */
package app.message.ability;

import android.content.Context;

import app.callkit.SptNotificationMessageUtil;
import app.image.ImageController;
import app.log.McsLog;
import app.push.notify.CommercializationNoticeChecker;
import app.util.PowerUtil;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import device.DeviceInfo2;
import handler.MessageConsumer;

public class MessageDealAbility implements MessageConsumer {

    public static final String TAG = "MessageDealMessageAbility";
    /**
     * Both region flags are read once at class initialization and passed to every scheduleAlarm
     * call.
     */
    public static boolean regionEnabled = McsRegionUtil.isChinaRegion();
    public static boolean deviceSupported = DeviceInfo2.isCnRegion(BaseApplication.getAppContext());
    public final boolean enabled;

    public MessageDealAbility() {
        boolean isEnabled = false;
        // Any exception leaves the feature disabled, and the finally block assigns the final field
        // exactly once on every path.
        try {
            isEnabled = CommercializationNoticeChecker.isCommercializationNoticeSupported(BaseApplication.getAppContext());
        } catch (Exception e) {

        } finally {
            enabled = isEnabled;
        }
    }

    @Override
    public void consume(Context context, NotificationMessage2 message) {
        // 条件1：是否是常驻通知，条件2：是否支持常驻通知功能，条件3：是否是标准消息
        if (message.isShowInNotice() && enabled && message.isContentStyle()) {
            // 该通知是常驻通知，清理缓存
            ImageController.Holder.getInstance().deleteCacheAsync(message);
            SptNotificationMessageUtil.rankByAbConfig(context, 1);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.infoLogTagged(TAG, "top message :" + message.getMessageDisplayStyle() + " message :" + message.globalId);
            }
        } else if (message.isOptionTypeThree()) {
            // 类型三消息
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.infoLogTagged(TAG, "message :" + message.getMessageDisplayStyle() + " message :" + message.globalId);
            }
            // Outside active mode, the cached images are dropped instead of an alarm being
            // scheduled.
            if (PowerUtil.isActiveMode(context)) {
                SptNotificationMessageUtil.scheduleAlarm(context, message, deviceSupported, regionEnabled);
            } else {
                ImageController.Holder.getInstance().deleteCacheAsync(message);
            }
        } else {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.infoLogTagged(TAG, "message :" + message.getMessageDisplayStyle() + " message :" + message.globalId);
            }
            SptNotificationMessageUtil.scheduleAlarm(context, message, deviceSupported, regionEnabled);
            // This is the same enabled and content-style test as the resident branch, so it passes
            // here only when isShowInNotice is false.
            if (enabled && message.isContentStyle()) {
                SptNotificationMessageUtil.rankByAbConfig(context, 2);
            }
        }
    }

}
