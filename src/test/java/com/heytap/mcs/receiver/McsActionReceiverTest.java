package com.heytap.mcs.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.mcs.McsApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class McsActionReceiverTest {

    private static int statLines() {
        return DebugLog.getLog().split("startup_count=", -1).length - 1;
    }

    /** The statistic broadcast, once the application has started, records the start and connect-failure counts. */
    @Test
    public void statisticActionRecordsCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        McsApplicationTest.awaitStartup();
        assertTrue(BaseApplication.isInitialized());
        int before = statLines();

        app.sendBroadcast(new Intent(McsActionReceiver.STATISTIC_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 1200 && statLines() == before; i++) {
            Thread.sleep(50);
        }
        assertTrue(statLines() > before);
    }
}
