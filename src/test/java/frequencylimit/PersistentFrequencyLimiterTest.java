/*
 * Checks that a frequency limit reached in one limiter instance is restored by a new instance only
 * after loadRecords, and is cleared for good by reset plus save. All three instances share the
 * store name "limit_test", the count 2 and the same two durations, so each one sees what the
 * previous one saved.
 */
package frequencylimit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentFrequencyLimiterTest {

    @Test
    public void aDisabledLimitSurvivesARestartUntilReset() {
        Context context = RuntimeEnvironment.getApplication();
        // Two displays for key "crash" use up the count of 2, and saveRecords writes that state
        // out.
        PersistentFrequencyLimiter first = new PersistentFrequencyLimiter(context, "limit_test", 2, 60_000, 300_000);
        assertTrue(first.shouldDisplay("crash", "crash"));
        assertTrue(first.shouldDisplay("crash", "crash"));
        first.saveRecords("crash");

        PersistentFrequencyLimiter restarted = new PersistentFrequencyLimiter(context, "limit_test", 2, 60_000, 300_000);
        // Before loadRecords the new instance holds nothing and allows a send; after it, the saved
        // limit applies and some disable time is left.
        assertTrue(restarted.shouldSend("crash", "crash"));
        restarted.loadRecords("crash");
        assertFalse(restarted.shouldSend("crash", "crash"));
        assertTrue(restarted.getRemainingDisableTime() > 0);

        // reset clears the key, and the save makes that cleared state what the next instance
        // loads.
        restarted.reset("crash");
        restarted.saveRecords("crash");
        PersistentFrequencyLimiter afterReset = new PersistentFrequencyLimiter(context, "limit_test", 2, 60_000, 300_000);
        afterReset.loadRecords("crash");
        assertTrue(afterReset.shouldSend("crash", "crash"));
    }
}
