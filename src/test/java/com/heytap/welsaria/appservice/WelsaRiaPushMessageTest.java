package com.heytap.welsaria.appservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.heytap.codec.omtt.MqttPubAckVariableHeader2;
import com.heytap.mcs.PushDeliveryTest;
import com.heytap.onepush.proto.OnePushProto;
import com.heytap.push.codec.mqtt.MqttMessage;
import com.heytap.push.codec.mqtt.MqttMessageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A class of its own, so that the program starts afresh in its own sandbox; the connection is set
 * up as in WelsaRiaInnerServiceTest, and the host's per-user pending intents stand in as in
 * PushDeliveryTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class)
public class WelsaRiaPushMessageTest {
    private final WelsaRiaInnerServiceTest connection = new WelsaRiaInnerServiceTest();

    @After
    public void tearDown() {
        connection.tearDown();
    }

    /**
     * A notification that the push server publishes down the WelsaRia connection for an installed
     * app is acknowledged, the ack echoing the packet's header, and posted as that app's
     * notification, in the big-text style that it asks for.
     */
    @Test
    public void pushedNotificationIsPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushDeliveryTest.installTarget(PushDeliveryTest.TARGET);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        connection.connect();

        // A single message (type 2) on the push business (1).
        OnePushProto.WelsaRiaMessage message = OnePushProto.WelsaRiaMessage.newBuilder().setMsgId("msg-1")
                .setMessageType(OnePushProto.MessageType.NOTIFICATION).setSeqId(5)
                .setAppId(PushDeliveryTest.TARGET).setAppPackageName(PushDeliveryTest.TARGET)
                .setMessageContent(OnePushProto.WelsaRiaNotification.newBuilder().setTitle("Title").setBody("Body")
                        .setNotifyId(7).setStyle(2).build().toByteString()).build();
        connection.server.deliver((byte) 1, (byte) 2, 42L, message.toByteArray());

        MqttMessage ack = connection.next(MqttMessageType.PUBACK);
        assertNotNull(ack);
        MqttPubAckVariableHeader2 header = (MqttPubAckVariableHeader2) ack.variableHeader();
        assertEquals(1, header.businessType);
        assertEquals(2, header.messageType);
        assertEquals(42L, header.packetId);

        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Bundle shown = shadowOf(nm).getAllNotifications().get(0).extras;
        assertEquals("Title", String.valueOf(shown.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Body", String.valueOf(shown.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Notification.BigTextStyle.class.getName(), shown.getString(Notification.EXTRA_TEMPLATE));
    }
}
