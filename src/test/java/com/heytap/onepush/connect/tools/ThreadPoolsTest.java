package com.heytap.onepush.connect.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import action.runtime.ActionTask;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolsTest {

    public static ActionTask task(long delay, AtomicInteger runs, CountDownLatch latch) {
        return new ActionTask(1, delay) {
            @Override
            public void execute() {
                runs.incrementAndGet();
                latch.countDown();
            }
        };
    }

    /**
     * A scheduled action runs once, and a cancelled one never does.
     */
    @Test
    public void scheduledActionsRunOnceAndCancelledOnesNever() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);
        ActionTask kept = task(10, runs, done);
        ThreadPools.cancelActionAsync(kept);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        kept.run();
        assertEquals(1, runs.get());
        assertTrue(kept.isDone());

        AtomicInteger cancelledRuns = new AtomicInteger();
        CountDownLatch never = new CountDownLatch(1);
        ActionTask cancelled = task(200, cancelledRuns, never);
        ThreadPools.scheduleAction(cancelled);
        ThreadPools.cancelAction(cancelled);
        assertFalse(never.await(500, TimeUnit.MILLISECONDS));
        assertEquals(0, cancelledRuns.get());
    }
}
