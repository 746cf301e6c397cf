package com.heytap.welsaria.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.heytap.mcs.McsApplicationTest;
import app.register.AppRegisterUtils;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorReceiverTest {

    private static Intent removed(String pkg, boolean replacing) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
        intent.putExtra(Intent.EXTRA_UID, 1010123);
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        return intent;
    }

    /** An uninstalled app's token (of the user its uid names) goes; an app being updated keeps its token. */
    @Test
    public void removedPackageLosesItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        McsApplicationTest.awaitStartup();
        AppRegisterUtils.clearTokenCache();
        AppRegisterUtils.saveRegisterBean("com.example.app", "key", "secret", "token-1", new JSONObject(), 10, "sign");
        AppRegisterUtils.saveRegisterBean("com.example.kept", "key", "secret", "token-2", new JSONObject(), 10, "sign");

        // Robolectric registers manifest receivers without their data scheme, so the system's
        // delivery of these package broadcasts is made here.
        new DeviceMonitorReceiver().onReceive(app, removed("com.example.kept", true));
        new DeviceMonitorReceiver().onReceive(app, removed("com.example.app", false));
        for (int i = 0; i < 1200 && AppRegisterUtils.getTokenFromLocal("com.example.app", 10) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(AppRegisterUtils.getTokenFromLocal("com.example.app", 10));
        assertEquals("token-2", AppRegisterUtils.getTokenFromLocal("com.example.kept", 10));
    }
}
