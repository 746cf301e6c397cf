package com.heytap.mcs.biz.appservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Process;

import com.dratefen.aidl.IMcsSdkService;
import com.heytap.env.TestEnv;
import com.heytap.mcs.McsApplicationTest;
import com.heytap.mcs.PushDeliveryTest;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.httpdns.host.HostConstants;
import com.heytap.mcs.opush.model.message.StatisticMessage;
import com.heytap.mcs.service.McsService;
import com.heytap.mcs.taldalor.model.message.CommandMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.db2.DeviceIdProvider;
import app.eventdb.AppEventDbUtil;
import taldalor.api.RegisterCache;
import dnsserver.DnsServerStub;
import push.command.RegisterIdProcessor;
import pushapiserver.PushApiServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"dnsserver", "pushapiserver"})
// The device's TLS is the JVM's, which trusts the store named below (Conscrypt here trusts none).
@ConscryptMode(ConscryptMode.Mode.OFF)
public class McsSdkServiceTest {
    static DnsServerStub dns;
    static PushApiServerStub api;

    /**
     * The push API server's address in the DNS server's table, the device trusting its certificate,
     * com.example.client's key known to it. The program's singletons outlive a test in the sandbox,
     * so the servers serve the whole class.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        dns = new DnsServerStub();
        api = trustedApiServer();
        System.setProperty(TestEnv.HTTPDNS_URL, dns.url());
        dns.put(HostConstants.SHORT_PUSH_HOST, "127.0.0.1", api.port());
        api.putApp("key-client", "secret-client");
    }

    /** Starts the push API server stand-in, the device trusting its certificate. */
    public static PushApiServerStub trustedApiServer() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("push-api", PushApiServerStub.certificate());
        File file = File.createTempFile("trusted", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trusted.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        return new PushApiServerStub();
    }

    @AfterClass
    public static void stopServers() {
        System.clearProperty(TestEnv.HTTPDNS_URL);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        dns.close();
        api.close();
    }

