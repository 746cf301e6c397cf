/*
 * Computes the battery-based part of the reconnect delay, which ReconnectDelayConfig adds into its
 * dynamic interval. It reads the route selector's fail count, the battery level and charging
 * state, and config values, and keeps no state of its own.
 */
package connectconfig;

import android.content.Context;

import app.context.AppContextHolder;
import com.heytap.onepush.connect.RouteSelector2;
import app.config6.ConnectConfig;
import app.log3.Logger2;
import app.power.PowerState;
import timing.TimeUtils;

public class PowerDelayConfig {
    public static final String TAG = "ConnectConfig";
    /**
     * 获取电量延迟时间
     * <p>
     * 该方法用于计算基于电量级别和连接失败次数的延迟时间
     * 电量延迟的计算公式：(20 - 当前电量百分比) * 电量延迟比例 * 电量因子
     * <p>
     * 电量因子为：0.8（活跃状态）或 1.0（非活跃状态）
     * <p>
     * 电量延迟的计算条件：
     * <ul>
     * <li>连接失败次数大于阈值</li>
     * <li>手机电量小于等于20%</li>
     * <li>手机未充电或充电电量小于等于10%</li>
     * </ul>
     *
     * @return 电量延迟时间（毫秒）
     */
    public static long getPowerDelay(RouteSelector2 routeSelector2, boolean isActive) {
        int connectFailCount = routeSelector2.getFailCount();
        int connectFailCountThreshold = ConnectConfig.getPowerFailCountThreshold();
        // 连接失败次数小于等于阈值，不进行电量延迟补偿
        if (connectFailCount <= connectFailCountThreshold) {
            Logger2.debugWithTag(TAG, "PowerDelay failCount: " + connectFailCount + ", threshold: "
                    + connectFailCountThreshold);
            return 0;
        }
        final int battery;
        Context context = AppContextHolder.getContext();
        battery = PowerState.getBatteryPercentage(context);
        // 手机充电时，电量高于10%不需要延迟
        boolean charging = PowerState.isCharging();
        // The charging check runs before the 20 percent check, so a device charging at 8 percent
        // still gets a delay while one charging at 15 percent does not.
        if (charging && battery > 10) {
            Logger2.debugWithTag(TAG, "PowerDelay charging now, battery = " + battery);
            return 0;
        }

        // 电量大于指定电量时，不进行电量延迟补偿
        if (battery > 20) {
            Logger2.debugWithTag(TAG, "PowerDelay battery = " + battery);
            return 0;
        }
        final long delayRate = ConnectConfig.getPowerDelayMillis(context);
        final float factor = isActive ? 0.8f : 1.0f;
        // Example: battery 15, delayRate 1000 ms, active: (20-15)*1000*0.8 = 4000 ms; battery 20
        // gives 0. The product is computed in float and truncated toward zero by the cast.
        final long res = (long) (Math.max(20 - battery, 0) * delayRate * factor);
        Logger2.debugWithTag(TAG, "PowerDelay battery: " + battery + ", delayRate: " + TimeUtils.formatDuration(delayRate)
                + ", factor: " + factor + ", res: " + TimeUtils.formatDuration(res));
        return res;
    }
}
