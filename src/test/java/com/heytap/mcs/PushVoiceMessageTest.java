package com.heytap.mcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.heytap.push.proto.PushProto;
import com.heytap.speechassist.playspeaksdk.SpeechAssistAidlConversationTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushDeliveryTest.ShadowPendingIntentAsUser.class, instrumentedPackages = "pushserver")
public class PushVoiceMessageTest {
    private static final String ASSISTANT = "com.heytap.speechassist";

    private final PushRevokeTest revoke = new PushRevokeTest();

    @After
    public void tearDown() {
        revoke.tearDown();
    }

    private void publishVoice(SecretKeySpec key, String id, int notifyId, String text) throws Exception {
        revoke.publish(key, id, "4", PushProto.DataMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                .setAppPackageName(PushDeliveryTest.TARGET).setContent("paid").setPriority("high").setNotifyId(notifyId)
                .setMessageType(12).setNotificationCondition("{\"" + ASSISTANT + "\":100}")
                .setVoice(PushProto.VoiceMessage.newBuilder().setPayMoney("5").setTemplateType(1).setSpeakContent(text))
                .setNotification(PushProto.NotificationMessage.newBuilder().setAppId(PushDeliveryTest.TARGET)
                        .setAppPackageName(PushDeliveryTest.TARGET).setTitle("Payment").setContent(text))
                .build().toByteString());
    }

    /**
     * A voice message goes to the app as its data message while the speech assistant that its
     * condition names is missing; with the assistant installed, its text-to-speech service speaks
     * the message's text and the message's notification is posted, and so for a second voice
     * message of the app (its own message id, task id and notify id); a timed app message pushed
     * after them, its message id below their notify ids, still reaches the app.
     */
    @Test
    public void voiceMessageIsSpokenAndItsNotificationPosted() throws Exception {
        SecretKeySpec key = revoke.delivery.startConnected(PushDeliveryTest.TARGET);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The heartbeat alarm starts the push service, which readies the voice engine.
        Intent beat = PushDeliveryTest.heartbeatAlarm();
        Class<?> pushService = Class.forName(app.getPackageManager().resolveService(beat, 0).serviceInfo.name);
        Robolectric.buildService((Class<? extends Service>) pushService, beat).create().startCommand(0, 1);

        publishVoice(key, "voice-1", 21, "Received 5 yuan");
        assertEquals(21, PushRevokeTest.awaitHandedNotifyId());

        PackageInfo assistant = new PackageInfo();
        assistant.packageName = ASSISTANT;
        assistant.versionCode = 100;
        assistant.applicationInfo = new ApplicationInfo();
        assistant.applicationInfo.packageName = ASSISTANT;
        assistant.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(assistant);
        // The speech assistant's text-to-speech service, the host's part.
        SpeechAssistAidlConversationTest.Assistant tts = new SpeechAssistAidlConversationTest.Assistant();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.heytap.speechassist.action.PAY_SPEAK").setPackage(ASSISTANT),
                new ComponentName(ASSISTANT, ASSISTANT + ".PaySpeakService"), tts);

        publishVoice(key, "voice-2", 402, "Received 5 yuan");
        publishVoice(key, "voice-3", 403, "Received 7 yuan");
        for (int i = 0; i < 1200 && (tts.texts.size() < 2 || shadowOf(nm).getAllNotifications().size() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Set<String> spoken = new HashSet<>();
        for (String text : tts.texts) {
            spoken.add(new JSONObject(text).getString("speakContent"));
        }
        assertEquals(Set.of("Received 5 yuan", "Received 7 yuan"), spoken);
        Set<String> posted = new HashSet<>();
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            assertEquals("Payment", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
            posted.add(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertEquals(Set.of("Received 5 yuan", "Received 7 yuan"), posted);

        long now = System.currentTimeMillis();
        TimedAppMessageTest.publish(revoke.delivery, key, 81, now + 3600000L, now + 86400000L);
        assertEquals(List.of("content 81"), TimedAppMessageTest.handedWhenAlarmFires(81));
    }
}