    /** The SDK app com.example.client, running under this uid, bound to the service once the device has its id. */
    private static IMcsSdkService connect() throws Exception {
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
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        McsApplicationTest.awaitStartup();
        // The host fires the alarm by which the start starts the push service.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (fired != null && fired.getIntExtra("message", 0) == 4096) {
                Robolectric.buildService(McsService.class, fired).create().startCommand(0, 1);
            }
        }
        for (int i = 0; i < 1200 && DeviceIdManager.getInstance().getDeviceId().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return binder;
    }

    /** Sends the app's command through the binder and returns the answer that the service sends to the app's package. */
    private static Intent send(IMcsSdkService binder, int type, String appKey) throws Exception {
        Bundle data = new Bundle();
        data.putString("appKey", appKey);
        data.putString("appSecret", appKey == null ? null : "secret-client");
        return command(binder, type, data);
    }

    /** Sends the app's command with the given extras (its register id, its extra) and returns the answer. */
    private static Intent command(IMcsSdkService binder, int type, Bundle data) throws Exception {
        data.putInt("type", type);
        data.putString("appPackage", "com.example.client");
        binder.process(data);
        for (int i = 0; i < 1200; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next == null) {
                Thread.sleep(50);
            } else if ("com.example.client".equals(next.getPackage())) {
                return next;
            }
        }
        throw new AssertionError("no answer to " + type);
    }

    /** The app's registration row, as AppServiceContentProvider's getAppRegister answers it; null without one. */
    private static String registerRow() {
        Bundle query = new Bundle();
        query.putString("appPackage", "com.example.client");
        query.putBoolean("needEncrypt", true);
        return RuntimeEnvironment.getApplication().getContentResolver().call(
                Uri.parse("content://com.heytap.mcs.AppServiceContentProvider"), "getAppRegister", null, query).getString("queryData");
    }

    /**
     * From the start with nothing stored, the device registers with the push API server once and keeps
     * the id that it made, which the shared provider serves to the message process.
     */
    @Test
    public void deviceKeepsTheIdTheServerMade() throws Exception {
        connect();
        assertEquals(1, api.devices.size());
        String deviceId = api.devices.values().iterator().next();
        assertEquals(deviceId, DeviceIdManager.getInstance().getDeviceId());
        assertEquals(deviceId, DeviceIdProvider.queryDeviceIdFromProvider(RuntimeEnvironment.getApplication()));
    }

    /**
     * An SDK app that registers with its key gets the register id back in its own package, and its
     * row in the provider holds it; its unregister removes the row.
     */
    @Test
    public void registerWithKeyAnswersRegisterIdAndUnregisterRemovesIt() throws Exception {
        IMcsSdkService binder = connect();
        Intent answer = send(binder, 12289, "key-client");
        assertEquals("0", answer.getStringExtra("code"));
        String registerId = answer.getStringExtra("content");
        assertFalse(registerId.isEmpty());
        assertEquals(registerId, new JSONObject(registerRow()).getString("registerID"));

        assertEquals("0", send(binder, 12290, "key-client").getStringExtra("code"));
        assertNull(registerRow());
    }

    /** A register without an app key gets -15 back in the app's package, one with a key the server doesn't know the server's code. */
    @Test
    public void registerErrorsAnswerTheClient() throws Exception {
        IMcsSdkService binder = connect();
        assertEquals("-15", send(binder, 12289, null).getStringExtra("code"));
        assertEquals(String.valueOf(PushApiServerStub.UNKNOWN_KEY), send(binder, 12289, "key-unknown").getStringExtra("code"));
    }

    private static Bundle registerId(String registerId) {
        Bundle data = new Bundle();
        data.putString("registerID", registerId);
        return data;
    }

    /**
     * 12317 turns the app's notifications off and 12316 on, which 12318 answers as "2" and "1". A
     * wrong register id is refused with -5; the right one is still taken after a restart has emptied
     * the register-id cache (read back from the stored, encrypted row).
     */
    @Test
    public void switchCommandsAndRegisterIdCheck() throws Exception {
        IMcsSdkService binder = connect();
        String registerId = send(binder, 12289, "key-client").getStringExtra("content");
        assertEquals("-5", command(binder, 12318, registerId("wrong-id")).getStringExtra("code"));
        assertEquals("0", command(binder, 12317, registerId(registerId)).getStringExtra("code"));
        assertEquals("2", command(binder, 12318, registerId(registerId)).getStringExtra("content"));

        // A new process: its register-id cache is empty.
        RegisterCache.RegisterCacheHolder.sInstance = new RegisterCache();
        assertEquals("0", command(binder, 12316, registerId(registerId)).getStringExtra("code"));
        assertEquals("1", command(binder, 12318, registerId(registerId)).getStringExtra("content"));
    }

    /** 12319 cancels the app's notifications that its SORT_ARRAY names, and leaves its others shown. */
    @Test
    public void cancelListedNotifications() throws Exception {
        PushDeliveryTest.installTarget("com.example.client");
        IMcsSdkService binder = connect();
        String registerId = send(binder, 12289, "key-client").getStringExtra("content");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new Notification());
        nm.notify(8, new Notification());

        Bundle data = registerId(registerId);
        data.putInt("type", 12319);
        data.putString("appPackage", "com.example.client");
        data.putString("extra", new JSONObject().put("SORT_ARRAY", new JSONArray().put(
                new JSONObject().put("EXTRA_MESSAGE_ID", "msg-7").put("EXTRA_NOTIFY_ID", 7))).toString());
        binder.process(data);
        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().size() != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(shadowOf(nm).getNotification(8));
    }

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
        report.putInt("count", 2);
        report.putStringArrayList("list", new ArrayList<>(Arrays.asList(
                new JSONObject().put("eventID", "push_register").put("globalID", "g-reg").put("appPackage", "com.example.client").toString(),
                new JSONObject().put("eventID", "push_show").put("globalID", "g-show").put("appPackage", "com.example.client").toString())));
        binder.process(report);
        for (int i = 0; i < 1200 && !cached("g-reg"); i++) {
            Thread.sleep(50);
        }
        assertTrue(cached("g-reg"));
        assertFalse(cached("g-show"));

        Bundle flush = new Bundle();
        flush.putInt("type", 12321);
        flush.putString("appPackage", "com.example.client");
        binder.process(flush);
        for (int i = 0; i < 1200 && cached("g-reg"); i++) {
            Thread.sleep(50);
        }
        assertFalse(cached("g-reg"));
    }

    /** The instant platform registers over the network once; its next register answers the kept id. */
    @Test
    public void instantPlatformRegistersOverTheNetworkOnce() throws Exception {
        connect();
        CommandMessage register = new CommandMessage();
        register.appId = "com.nearme.instant.platform";
        register.command = 12289;
        register.appKey = "key-client";
        register.appSecret = "secret-client";
        Application app = RuntimeEnvironment.getApplication();
        String registerId = new RegisterIdProcessor().process(app, register).getContent();
        int asked = api.requests.get("/api/push/client/register").size();
        assertEquals(registerId, new RegisterIdProcessor().process(app, register).getContent());
        assertEquals(asked, api.requests.get("/api/push/client/register").size());
    }
}
