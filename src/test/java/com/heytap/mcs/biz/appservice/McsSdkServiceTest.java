package com.heytap.mcs.biz.appservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;

import com.dratefen.aidl.IMcsSdkService;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.util.DeviceIdStore;

@RunWith(RobolectricTestRunner.class)
public class McsSdkServiceTest {

    /** An SDK app that registers through the binder without its app key gets error -15 back in its own package. */
    @Test
    public void registerWithoutKeyAnswersErrorToClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.client";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = Process.myUid();
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
        running.processName = "com.example.client";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));

        IMcsSdkService binder = IMcsSdkService.Stub.asInterface(
                Robolectric.buildService(McsSdkService.class).create().get().onBind(new Intent()));
        Bundle data = new Bundle();
        data.putInt("type", 12289);
        data.putString("appPackage", "com.example.client");
        DeviceIdStore.saveDeviceId(app, "device-0123456789abcdef01");
        for (int i = 0; i < 100 && DeviceIdManager.getInstance().getDeviceId().isEmpty(); i++) {
            Thread.sleep(50);
        }
        binder.process(data);

        Intent answer = null;
        for (int i = 0; i < 200 && answer == null; i++) {
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(50);
            } else if ("com.example.client".equals(next.getPackage())) {
                answer = next;
            }
        }
        assertNotNull(answer);
        assertEquals("-15", answer.getStringExtra("code"));
    }
}
