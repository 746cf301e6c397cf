package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.proto.PushProto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class TimedAppMessageTest {
    private final PushDeliveryTest delivery = new PushDeliveryTest();

    @After
    public void tearDown() {
        delivery.tearDown();
    }

    static void publish(PushDeliveryTest delivery, SecretKeySpec key, long taskId, long start, long end) throws Exception {
        PushProto.IPushMessageList list = PushProto.IPushMessageList.newBuilder().addPushMessage(PushProto.IPushMessage.newBuilder()
                .setBroadcastPushMessage(PushProto.BroadcastPushMessage.newBuilder().setMessageId("" + (taskId + 5000))
                        .setBroadcastPushTask(PushProto.BroadcastPushTask.newBuilder().setAppPackageName(PushDeliveryTest.TARGET)
                                .setPushTaskId(taskId).setTitle("Title").setContent("content " + taskId).setStartDate(start)
                                .setEndDate(end).setMsgRule("00:00-23:59").setBalanceTime(0).setForcedDelivery(true).setNotifyId((int) taskId)))).build();
        delivery.server.deliver((short) 1, (short) 3, CryptoUtils.aesEncryptBytes(list.toByteArray(), key));
        assertNotNull(delivery.next(MqttMessageType.PUBACK));
    }

    /** The intents of the alarms set for the messages of a type and task id. */
    private static List<Intent> alarms(int type, String taskId) {
        List<Intent> found = new ArrayList<>();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (fired != null && fired.getIntExtra("type", 0) == type && taskId.equals(fired.getStringExtra("taskID"))) {
                found.add(fired);
            }
        }
        return found;
    }

    /** The contents handed to the app's service when the one alarm set for the task's app message fires. */
    static List<String> handedWhenAlarmFires(long taskId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> set = alarms(4098, "" + taskId);
        for (int i = 0; i < 1200 && set.isEmpty(); i++) {
            Thread.sleep(50);
            set = alarms(4098, "" + taskId);
        }
        assertEquals(1, set.size());

        // The host starts the service that the alarm's intent names.
        Intent fired = set.get(0);
        Class<?> service = Class.forName(app.getPackageManager().resolveService(fired, 0).serviceInfo.name);
        Robolectric.buildService((Class<? extends Service>) service, fired).create().startCommand(0, 1);
        List<String> handed = new ArrayList<>();
        for (int i = 0; i < 1200 && handed.isEmpty(); i++) {
            Thread.sleep(50);
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (PushDeliveryTest.TARGET.equals(started.getPackage())) {
                    handed.add(started.getStringExtra("content"));
                }
            }
        }
        return handed;
    }

    /**
     * A broadcast app message whose schedule has passed is dropped; one scheduled ahead is stored
     * with its alarm, and is handed to the app's service when the alarm fires. Timed notifications
     * are each posted by an alarm of their own.
     */
    @Test
    public void timedAppMessageReachesTheAppWhenItsAlarmFires() throws Exception {
        SecretKeySpec key = delivery.startConnected(PushDeliveryTest.TARGET);
        long now = System.currentTimeMillis();
        publish(delivery, key, 1001, now - 7200000L, now - 3600000L);
        publish(delivery, key, 1002, now + 3600000L, now + 86400000L);

        assertEquals(List.of("content 1002"), handedWhenAlarmFires(1002));
        assertEquals(0, alarms(4098, "1001").size());

        // Two timed notifications of the app, shown from +3 and +5 minutes, set an alarm each, and
        // each is posted when its own alarm fires.
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int notifyId : new int[]{11, 22}) {
            PushProto.NotificationMessage notification = NotificationStyleTest.notification(notifyId, notifyId == 11 ? "Timed A" : "Timed B", "Body")
                    .setShowTimeType(1).setPriority("high")
                    .setShowStartTime(now + (notifyId == 11 ? 180_000 : 300_000)).setShowEndTime(now + 3_600_000).build();
            delivery.server.deliver((short) 1, (short) 3, CryptoUtils.aesEncryptBytes(PushProto.IPushMessageList.newBuilder()
                    .addPushMessage(PushProto.IPushMessage.newBuilder().setPushMessage(PushProto.PushMessage.newBuilder()
                            .setMessageId("timed-" + notifyId).setTaskId("task-" + notifyId).setMessageType("1")
                            .setMessageContent(notification.toByteString()))).build().toByteArray(), key));
            assertNotNull(delivery.next(MqttMessageType.PUBACK));
        }
        List<Intent> set = List.of();
        for (int i = 0; i < 1200 && (set = alarms(4104, PushDeliveryTest.TARGET)).size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, set.size());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        Set<String> titles = new HashSet<>();
        for (Intent timed : set) {
            Class<?> service = Class.forName(app.getPackageManager().resolveService(timed, 0).serviceInfo.name);
            Robolectric.buildService((Class<? extends Service>) service, timed).create().startCommand(0, 1);
            titles.add(timed.getIntExtra("messageID", 0) == 11 ? "Timed A" : "Timed B");
            assertEquals(titles.size(), PushRevokeTest.awaitCount(nm, titles.size()));
            assertEquals(titles, shadowOf(nm).getAllNotifications().stream()
                    .map(shown -> String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE))).collect(Collectors.toSet()));
        }
    }
}
