package com.heytap.mcs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.heytap.mcs.BaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context.AppContextHolder;
import app.db2.AppServiceDbUtil;
import taldalor.api.RegisterCache;

@RunWith(RobolectricTestRunner.class)
public class DataClearReceiverTest {

    /** Clearing an app's data drops its registration, and leaves other apps' registrations alone. */
    @Test
    public void dataClearedDropsTheAppsRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = app;
        int userId = AppContextHolder.getUserId();
        RegisterCache.getInstance().saveRegister("com.example.app", "key", "secret", "reg-1", new JSONObject(), userId);
        RegisterCache.getInstance().saveRegister("com.example.other", "key", "secret", "reg-2", new JSONObject(), userId);
        assertEquals(1, AppServiceDbUtil.getAppRegisterList("com.example.app", false, userId).size());

        // Robolectric registers manifest receivers without their data scheme, so the system's
        // delivery of this package broadcast is made here.
        new DataClearReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:com.example.app")));
        for (int i = 0; i < 1200 && AppServiceDbUtil.getAppRegisterList("com.example.app", false, userId) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(AppServiceDbUtil.getAppRegisterList("com.example.app", false, userId));
        assertEquals(1, AppServiceDbUtil.getAppRegisterList("com.example.other", false, userId).size());
    }
}
