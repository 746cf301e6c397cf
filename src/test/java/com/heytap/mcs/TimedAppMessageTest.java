package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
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
import java.util.List;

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

    /** The intents of the alarms set for the app message of a task. */
    private static List<Intent> alarms(long taskId) {
        List<Intent> found = new ArrayList<>();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (fired != null && fired.getIntExtra("type", 0) == 4098 && ("" + taskId).equals(fired.getStringExtra("taskID"))) {
                found.add(fired);
            }
        }
        return found;
    }

    /** The contents handed to the app's service when the one alarm set for the task's app message fires. */
    static List<String> handedWhenAlarmFires(long taskId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> set = alarms(taskId);
        for (int i = 0; i < 1200 && set.isEmpty(); i++) {
            Thread.sleep(50);
            set = alarms(taskId);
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
     * with its alarm, and is handed to the app's service when the alarm fires.
     */
    @Test
    public void timedAppMessageReachesTheAppWhenItsAlarmFires() throws Exception {
        SecretKeySpec key = delivery.startConnected(PushDeliveryTest.TARGET);
        long now = System.currentTimeMillis();
        publish(delivery, key, 1001, now - 7200000L, now - 3600000L);
        publish(delivery, key, 1002, now + 3600000L, now + 86400000L);

        assertEquals(List.of("content 1002"), handedWhenAlarmFires(1002));
        assertEquals(0, alarms(1001).size());
    }
}
