/*
 * Computes the short-lived-connection part of the reconnect delay from GlobalProfile's short-live
 * count, using the same threshold, cap and 0.8 active-factor shape as the route delay.
 */
package connectconfig;

import app.config6.ConnectConfig;
import app.log3.Logger2;
import connect.profile.GlobalProfile;
import timing.TimeUtils;

public class ShortLiveDelayConfig{

    public static final String TAG = "ConnectConfig";

    /**
     * 获取短连接延迟时间
     * <p>
     * 该方法用于计算基于短连接次数和连接状态的延迟时间
     * 短连接延迟的计算条件：
     * 短连接次数大于阈值，
     * 短连接延迟的计算公式：(min(短连接次数, 最大次数) - 阈值) * 因子 * 延迟率，
     * 因子为：0.8f（活动状态）或 1.0f（非活动状态）
     *
     * @return 短连接延迟时间（毫秒），如果短连接次数小于等于阈值则返回 0
     */
    public static long getShortLiveDelay(boolean isActiveState) {
        float factor;
        final int shortLiveCount = GlobalProfile.getShortLiveCount();
        // The threshold is a float, so the int count is compared and subtracted in float
        // arithmetic before the final truncating cast.
        final float shortLiveCountThreshold = ConnectConfig.getShortLiveCountThreshold();
        if (shortLiveCount > shortLiveCountThreshold) {
            float newfactor = Math.min(shortLiveCount, ConnectConfig.getShortLiveMaxCount()) - shortLiveCountThreshold;
            final long delayRate = ConnectConfig.getShortLiveDelayRate();
            factor = isActiveState ? 0.8f : 1.0f;
            // Example: count 6, threshold 2, max 5, delayRate 1000 ms, active: (5-2)*0.8*1000 =
            // 2400 ms; counts above the max add nothing more.
            final long res = (long) (newfactor * factor * delayRate);
            Logger2.debugWithTag(TAG, "ShortLiveDelay shortLiveCount: " + shortLiveCount + ", threshold: " + shortLiveCountThreshold
                    + ", delayRate: " + TimeUtils.formatDuration(delayRate) + ", factor: " + factor + ", res: "
                    + TimeUtils.formatDuration(res));
            return res;
        }
        Logger2.debugWithTag(TAG, "ShortLiveDelay shortLiveCount: " + shortLiveCount + ", threshold: " + shortLiveCountThreshold);
        return 0;
    }
}
