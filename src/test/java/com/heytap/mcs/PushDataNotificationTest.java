package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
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

import java.util.HashSet;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class PushDataNotificationTest {
    private final PushRevokeTest revoke = new PushRevokeTest();

    @After
    public void tearDown() {
        revoke.tearDown();
    }

    /**
     * Data messages whose type makes them notifications (the versions that their condition asks
     * for installed) are posted each under its own notify id, so the second does not replace the first.
     */
    @Test
    public void dataMessagesPostNotificationsUnderTheirNotifyIds() throws Exception {
        SecretKeySpec key = revoke.delivery.startConnected(PushDeliveryTest.TARGET);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PushDeliveryTest.TARGET).versionCode = 3;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String condition = "{\"mcs_version\":{\"" + app.getPackageName() + "\":{\"app_version_code\":1}},"
                + "\"app_version\":{\"" + PushDeliveryTest.TARGET + "\":{\"app_version_code\":2}}}";
        for (int notifyId = 22; notifyId <= 23; notifyId++) {
            revoke.publish(key, "data-" + notifyId, "4", PushProto.DataMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                    .setAppPackageName(PushDeliveryTest.TARGET).setContent("data").setNotifyId(notifyId).setMessageType(1)
                    .setNotificationCondition(condition).setNotification(PushProto.NotificationMessage.newBuilder()
                            .setAppId(PushDeliveryTest.TARGET).setAppPackageName(PushDeliveryTest.TARGET)
                            .setTitle("Title " + notifyId).setContent("Body")).build().toByteString());
        }
        assertEquals(2, PushRevokeTest.awaitCount(nm, 2));
        Set<String> titles = new HashSet<>();
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            titles.add(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertEquals(Set.of("Title 22", "Title 23"), titles);
    }
}
