package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import com.heytap.mcs.config.ConfigManager;
import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.service.MyFirebaseMsgService;
import com.heytap.mcs.token.PushTokenManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.heytap.mcs.statistics.storage.PreferenceHandler;
import com.heytap.mcs.utils.DebugLog;
import com.heytap.mcs.utils.TaskExecutor;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttPublishMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pushserver.PushServerStub;

@RunWith(RobolectricTestRunner.class)
public class McsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PushServerStub server = new PushServerStub(PushServerStub.Protocol.MQTT);

    @After
    public void tearDown() {
        McsCore.getInstance().getConnection().close();
        server.close();
    }

    private MqttMessage next(MqttMessageType type) throws InterruptedException {
        for (Object o; (o = server.next(60)) != null; ) {
            if (((MqttMessage) o).fixedHeader().messageType() == type) {
                return (MqttMessage) o;
            }
        }
        return null;
    }

    private McsService startService(int port, boolean provisioned) throws Exception {
        ConfigManager.getInstance().putString(McsCore.KEY_PUSH_IP, "127.0.0.1," + port + ",3600,1,test");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, provisioned ? 1 : 0);
        McsCore.getInstance().init(app);
        McsService service = Robolectric.buildService(McsService.class).create().get();
        CountDownLatch created = new CountDownLatch(1);
        TaskExecutor.executeOnCreate(created::countDown);
        assertTrue(created.await(10, TimeUnit.SECONDS));
        return service;
    }

    private void command(McsService service, Intent intent) throws Exception {
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * The service connects the long connection on a provisioned device, then its heartbeat and
     * send commands reach the push server.
     */
    @Test
    public void serviceConnectsAndRunsCommands() throws Exception {
        McsService service = startService(server.start(), true);
        assertEquals(MqttMessageType.CONNECT, next(MqttMessageType.CONNECT).fixedHeader().messageType());
        for (int i = 0; i < 1200 && !McsCore.getInstance().getConnection().isConnected(); i++) {
            Thread.sleep(50);
        }
        int failed = PreferenceHandler.getInt(app, "connect_failed_count");

        command(service, new Intent(McsService.ACTION).putExtra("message", McsService.MSG_HEARTBEAT));
        assertEquals(MqttMessageType.PINGREQ, next(MqttMessageType.PINGREQ).fixedHeader().messageType());
        command(service, new Intent(McsService.ACTION).putExtra("message", McsService.MSG_SEND_CONTENT)
                .putExtra("type", 7).putExtra("content", "hello"));
        MqttPublishMessage publish = (MqttPublishMessage) next(MqttMessageType.PUBLISH);
        assertEquals(7, publish.variableHeader().messageType());
        assertEquals("hello", publish.payload().toString(StandardCharsets.UTF_8));
        // Commands run on a pool: the heartbeat's count may land after the publish.
        for (int i = 0; i < 1200 && PreferenceHandler.getInt(app, "connect_failed_count") == failed; i++) {
            Thread.sleep(50);
        }
        assertEquals(failed + 1, PreferenceHandler.getInt(app, "connect_failed_count"));
    }

    /**
     * When the server drops the channel, the connection-check command connects again.
     */
    @Test
    public void connectionCheckConnectsAgainAfterTheServerDrops() throws Exception {
        McsService service = startService(server.start(), true);
        assertEquals(MqttMessageType.CONNECT, next(MqttMessageType.CONNECT).fixedHeader().messageType());
        for (int i = 0; i < 1200 && !McsCore.getInstance().getConnection().isConnected(); i++) {
            Thread.sleep(50);
        }
        server.client.close().sync();
        for (int i = 0; i < 1200 && McsCore.getInstance().getConnection().isConnected(); i++) {
            Thread.sleep(50);
        }
        command(service, new Intent(McsService.ACTION).putExtra("message", McsService.MSG_CONNECTION_CHECK));
        assertEquals(MqttMessageType.CONNECT, next(MqttMessageType.CONNECT).fixedHeader().messageType());
    }

    /**
     * "dump flag N" sets the debug flag; a value that isn't a number leaves it as it was.
     */
    @Test
    public void dumpSetsTheFlagAndIgnoresNonNumbers() throws Exception {
        McsService service = startService(server.start(), false);
        service.dump(null, null, new String[]{"flag", "3"});
        assertEquals(3, DebugLog.getDebugMode());
        service.dump(null, null, new String[]{"flag", "x"});
        assertEquals(3, DebugLog.getDebugMode());
        service.dump(null, null, new String[]{"flag", "0"});
        assertFalse(DebugLog.isDebugEnabled());
    }

    /**
     * Over FCM, a new token is sent to the push server over the long connection, and a wake-up
     * message connects again when the connection is down.
     */
    @Test
    public void fcmTokenReachesTheServerAndWakeUpReconnects() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        Shadows.shadowOf(app.getPackageManager()).installPackage(gms);
        startService(server.start(), true);
        assertEquals(MqttMessageType.CONNECT, next(MqttMessageType.CONNECT).fixedHeader().messageType());
        for (int i = 0; i < 1200 && !McsCore.getInstance().getConnection().isConnected(); i++) {
            Thread.sleep(50);
        }
        MyFirebaseMsgService fcm = Robolectric.buildService(MyFirebaseMsgService.class).create().get();
        fcm.onStartCommand(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-1"), 0, 1);
        MqttPublishMessage publish = (MqttPublishMessage) next(MqttMessageType.PUBLISH);
        assertEquals(PushTokenManager.MSG_TYPE_FCM_TOKEN, publish.variableHeader().messageType());
        assertEquals("token-1", publish.payload().toString(StandardCharsets.UTF_8));

        server.client.close().sync();
        for (int i = 0; i < 1200 && McsCore.getInstance().getConnection().isConnected(); i++) {
            Thread.sleep(50);
        }
        fcm.onStartCommand(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("fcmPbName", "pb"), 0, 2);
        assertEquals(MqttMessageType.CONNECT, next(MqttMessageType.CONNECT).fixedHeader().messageType());
    }

    /**
     * A device that isn't set up yet doesn't connect, and the start is counted as failed.
     */
    @Test
    public void unprovisionedDeviceDoesNotConnect() throws Exception {
        int fails = PreferenceHandler.getInt(app, "push_start_fail");
        startService(server.start(), false);
        assertEquals(fails + 1, PreferenceHandler.getInt(app, "push_start_fail"));
        assertNull(server.next(1));
    }

    /** A destroyed service leaves none of the settings observers that its start registered. */
    @Test
    public void destroyedServiceLeavesNoSettingsObservers() throws Exception {
        startService(server.start(), false).onDestroy();
        for (Uri uri : new Uri[]{Settings.System.getUriFor("oppo_cta_update_service"),
                Settings.System.getUriFor("device_provisioned"), Settings.Global.getUriFor("mobile_data"),
                Settings.Global.getUriFor("oppo_multi_sim_network_primary_slot")}) {
            assertTrue(uri.toString(), Shadows.shadowOf(app.getContentResolver()).getContentObservers(uri).isEmpty());
        }
    }

    /**
     * More than MAX_CRASH_COUNT crashes within one day disable MCS; a crash after the day has
     * passed starts a new window and enables it again.
     */
    @Test
    public void crashStrategyDisablesAfterTooManyCrashesInADay() {
        CrashGuard guard = new CrashGuard(app);
        PreferenceHandler.setCrashCount(app, 0);
        PreferenceHandler.setCrashTime(app, 0);
        for (int i = 0; i <= CrashGuard.MAX_CRASH_COUNT; i++) {
            guard.uncaughtException(Thread.currentThread(), new RuntimeException());
        }
        assertFalse(CrashGuard.isEnabled(app));

        PreferenceHandler.setCrashTime(app, System.currentTimeMillis() - CrashGuard.WINDOW - 1);
        assertTrue(CrashGuard.isEnabled(app));
        guard.uncaughtException(Thread.currentThread(), new RuntimeException());
        assertEquals(1, PreferenceHandler.getCrashCount(app));
    }
}
