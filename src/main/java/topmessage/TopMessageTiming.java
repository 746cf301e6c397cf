/*
 * Computes minimum gaps between top-message shows in milliseconds. Configured seconds are clamped
 * to 3..864000 (ten days), so results range from 3,000 to 864,000,000 ms.
 */
package topmessage;

import app.abtest.ABConfig;
import app.abtest.CircularTimeGapExperiment;
import app.abtest.ExperimentItem;
import app.config7.ConfigManager;

public class TopMessageTiming {
    public static long getLoopRankingGapMillis() {
        // Defaults to 60 seconds (60,000 ms) when the config key is absent; 1 becomes 3 seconds
        // (3,000 ms).
        int gapSeconds = ConfigManager.getInstance().getIntOrDefault("key_loop_ranking_internal_time", 60);

        if (gapSeconds < 3) {
            gapSeconds = 3;
        }
        if (gapSeconds > 864000) {
            gapSeconds = 864000;
        }
        return gapSeconds * 1000L;
    }

    public static long getCircularGapMillis() {
        int gapSeconds;
        ExperimentItem top = ABConfig.getInstance().getTimeGapExperiment(4);
        if (top != null && top instanceof CircularTimeGapExperiment) {
            gapSeconds = ((CircularTimeGapExperiment) top).getCircularTimeGap();
        } else {
            gapSeconds = 0;
        }
        if (gapSeconds < 3) {
            gapSeconds = 3;
        }
        if (gapSeconds > 864000) {
            gapSeconds = 864000;
        }
        return gapSeconds * 1000L;
    }
}
