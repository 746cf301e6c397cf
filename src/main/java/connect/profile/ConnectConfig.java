/*
 * Tracks how often connection attempts happen with a decaying float counter and turns any excess
 * over a configured threshold into a delay. updateCountEpoch adds one for each attempt within the
 * configured time span of the previous one, capped at the max count, and cutOff lowers or clears
 * the counter as time passes. getDelay runs that decay through isTooFrequent first, then scales
 * the excess by the configured delay rate.
 */
package connect.profile;

import android.os.SystemClock;

import app.log3.Logger2;
import timing.TimeUtils;

public class ConnectConfig {

    public static final String TAG = "ConnectConfig";

    public float countEpoch = 0;
    /**
     * Elapsed-realtime ms of the last counted attempt or decay; at zero the first offset equals
     * the time since boot.
     */
    public long lastEpochTime = 0;

    public float getCountEpoch() {
        return countEpoch;
    }

    public static float getThreshold() {
        return app.config6.ConnectConfig.getFrequencyCountThreshold();
    }

    public static long getInterval() {
        return app.config6.ConnectConfig.getFrequencyTimeSpan();
    }

    public static float getMaxEpoch() {
        return app.config6.ConnectConfig.getFrequencyMaxCount();
    }

    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    // Lowers the counter in proportion to the time passed beyond the interval; resets it after five intervals.
    public final void cutOff(long offset) {
        long interval = app.config6.ConnectConfig.getFrequencyTimeSpan();
        if (offset >= interval * 5L) {
            countEpoch = 0;
        } else if (offset > interval) {
            // With an interval of 10 s and a delay-epoch time of 5 s, an offset of 20 s removes
            // (20 - 10) / 5 = 2 from the counter, and 50 s or more clears it.
            countEpoch -= 1f * (offset - interval) / app.config6.ConnectConfig.getFrequencyDelayEpochTime();
        }
        countEpoch = Math.max(0, countEpoch);
        // Only an offset past the interval restarts the clock, so short gaps keep counting toward
        // the next decay.
        if (offset > interval) {
            lastEpochTime = SystemClock.elapsedRealtime();
            Logger2.debugWithTag(TAG, "cutOff countEpoch: " + countEpoch);
        }
    }


    public long getDelay(boolean isFakeFrequency) {
        if (isTooFrequent()) {
            float threshold = app.config6.ConnectConfig.getFrequencyCountThreshold();
            // Excess over the threshold, with the counter capped at the max count first; a counter
            // of 7, threshold 3, max 6 and rate 1000 ms give (6 - 3) * 1000 = 3000 ms, or 2400 ms
            // for a fake frequency.
            float countEpoch = Math.min(this.countEpoch, app.config6.ConnectConfig.getFrequencyMaxCount()) - threshold;
            long ratio = app.config6.ConnectConfig.getFrequencyDelayRate();
            float fakeRatio = isFakeFrequency ? 0.8f : 1f;
            long res = (long) (ratio * countEpoch * fakeRatio);
            Logger2.debugWithTag(TAG, "isTooFrequentNow countEpoch: " + this.countEpoch + ", threshold: " + threshold + ", delayRate: " + TimeUtils.formatDuration(ratio) + ", factor: " + fakeRatio + ", res: " + TimeUtils.formatDuration(res));
            return res;
        } else {
            return 0;
        }
    }

    public boolean isTooFrequent() {
        // Applies the time decay before comparing, so every check can also lower countEpoch and
        // move lastEpochTime.
        cutOff(Math.abs(SystemClock.elapsedRealtime() - lastEpochTime));
        return countEpoch > app.config6.ConnectConfig.getFrequencyCountThreshold();
    }


    public void reduceFrequency(boolean isFakeFrequency, String tag) {
        if (countEpoch > 0f) {
            countEpoch *= isFakeFrequency ? 0.5f : 0.8f;
            Logger2.debugWithTag(TAG, "ReduceFrequency countEpoch: " + countEpoch + ", reason: " + tag);
        }
    }

    public void updateCountEpoch(long lastStartTime) {
        lastEpochTime = SystemClock.elapsedRealtime();
        long offset = Math.abs(lastEpochTime - lastStartTime);
        if (offset <= app.config6.ConnectConfig.getFrequencyTimeSpan()) {
            countEpoch += 1f;
            countEpoch = Math.min(app.config6.ConnectConfig.getFrequencyMaxCount(), countEpoch);
            Logger2.debugWithTag(TAG, "updateCountEpoch countEpoch: " + countEpoch);
        } else {
            cutOff(offset);
        }
    }
}
