package com.heytap.mcs.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import app.util.McsConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProtectServiceTest {

    /** Started by its name under the package, the service ends the process it runs in. */
    @Test
    public void startingTheServiceKillsItsProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(),
                McsConstants.MCS_PACKAGE + McsConstants.PROTECT_SERVICE_SUFFIX));
        assertNotNull(context.getPackageManager().resolveService(intent, 0));

        Robolectric.buildService(ProtectService.class, intent).create().startCommand(0, 1);

        for (int i = 0; i < 1200 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
