package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
public class VoipCallTest {
    final PushRevokeTest push = new PushRevokeTest();

    @After
    public void tearDown() {
        push.tearDown();
    }

    static PushProto.NotificationMessage call(int callAction) {
        return PushProto.NotificationMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setTitle("Alice").setContent("Voice call").setNotifyId(31)
                .setNotificationOption(PushProto.NotificationOption.newBuilder().setIsVoip(true).setVoipMessage(
                        PushProto.VoIPMessage.newBuilder().setCallType(0).setCallAction(callAction).setDuration(30)
                                .setAcceptAction(PushProto.Action.newBuilder().setClickActionType(0)
                                        .setActionPackageName(PushDeliveryTest.TARGET)))).build();
    }

    /**
     * A VoIP call (type "1" with the VoIP option) is posted with its hang-up and answer actions;
     * the caller's cancel for it turns it into the missed-call notification.
     */
    @Test
    public void callIsPostedAndItsCancelPostsTheMissedCall() throws Exception {
        SecretKeySpec key = push.delivery.startConnected(PushDeliveryTest.TARGET);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        push.publish(key, "call-1", "1", call(0).toByteString());
        Notification ringing = NotificationStyleTest.awaitShown(nm, "Voice call");
        assertNotNull(ringing);
        assertEquals(2, ringing.actions.length);
        assertEquals("Hang up", String.valueOf(ringing.actions[0].title));
        assertEquals("Answer", String.valueOf(ringing.actions[1].title));

        push.publish(key, "cancel-1", "1", call(1).toByteString());
        Notification missed = NotificationStyleTest.awaitShown(nm, "Tap to see who made the voice call");
        assertNotNull(missed);
        assertEquals("Missed voice call", String.valueOf(missed.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertFalse(shadowOf(nm).getAllNotifications().contains(ringing));
    }
}
