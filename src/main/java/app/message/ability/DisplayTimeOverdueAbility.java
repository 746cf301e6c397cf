/*
 * Screens scheduled messages by comparing their display window with the current wall-clock time. A
 * start time in the future returns true without any callback. A time past the end calls onExpired
 * and also returns true. Only a time inside the window, ends included, returns false; for example
 * start 1000, end 2000 and now 2000 give false.
 */
package app.message.ability;

import android.content.Context;

import app.log.McsLog;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import handler.MessageHandler;
import listener.ResultCallback;

/**
 * 判断定时发送通知，判断是否过期
 */
public class DisplayTimeOverdueAbility implements MessageHandler {

    /**
     * This tag has the same value as the one in DisplayTimeRangeAbility, so log lines from both
     * share one tag.
     */
    public static final String TAG = "MessageRangeCheckMessageDisplayTimeAbility";

    public DisplayTimeOverdueAbility() {}

    public DisplayTimeOverdueAbility(int i) {}

    @Override
    public boolean handle(Context context, NotificationMessage2 message, ResultCallback callback) {
        long now = System.currentTimeMillis();
        long startTime = message.getStartTime();
        long endTime = message.getEndTime();
        McsLog.debugTagged(TAG, "startTime:" + startTime + ",endTime:" + endTime + ",now:" + now);
        if (startTime > now) {
            // startTime > now, It's not time yet
            if (McsLog.debugEnabled) {
                McsLog.debugTagged(TAG, "startTime > now, It's not time yet");
            }
            return true;
        } else if (now > endTime) {
            if (McsLog.debugEnabled) {
                McsLog.debugTagged(TAG, "CircularNotification overdue or time error, delete");
            }
            callback.onExpired();
            return true;
        }
        return false;
    }
}
