package com.heytap.mcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.heytap.mcs.biz.appservice.McsSdkService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import app.util.WakeupUtil;

@RunWith(RobolectricTestRunner.class)
public class McsServiceTest {

    /**
     * The data-collect alarm's command (4111) has the service start the SDK service with command 12320; it comes
     * while an earlier holder's wake lock has timed out but is not yet released, and holds the wake lock again.
     */
    @Test
    public void dataCollectCommandStartsSdkService() throws Exception {
        WakeupUtil.acquireWakeLock(RuntimeEnvironment.getApplication());
        ShadowSystemClock.advanceBy(Duration.ofMillis(WakeupUtil.WAKE_LOCK_TIMEOUT + 1000L));
        Robolectric.buildService(McsService.class, new Intent().putExtra("message", 4111)).create().startCommand(0, 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started = null;
        for (int i = 0; i < 1200 && started == null; i++) {
            Intent next = app.getNextStartedService();
            if (next == null) {
                Thread.sleep(50);
            } else if (next.getComponent() != null && McsSdkService.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        assertNotNull(started);
        assertEquals(12320, started.getIntExtra("command", 0));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), started.getStringExtra("appPackage"));
        assertTrue(WakeupUtil.wakeLock.isHeld());
        WakeupUtil.releaseWakeLock();
    }
}
