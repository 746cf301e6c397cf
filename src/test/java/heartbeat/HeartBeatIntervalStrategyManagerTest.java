package heartbeat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The intelligent heartbeat's interval choice: it starts at the minimum, climbs one step after each
 * run of stable successes while staying below the maximum, and after a failed interval falls back to
 * the last stable one.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatIntervalStrategyManagerTest {

    private static HeartBeatIntervalStrategyManager strategy() {
        HeartBeatIntervalStrategyManager strategy = new HeartBeatIntervalStrategyManager();
        strategy.updateIntelligentSwitchStatus(true);
        strategy.setHeartBeatIntervalMin(150000);
        strategy.setHeartBeatInterval(45000);
        strategy.setHeartBeatIntervalMax(300000);
        strategy.setSuccessThreshold(3);
        return strategy;
    }

    private static long afterSuccesses(HeartBeatIntervalStrategyManager strategy, int successes) {
        for (int i = 0; i < successes; i++) {
            strategy.onStepChanged(0);
        }
        return strategy.getNextHeartBeatTime(0, true);
    }

    @Test
    public void climbsAfterStableSuccessesBelowTheMaximum() {
        HeartBeatIntervalStrategyManager strategy = strategy();
        assertEquals(150000L, strategy.getNextHeartBeatTime(0, true));
        assertEquals(195000L, strategy.getNextHeartBeatTime(0, true));
        assertEquals(195000L, afterSuccesses(strategy, 2));
        assertEquals(240000L, afterSuccesses(strategy, 1));
        assertEquals(285000L, afterSuccesses(strategy, 3));
        assertEquals(285000L, afterSuccesses(strategy, 3));

        strategy.updateIntelligentSwitchStatus(false);
        assertEquals(-1L, strategy.getNextHeartBeatTime(0, true));
    }

    @Test
    public void aFailedIntervalFallsBackToTheLastStableOne() {
        HeartBeatIntervalStrategyManager strategy = strategy();
        strategy.getNextHeartBeatTime(0, true);
        strategy.getNextHeartBeatTime(0, true);
        assertEquals(240000L, afterSuccesses(strategy, 3));

        strategy.onIntervalChanged(240000);
        assertEquals(195000L, strategy.getNextHeartBeatTime(0, true));
        // The stable interval is used once; a second failure starts again from the minimum.
        strategy.onIntervalChanged(195000);
        assertEquals(150000L, strategy.getNextHeartBeatTime(0, true));
    }
}
