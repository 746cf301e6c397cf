package frequencylimit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.onepush.connect.tools.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PersistentFrequencyLimiterTest {

    /** Waits for the limiter's background saves, as a restart follows them. */
    private static void awaitSaves() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.ASYNC;
        int quiet = 0;
        for (int i = 0; i < 3000 && quiet < 3; i++) {
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(20);
        }
        assertTrue("the limiter's background saves still ran after 60 s", quiet >= 3);
    }

    @Test
    public void aDisabledLimitSurvivesARestartUntilReset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PersistentFrequencyLimiter first = new PersistentFrequencyLimiter(context, "limit_test", 2, 60_000, 300_000);
        assertTrue(first.shouldDisplay("crash", "crash"));
        assertTrue(first.shouldDisplay("crash", "crash"));
        first.saveRecords("crash");
        awaitSaves();

        PersistentFrequencyLimiter restarted = new PersistentFrequencyLimiter(context, "limit_test", 2, 60_000, 300_000);
        assertTrue(restarted.shouldSend("crash", "crash"));
        restarted.loadRecords("crash");
        assertFalse(restarted.shouldSend("crash", "crash"));
        assertTrue(restarted.getRemainingDisableTime() > 0);

        restarted.reset("crash");
        awaitSaves();
        restarted.saveRecords("crash");
        PersistentFrequencyLimiter afterReset = new PersistentFrequencyLimiter(context, "limit_test", 2, 60_000, 300_000);
        afterReset.loadRecords("crash");
        assertTrue(afterReset.shouldSend("crash", "crash"));
    }
}
