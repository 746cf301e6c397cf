/*
 * Drives McsSdkService through its binder as the SDK app com.example.client. connect installs that
 * package under the test's own uid, lists it as a running process, binds to the service and stores
 * a device id, then waits until DeviceIdManager reports that id. Requests go in as bundles with an
 * int "type" and the app package. Replies to the app arrive as service-start intents aimed at its
 * package. Event reports end up in the app event database, which the cached helper scans by global
 * id.
 */
package com.heytap.mcs.biz.appservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.heytap.mcs.opush.model.message.StatisticMessage;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.eventdb.AppEventDbUtil;
import app.util.DeviceIdStore;

@RunWith(RobolectricTestRunner.class)
public class McsSdkServiceTest {

    /** The SDK app com.example.client, running under this uid, bound to the service once the device has its id. */
    private static IMcsSdkService connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.client";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package gets the test's own uid, so binder calls from this process resolve to
        // com.example.client.
        info.applicationInfo.uid = Process.myUid();
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
        running.processName = "com.example.client";
        // The running-process list holds only this one process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));

        IMcsSdkService binder = IMcsSdkService.Stub.asInterface(
                Robolectric.buildService(McsSdkService.class).create().get().onBind(new Intent()));
        DeviceIdStore.saveDeviceId(app, "device-0123456789abcdef01");
        for (int i = 0; i < 100 && DeviceIdManager.getInstance().getDeviceId().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return binder;
    }

    /** An SDK app that registers through the binder without its app key gets error -15 back in its own package. */
    @Test
    public void registerWithoutKeyAnswersErrorToClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMcsSdkService binder = connect();
        Bundle data = new Bundle();
        // No app key is put in the bundle, so the register request is missing its key.
        data.putInt("type", 12289);
        data.putString("appPackage", "com.example.client");
        binder.process(data);

        Intent answer = null;
        // Start intents for other packages are skipped; the loop sleeps only when none is pending,
        // up to 200 rounds.
        for (int i = 0; i < 200 && answer == null; i++) {
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(50);
            } else if ("com.example.client".equals(next.getPackage())) {
                answer = next;
            }
        }
        assertNotNull(answer);
        // The error code arrives as the string extra "code", not as an int.
        assertEquals("-15", answer.getStringExtra("code"));
    }

    /**
     * True when any event returned by queryRecentEvents carries this global id.
     */
    private static boolean cached(String globalId) {
        for (StatisticMessage event : AppEventDbUtil.queryRecentEvents(RuntimeEnvironment.getApplication())) {
            if (globalId.equals(event.getGlobalId())) {
                return true;
            }
        }
        return false;
    }

    /** An SDK app's reported register event is cached while its other events go on; the app's flush empties the cache. */
    @Test
    public void registerEventIsCachedUntilFlush() throws Exception {
        IMcsSdkService binder = connect();
        Bundle report = new Bundle();
        report.putInt("type", 12291);
        report.putString("appPackage", "com.example.client");
        // "count" matches the two JSON events in "list".
        report.putInt("count", 2);
        report.putStringArrayList("list", new ArrayList<>(Arrays.asList(
                new JSONObject().put("eventID", "push_register").put("globalID", "g-reg").put("appPackage", "com.example.client").toString(),
                new JSONObject().put("eventID", "push_show").put("globalID", "g-show").put("appPackage", "com.example.client").toString())));
        binder.process(report);
        for (int i = 0; i < 100 && !cached("g-reg"); i++) {
            Thread.sleep(50);
        }
        assertTrue(cached("g-reg"));
        // The show event from the same report is not kept in the cache, only the register event.
        assertFalse(cached("g-show"));

        Bundle flush = new Bundle();
        flush.putInt("type", 12321);
        flush.putString("appPackage", "com.example.client");
        binder.process(flush);
        // Waits until the flush has removed the register event, for up to about 5 s.
        for (int i = 0; i < 100 && cached("g-reg"); i++) {
            Thread.sleep(50);
        }
        assertFalse(cached("g-reg"));
    }
}
