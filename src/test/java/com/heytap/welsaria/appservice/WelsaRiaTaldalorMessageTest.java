package com.heytap.welsaria.appservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.heytap.mcs.PushDeliveryTest;
import com.heytap.onepush.proto.OnePushProto;
import com.heytap.push.codec.mqtt.MqttMessageType;
import com.heytap.push.proto.PushProto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tunnelled (Taldalor) messages down the WelsaRia connection; a class of its own, as
 * WelsaRiaPushMessageTest, so that the program starts afresh in its own sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class)
public class WelsaRiaTaldalorMessageTest {
    private final WelsaRiaInnerServiceTest connection = new WelsaRiaInnerServiceTest();

    @After
    public void tearDown() {
        connection.tearDown();
    }

    /** A Taldalor message (type 2) for the installed app, with the given TaldalorMessage as its content. */
    private static byte[] taldalor(String id, long seq, ByteString content) {
        return OnePushProto.WelsaRiaMessage.newBuilder().setMsgId(id)
                .setMessageType(OnePushProto.MessageType.TALDALOR).setSeqId(seq)
                .setAppId(PushDeliveryTest.TARGET).setAppPackageName(PushDeliveryTest.TARGET)
                .setMessageContent(content).build().toByteArray();
    }

    private static ByteString notification(String title, int notifyId) {
        return PushProto.NotificationMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setTitle(title).setContent("Body")
                .setNotifyId(notifyId).build().toByteString();
    }

    /**
     * A Taldalor message is handed on by its type: a push message (3) carrying a notification is
     * posted for its app, an instant push message (4) carrying an instant notification is shown as
     * that asks, and one of a type the code doesn't know is dropped.
     */
    @Test
    public void taldalorMessageIsHandedOnByItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushDeliveryTest.installTarget(PushDeliveryTest.TARGET);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        connection.connect();

        // Type 5 (msgType, field 1, on the wire), which no parser takes, goes first, so that it is
        // handled before the two that are shown.
        ByteString unknown = ByteString.copyFrom(new byte[]{8, 5}).concat(OnePushProto.TaldalorMessage.newBuilder()
                .setMsgContent(PushProto.PushMessage.newBuilder().setMessageId("push-0").setTaskId("task-0")
                        .setMessageType("1").setMessageContent(notification("Unknown", 6)).build().toByteString())
                .build().toByteString());
        connection.server.deliver((byte) 1, (byte) 2, 40L, taldalor("t-0", 4, unknown));
        assertNotNull(connection.next(MqttMessageType.PUBACK));

        ByteString pushed = OnePushProto.TaldalorMessage.newBuilder()
                .setMsgType(OnePushProto.TaldalorMessage.TaldalorType.PUSH_MESSAGE)
                .setMsgContent(PushProto.PushMessage.newBuilder().setMessageId("push-1").setTaskId("task-1")
                        .setMessageType("1").setMessageContent(notification("Pushed", 7)).build().toByteString())
                .build().toByteString();
        connection.server.deliver((byte) 1, (byte) 2, 41L, taldalor("t-1", 5, pushed));
        assertNotNull(connection.next(MqttMessageType.PUBACK));
        ByteString instant = OnePushProto.TaldalorMessage.newBuilder()
                .setMsgType(OnePushProto.TaldalorMessage.TaldalorType.INSTANT_PUSH_MESSAGE)
                .setMsgContent(PushProto.InstantPushMessage.newBuilder().setMessageId("instant-1")
                        .setMessageType("1").setMessageContent(notification("Instant", 8)).build().toByteString())
                .build().toByteString();
        connection.server.deliver((byte) 1, (byte) 2, 42L, taldalor("t-2", 6, instant));
        assertNotNull(connection.next(MqttMessageType.PUBACK));

        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> titles = new ArrayList<>();
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            titles.add(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        titles.sort(null);
        assertEquals(Arrays.asList("Instant", "Pushed"), titles);
    }
}
