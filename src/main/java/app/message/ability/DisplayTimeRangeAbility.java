/*
 * Flags a message as expired against an alarm time derived from its start, end and show type.
 * TimeUtil.getAlarmTime computes that time, and SptNotificationMessageUtil.isExpired compares it
 * with now. On expiry the callback's onExpired runs and true is returned; otherwise the result is
 * false. Unlike DisplayTimeOverdueAbility, there is no separate not-yet-started case here.
 */
package app.message.ability;

import android.content.Context;

import app.callkit.SptNotificationMessageUtil;
import app.log.McsLog;
import app.util.TimeUtil;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import handler.MessageHandler;
import listener.ResultCallback;

/**
 * 检测消息的展示时间是否已过期
 */

public class DisplayTimeRangeAbility implements MessageHandler {

    public static final String TAG = "MessageRangeCheckMessageDisplayTimeAbility";

    public DisplayTimeRangeAbility() {}

    public DisplayTimeRangeAbility(int i) {}

    @Override
    public boolean handle(Context context, NotificationMessage2 message, ResultCallback callback) {
        long now = System.currentTimeMillis();
        long time = TimeUtil.getAlarmTime(
                message.getStartTime(), message.getEndTime(), message.getShowType());
        // Date formatting happens only when logging is on, so the strings are never built
        // otherwise.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "setSptNotificationMessageAlarm--time:"
                    + TimeUtil.formatDate(time, "yyyyMMdd HH:mm:ss")
                    + ",endTime:" + TimeUtil.formatDate(message.getEndTime(), "yyyyMMdd HH:mm:ss")
                    + ",now:" + TimeUtil.formatDate(now, "yyyyMMdd HH:mm:ss"));
        }
        if (SptNotificationMessageUtil.isExpired(message, now, time)) {
            callback.onExpired();
            return true;
        }
        return false;
    }

}
