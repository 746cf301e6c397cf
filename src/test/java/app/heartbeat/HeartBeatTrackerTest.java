/*
 * Checks HeartBeatTracker's adaptive interval against the ConnectConfig steps: ten successes add
 * getBeatTimeStepSuccess, and a failure subtracts getBeatTimeStep but not below a floor.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.config7.ConfigManager;
import app.config8.ConnectConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTrackerTest {

    @Test
    public void tenSuccessesRaiseTheIntervalAndAFailureLowersItToTheFloor() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectConfig config = ConfigManager.getInstance().getMcsConfig();
        HeartBeatTracker tracker = new HeartBeatTracker(context);
        // Baseline from a new tracker; the assertions only compare against it, so its exact value
        // does not matter.
        long first = tracker.computeHeartBeatTime();

        for (int i = 0; i < 10; i++) {
            tracker.onHeartBeatSuccess();
        }
        long raised = tracker.computeHeartBeatTime();
        // Ten successes raise the interval by exactly one getBeatTimeStepSuccess.
        assertEquals(first + config.getBeatTimeStepSuccess(), raised);

        tracker.onHeartBeatFail();
        // The floor is the larger of getBeatTimeMin and 240000 ms; for example raised 300000, step
        // 100000 and min 180000 give max(200000, 240000) = 240000.
        assertEquals(Math.max(raised - config.getBeatTimeStep(), Math.max(config.getBeatTimeMin(), 240000L)),
                tracker.computeHeartBeatTime());
    }
}
