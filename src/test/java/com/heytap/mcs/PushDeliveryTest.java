package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.UserHandle;

import app.util.DeviceIdStore;
import connect2.ConnectClient;
import com.heytap.mcs.httpdns.HttpDnsManager;
import com.heytap.mcs.httpdns.model.IpInfo;
import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.push.codec.mqtt.MqttConnectMessage;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.codec.mqtt.MqttPublishMessage;
import com.heytap.push.proto.PushProto;

import io.netty.buffer.ByteBufUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import pushserver.PushServerStub;
import taldalor.api.RegisterCache;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (the instrumented package sets it apart), so that the program's singletons
// start here, with this application.
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class PushDeliveryTest {
    /** The host has no per-user pending intents; the device gives the same one for the user. */
    @Implements(PendingIntent.class)
    public static class ShadowPendingIntentAsUser extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags,
                                                         Bundle options, UserHandle user) {
            return PendingIntent.getActivity(context, requestCode, intent, flags, options);
        }
    }

    public static final String TARGET = "com.example.target";

    public final PushServerStub server = new PushServerStub(PushServerStub.Protocol.MQTT);

    @After
    public void tearDown() {
        server.close();
    }

    private static byte[] instant(String id, PushProto.NotificationMessage.Builder notification) {
        return PushProto.IPushMessageList.newBuilder().addPushMessage(PushProto.IPushMessage.newBuilder()
                .setInstantPushMessage(PushProto.InstantPushMessage.newBuilder().setMessageId(id).setMessageType("1")
                        .setMessageContent(notification.build().toByteString()))).build().toByteArray();
    }

    public MqttMessage next(MqttMessageType type) throws InterruptedException {
        for (Object o; (o = server.next(60)) != null; ) {
            if (((MqttMessage) o).fixedHeader().messageType() == type) {
                return (MqttMessage) o;
            }
        }
        return null;
    }

    /**
     * Installs the target app with a launcher activity, and stands in the system's notification
     * service, which the host lacks: the target's notifications are on, and what is enqueued for
     * it is posted.
     */
    public static void installTarget(String pkg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo target = new PackageInfo();
        target.packageName = pkg;
        target.applicationInfo = new ApplicationInfo();
        target.applicationInfo.packageName = target.packageName;
        target.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(target);
        ComponentName main = new ComponentName(target.packageName, target.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Class<?> service = Class.forName("android.app.INotificationManager");
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, (Class) service, (IInterface) Proxy.newProxyInstance(
                service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
                    if (method.getName().equals("enqueueNotificationWithTag")) {
                        nm.notify((String) args[2], (int) args[3], (Notification) args[4]);
                    } else if (method.getName().equals("cancelNotificationWithTag")) {
                        nm.cancel((String) args[2], (int) args[3]);
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) method.getName().equals("areNotificationsEnabledForPackage")
                            : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                }));
    }

    /**
     * Starts the program with the target app installed, its notifications on, and brings up the
     * long connection to the server; returns the connection's AES key.
     */
    public SecretKeySpec startConnected(String pkg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installTarget(pkg);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        DeviceIdStore.saveDeviceId(app, "device-0123456789abcdef01");
        // The address pool as the DNS answer fills it: three entries, since a first connect, and a
        // reconnect when the network comes back, move on from the address chosen before.
        String address = "127.0.0.1," + server.start() + ",3600,1,test";
        HttpDnsManager.getInstance().addIpList(Arrays.asList(IpInfo.parse(address), IpInfo.parse(address), IpInfo.parse(address)));
        McsApplicationTest.awaitStartup();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        MqttConnectMessage connect = (MqttConnectMessage) next(MqttMessageType.CONNECT);
        assertNotNull(connect);
        return new SecretKeySpec(HexFormat.of().parseHex(connect.payload().digitalEnvelope()), "AES");
    }

    /** The heartbeat alarm that a connection sets, once it is set. */
    public static Intent heartbeatAlarm() throws InterruptedException {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent beat = null;
        for (int i = 0; i < 1200 && beat == null; i++) {
            Thread.sleep(50);
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
                beat = fired != null && fired.getIntExtra("message", 0) == 4101 ? fired : beat;
            }
        }
        return beat;
    }

    /**
     * After start the first broadcast brings up the long connection to the push server named in
     * the address pool; its heartbeat alarm pings the server, and a notification the server
     * publishes (its app id naming the app, as dispatch reads it) is acknowledged and posted, once
     * though the server repeats it.
     */
    @Test
    public void pushedNotificationIsPosted() throws Exception {
        SecretKeySpec key = startConnected(TARGET);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The heartbeat alarm the connection sets starts the push service, which pings the server.
        Intent beat = heartbeatAlarm();
        Class<?> pushService = Class.forName(app.getPackageManager().resolveService(beat, 0).serviceInfo.name);
        Robolectric.buildService((Class<? extends Service>) pushService, beat).create().startCommand(0, 1);
        assertNotNull(next(MqttMessageType.PINGREQ));

        PushProto.NotificationMessage notification = PushProto.NotificationMessage.newBuilder()
                .setAppId(TARGET).setAppPackageName(TARGET).setTitle("Title").setContent("Body")
                .setNotifyId(7).build();
        PushProto.IPushMessageList list = PushProto.IPushMessageList.newBuilder().addPushMessage(
                PushProto.IPushMessage.newBuilder().setPushMessage(PushProto.PushMessage.newBuilder()
                        .setMessageId("msg-1").setTaskId("task-1").setMessageType("1")
                        .setMessageContent(notification.toByteString()))).build();
        server.deliver((short) 1, (short) 3, CryptoUtils.aesEncryptBytes(list.toByteArray(), key));

        assertNotNull(next(MqttMessageType.PUBACK));
        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Bundle shown = shadowOf(nm).getAllNotifications().get(0).extras;
        assertEquals("Title", String.valueOf(shown.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Body", String.valueOf(shown.getCharSequence(Notification.EXTRA_TEXT)));

        // The server repeats the message: it is acknowledged again, and not shown a second time.
        Notification first = shadowOf(nm).getAllNotifications().get(0);
        server.deliver((short) 1, (short) 3, CryptoUtils.aesEncryptBytes(list.toByteArray(), key));
        assertNotNull(next(MqttMessageType.PUBACK));

        // An instant notification for an app that holds no register id gets no instant ack, and
        // the connection stays up: the publish is acknowledged and the notification posted.
        server.deliver((short) 1, (short) 4, CryptoUtils.aesEncryptBytes(instant("msg-2", notification.toBuilder().setNotifyId(8)), key));
        assertNotNull(next(MqttMessageType.PUBACK));
        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertTrue(shadowOf(nm).getAllNotifications().contains(first));

        // A reply on the channel alone, not a statistic, goes out as the channel's acknowledgement.
        ConnectClient.getInstance().sendInstantPublish("msg-2", TARGET, 1, false, null, 0);
        assertNotNull(next(MqttMessageType.PUBACK));

        // Once the app has registered, the instant notification's arrival is acked to the server.
        RegisterCache.getInstance().saveRegister(TARGET, "key", "secret", "reg-1", new JSONObject(), 0);
        server.deliver((short) 1, (short) 4, CryptoUtils.aesEncryptBytes(instant("msg-3", notification.toBuilder().setNotifyId(9)), key));
        MqttPublishMessage up = (MqttPublishMessage) next(MqttMessageType.PUBLISH);
        PushProto.InstantMessageAck arrived = PushProto.InstantMessageAck.parseFrom(
                PushProto.UpStreamMessage.parseFrom(ByteBufUtil.getBytes(up.payload())).getContent());
        assertEquals("msg-3", arrived.getMessageId());
        assertEquals("reg-1", arrived.getRegistrationId());
        assertEquals(1, arrived.getAckType());
    }
}
