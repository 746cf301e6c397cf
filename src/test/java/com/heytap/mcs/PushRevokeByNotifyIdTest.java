/*
 * Checks that a server revoke which names only a notify id cancels what is shown under that id,
 * for both a program notification and a data message's app notification. All setup, publishing and
 * waiting goes through the helpers of one PushRevokeTest instance, which itself drives the
 * connection through a PushDeliveryTest. Each publish is followed by a wait on the notification
 * count before the next message is sent, so the steps run in a fixed order.
 */
package com.heytap.mcs;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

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
public class PushRevokeByNotifyIdTest {
    /**
     * Shared helper instance; its tearDown is forwarded so the connection it opened is closed
     * after each test.
     */
    private final PushRevokeTest revoke = new PushRevokeTest();

    @After
    public void tearDown() {
        revoke.tearDown();
    }

    /**
     * A revoke that names no message but the notify id cancels the notification shown under it:
     * the program's own (type 1), and the one a data message's app shows under the id it was
     * handed (type 4).
     */
    @Test
    public void revokeByNotifyIdCancels() throws Exception {
        // Opens the connection for the target package and returns the session key that every later
        // publish must be encrypted with.
        SecretKeySpec key = revoke.delivery.startConnected(PushDeliveryTest.TARGET);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        revoke.publish(key, "msg-1", "1", PushProto.NotificationMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setTitle("Title").setContent("Body").setNotifyId(7).build().toByteString());
        // The type 1 message with notify id 7 must be shown before the revoke is sent, or the
        // revoke would have nothing to cancel.
        assertEquals(1, PushRevokeTest.awaitCount(nm, 1));

        revoke.publish(key, "revoke-1", "6", PushProto.RevokeMessage.newBuilder().setAppPackageName(PushDeliveryTest.TARGET)
                .setMessageType("1").setNotifyId(7).setLevel(2).build().toByteString());
        // The revoke carries no message id, only type "1" and notify id 7, so the cancel can only
        // come from matching on the notify id.
        assertEquals(0, PushRevokeTest.awaitCount(nm, 0));

        revoke.publish(key, "data-1", "4", PushProto.DataMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setContent("hello").setPriority("high").setNotifyId(9).build().toByteString());
        // Stands in for the receiving app by posting a notification under the id it was handed,
        // which need not be 9.
        nm.notify(PushRevokeTest.awaitHandedNotifyId(), new Notification());
        revoke.publish(key, "revoke-2", "6", PushProto.RevokeMessage.newBuilder().setAppPackageName(PushDeliveryTest.TARGET)
                .setMessageType("4").setNotifyId(9).setLevel(2).build().toByteString());
        // The type "4" revoke names notify id 9, yet it removes the notification posted under the
        // handed id.
        assertEquals(0, PushRevokeTest.awaitCount(nm, 0));
    }
}
