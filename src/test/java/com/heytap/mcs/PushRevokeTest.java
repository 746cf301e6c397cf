package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.protobuf.ByteString;
import com.heytap.onepush.connect.tools.CryptoUtils;
import com.heytap.push.proto.PushProto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class PushRevokeTest {
    final PushDeliveryTest delivery = new PushDeliveryTest();

    @After
    public void tearDown() {
        delivery.tearDown();
    }

    void publish(SecretKeySpec key, String messageId, String type, ByteString content) throws Exception {
        PushProto.IPushMessageList list = PushProto.IPushMessageList.newBuilder().addPushMessage(
                PushProto.IPushMessage.newBuilder().setPushMessage(PushProto.PushMessage.newBuilder()
                        .setMessageId(messageId).setTaskId("task-" + messageId).setMessageType(type).setMessageContent(content))).build();
        delivery.server.deliver((short) 1, (short) 3, CryptoUtils.aesEncryptBytes(list.toByteArray(), key));
    }

    static int awaitCount(NotificationManager nm, int count) throws InterruptedException {
        for (int i = 0; i < 1200 && shadowOf(nm).getAllNotifications().size() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(nm).getAllNotifications().size();
    }

    /** The notify id a data message's app is handed, as the app shows its notification under it. */
    static int awaitHandedNotifyId() throws InterruptedException {
        Intent handed = null;
        for (int i = 0; i < 1200 && handed == null; i++) {
            Thread.sleep(50);
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                handed = PushDeliveryTest.TARGET.equals(started.getPackage()) ? started : handed;
            }
        }
        return Integer.parseInt(handed.getStringExtra("notifyID"));
    }

    /**
     * A notification the server delivered, and the notification a data message's app shows under
     * the notify id it was handed, are cancelled when the server's revoke for each (by its message
     * id, at the level that removes a shown notification) arrives.
     */
    @Test
    public void revokedNotificationIsCancelled() throws Exception {
        SecretKeySpec key = delivery.startConnected(PushDeliveryTest.TARGET);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        publish(key, "msg-1", "1", PushProto.NotificationMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setTitle("Title").setContent("Body").setNotifyId(7).build().toByteString());
        assertEquals(1, awaitCount(nm, 1));

        publish(key, "revoke-1", "6", PushProto.RevokeMessage.newBuilder().setAppPackageName(PushDeliveryTest.TARGET)
                .setMessageType("1").setRevokeMessageId("msg-1").setLevel(2).build().toByteString());
        assertEquals(0, awaitCount(nm, 0));

        publish(key, "data-1", "4", PushProto.DataMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setContent("hello").setPriority("high").setNotifyId(7).build().toByteString());
        nm.notify(awaitHandedNotifyId(), new Notification());
        publish(key, "revoke-2", "6", PushProto.RevokeMessage.newBuilder().setAppPackageName(PushDeliveryTest.TARGET)
                .setMessageType("4").setRevokeMessageId("data-1").setLevel(2).build().toByteString());
        assertEquals(0, awaitCount(nm, 0));
    }
}
