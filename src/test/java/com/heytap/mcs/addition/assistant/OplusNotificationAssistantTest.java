package com.heytap.mcs.addition.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.Adjustment;
import android.service.notification.StatusBarNotification;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notification.NotificationAssistant;
import app.notification.OngoingNotificationMmkvManager;

@RunWith(RobolectricTestRunner.class)
public class OplusNotificationAssistantTest {

    private static StatusBarNotification sbn(String pkg, int flags) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "channel").build();
        notification.flags |= flags;
        return new StatusBarNotification(pkg, pkg, 1, null, 10000, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    /** The cloud's ongoing ban for an app makes the connected assistant refuse that app's resident notifications only. */
    @Test
    public void bannedAppsResidentNotificationIsRefused() {
        OngoingNotificationMmkvManager.getInstance().setStringData("ongoing_notification_app_manager",
                "[{\"pkg\":\"com.example.resident\",\"type\":2}]");
        OplusNotificationAssistant assistant = Robolectric.buildService(OplusNotificationAssistant.class).create().get();
        assistant.onListenerConnected();
        OplusNotificationAssistant.assistantDelayTime = 60000;

        Adjustment adjustment = assistant.onNotificationEnqueued(sbn("com.example.resident", Notification.FLAG_ONGOING_EVENT));
        assertEquals(NotificationManager.IMPORTANCE_NONE, adjustment.getSignals().getInt(Adjustment.KEY_IMPORTANCE, -1));
        assertEquals("com.example.resident", adjustment.getPackage());
        assertNull(assistant.onNotificationEnqueued(sbn("com.example.resident", 0)));
        assertNull(assistant.onNotificationEnqueued(sbn("com.example.other", Notification.FLAG_ONGOING_EVENT)));
    }

    /** An app with a local daily quota has its posts counted; once the quota is reached its next notification is refused. */
    @Test
    public void localQuotaRefusesPastTheDailyCount() throws Exception {
        NotificationAssistant.getInstance().updateAppsQuota(new JSONArray().put(new JSONObject()
                .put("packageName", "com.example.quota").put("localQuota", 2)), false, null, "", 1);
        OplusNotificationAssistant assistant = Robolectric.buildService(OplusNotificationAssistant.class).create().get();
        assistant.onListenerConnected();
        OplusNotificationAssistant.assistantDelayTime = 60000;

        assistant.onNotificationPosted(sbn("com.example.quota", 0));
        assertNull(assistant.onNotificationEnqueued(sbn("com.example.quota", 0)));
        assistant.onNotificationPosted(sbn("com.example.quota", 0));
        Adjustment adjustment = assistant.onNotificationEnqueued(sbn("com.example.quota", 0));
        assertEquals(NotificationManager.IMPORTANCE_NONE, adjustment.getSignals().getInt(Adjustment.KEY_IMPORTANCE, -1));
    }

    /** Once the cloud turns the default quota off, an app that had the default is no longer refused. */
    @Test
    public void defaultQuotaTurnedOffNoLongerRefuses() throws Exception {
        NotificationAssistant.getInstance().updateAppsQuota(new JSONArray(), true, "{\"localQuota\":1}", "", 1);
        OplusNotificationAssistant assistant = Robolectric.buildService(OplusNotificationAssistant.class).create().get();
        assistant.onListenerConnected();
        OplusNotificationAssistant.assistantDelayTime = 60000;

        assistant.onNotificationPosted(sbn("com.example.defaulted", 0));
        Adjustment adjustment = assistant.onNotificationEnqueued(sbn("com.example.defaulted", 0));
        assertEquals(NotificationManager.IMPORTANCE_NONE, adjustment.getSignals().getInt(Adjustment.KEY_IMPORTANCE, -1));

        NotificationAssistant.getInstance().updateAppsQuota(new JSONArray(), false, null, "", 2);
        assertNull(assistant.onNotificationEnqueued(sbn("com.example.defaulted", 0)));
    }

    /** The connected assistant keeps the list of shown notifications that the top display reads. */
    @Test
    public void connectedAssistantListsPostedNotifications() throws Exception {
        OplusNotificationAssistant assistant = Robolectric.buildService(OplusNotificationAssistant.class).create().get();
        assistant.onListenerConnected();

        assistant.onNotificationPosted(sbn("com.example.listed", 0));
        List<String> listed = NotificationListManager.getInstance().getPackageNamesByCount(100);
        for (int i = 0; i < 100 && !listed.contains("com.example.listed"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            listed = NotificationListManager.getInstance().getPackageNamesByCount(100);
        }
        assertTrue(listed.contains("com.example.listed"));
    }

    /** Where the local day differs from UTC's, a post made now counts toward the app's quota for today. */
    @Test
    public void postCountsOnTheLocalDay() {
        TimeZone previous = TimeZone.getDefault();
        // UTC+14 is a day ahead of UTC from 10:00 UTC, UTC-12 a day behind until 12:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(ZoneOffset.UTC).getHour() >= 10 ? "Etc/GMT-14" : "Etc/GMT+12"));
        try {
            NotificationAssistant.getInstance().recordPost("com.example.zone", System.currentTimeMillis());
            assertEquals(1, NotificationAssistant.getInstance().getQuotaCount("com.example.zone"));
        } finally {
            TimeZone.setDefault(previous);
        }
    }
}
