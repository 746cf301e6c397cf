/*
 * Computes the route-failure part of the reconnect delay: past a configured fail-count threshold
 * it grows linearly per failure up to a configured maximum count, scaled to 0.8 while active.
 */
package connectconfig;

import com.heytap.onepush.connect.RouteSelector2;
import app.config6.ConnectConfig;
import app.log3.Logger2;
import timing.TimeUtils;

public class RouteDelayConfig{

    public static final String TAG = "ConnectConfig";

    public static long getRouteDelay(RouteSelector2 routeSelector2, boolean isActive) {
        final float factor;
        final int connectFailCount = routeSelector2.getFailCount();
        final float connectFailCountThreshold = ConnectConfig.getRouteFailCountThreshold();
        if (connectFailCount > connectFailCountThreshold) {
            final float newfactor = Math.min(connectFailCount, ConnectConfig.getRouteMaxFailCount()) - connectFailCountThreshold;
            final long delayRate = ConnectConfig.getRouteDelayRate();
            factor = isActive ? 0.8f : 1.0f;
            // Example: threshold 3, max count 10, failCount 15, delayRate 2000 ms, inactive:
            // (10-3)*1.0*2000 = 14000 ms; a failCount at or below 3 returns 0.
            final long res = (long) (newfactor * factor * delayRate);
            Logger2.debugWithTag(TAG, "RouteDelay failCount: " + connectFailCount + ", threshold: " + connectFailCountThreshold
                    + ", delayRate: " + TimeUtils.formatDuration(delayRate) + ", factor: " + factor + ", res: "
                    + TimeUtils.formatDuration(res));
            return res;
        }
        Logger2.debugWithTag(TAG, "RouteDelay failCount: " + connectFailCount + ", threshold: " + connectFailCountThreshold);
        return 0;
    }
}
