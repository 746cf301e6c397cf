package com.heytap.mcs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.heytap.mcs.McsService;
import com.heytap.mcs.McsApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /** The boot broadcast starts the push service of this package. */
    @Test
    public void bootStartsThePushService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application's own start also starts the service: let it finish first.
        McsApplicationTest.awaitStartup();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(McsService.ACTION, started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
    }
}
