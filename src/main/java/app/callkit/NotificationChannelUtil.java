/*
 * Packs a notification channel's sound, vibration, lock-screen visibility and importance into a
 * bit field.
 */
package app.callkit;

import android.app.NotificationChannel;
import android.content.Context;

import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import app.push.notify.NotificationHelper;

import java.util.Arrays;
import java.util.List;

public class NotificationChannelUtil {
    public static final int BIT_CLEAR = 0;
    public static final int BIT_SET = 1;

    /**
     * Bit i is set when element i is true. For example, [true, false, true, true] gives 1 + 4 + 8
     * = 13. Indexes of 31 or more would shift past the int width.
     */
    public static int encodeBits(final List<Boolean> bits) {
        int code = BIT_CLEAR;
        for (int i = BIT_CLEAR; i < bits.size(); i++) {
            code = code | (bits.get(i) ? BIT_SET : BIT_CLEAR) << i;
        }
        return code;
    }

    public static int getChannelFlags(Context context, NotificationMessage2 message) {
        NotificationChannel channel = NotificationHelper.getInstance().getChannel(context, message.getAppId(), message.getNotifyChannel(), message.getMessageGroup());
        // -1 marks a missing channel and cannot be confused with a valid code, which is between 0
        // and 15.
        int flags = -1;
        if (channel != null) {
            // Bits from low to high: sound set, vibration on, lock-screen visibility other than
            // -1, importance above 3 (high or max).
            flags = NotificationChannelUtil.encodeBits(
                    Arrays.asList(
                            channel.getSound() != null,
                            channel.shouldVibrate(),
                            channel.getLockscreenVisibility() != -1,
                            channel.getImportance() > 3
                    )
            );
        }
        return flags;
    }
}
