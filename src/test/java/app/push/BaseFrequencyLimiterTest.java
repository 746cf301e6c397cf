/*
 * Checks BaseFrequencyLimiter's window counting with a subclass whose clock the test moves by
 * hand. A limiter is built with a count, a window and a disable time in ms; reaching the count
 * within the window disables it for the disable time, during which shouldDisplay and shouldSend
 * both return false.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFrequencyLimiterTest {

    static class ClockedLimiter extends BaseFrequencyLimiter {
        /**
         * currentTime is overridden so elapsed time is exact and no test has to sleep.
         */
        long now = 1_000_000L;

        ClockedLimiter(long count, long windowMs, long disableMs) {
            super(count, windowMs, disableMs);
        }

        @Override
        public long currentTime() {
            return now;
        }
    }

    @Test
    public void reachingTheCountDisablesUntilTheDisableTimePasses() {
        ClockedLimiter limiter = new ClockedLimiter(3, 60_000, 300_000);
        assertTrue(limiter.shouldDisplay("connect", "a"));
        assertTrue(limiter.shouldDisplay("connect", "b"));
        assertTrue(limiter.shouldSend("connect", "c"));
        assertTrue(limiter.shouldDisplay("connect", "c"));
        // Three displays within the window reach the count of 3, so d is refused by both calls.
        assertFalse(limiter.shouldSend("connect", "d"));
        assertFalse(limiter.shouldDisplay("connect", "d"));
        limiter.now += 100_000;
        // Disabled at 1,000,000 for 300000 ms; 100000 later, 200000 remain.
        assertEquals(200_000, limiter.getRemainingDisableTime());
        limiter.now += 200_000;
        // Exactly 300000 after disabling, the limiter allows again and reports 0 remaining.
        assertTrue(limiter.shouldDisplay("connect", "e"));
        assertEquals(0, limiter.getRemainingDisableTime());
    }

    @Test
    public void eventsOutsideTheWindowNoLongerCount() {
        ClockedLimiter limiter = new ClockedLimiter(2, 60_000, 300_000);
        assertTrue(limiter.shouldDisplay("connect", "a"));
        limiter.now += 60_000;
        // a is now exactly 60000 old and no longer counts, otherwise a and b would reach the count
        // of 2 and the next shouldSend would be false.
        assertTrue(limiter.shouldDisplay("connect", "b"));
        assertTrue(limiter.shouldSend("connect", "c"));
        limiter.reset("connect");
        // reset on the event name leaves no records.
        assertTrue(limiter.getRecords().isEmpty());
    }

    @Test
    public void theDefaultLimiterNeverLimits() {
        for (int i = 0; i < 100; i++) {
            assertTrue(BaseFrequencyLimiter.DEFAULT_LIMITER.shouldDisplay("none", "x"));
        }
    }
}
