package com.heytap.mcs.biz.message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DbHelper;
import app.push.dispatch2.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class BadgeDeeplinkServiceTest {

    /** The launcher reports that a badge's deep link failed: the badge message is dropped from the store. */
    @Test
    public void launcherLinkFailureDropsBadgeMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("globalID", "g-badge");
        values.put("appID", "com.example.app");
        DbHelper.insertRowInTransaction(context, "spt_notification_message", values);
        assertNotNull(MessageStore.getSptNotificationByGlobalId(context, "g-badge"));

        Robolectric.buildService(BadgeDeeplinkService.class).create().get().onHandleIntent(
                new Intent(BadgeDeeplinkService.ACTION_BADGE_DEEPLINK).putExtra("type", 12324)
                        .putExtra("appPackage", "com.android.launcher").putExtra("msgId", "g-badge").putExtra("status", 2));

        for (int i = 0; i < 1200 && MessageStore.getSptNotificationByGlobalId(context, "g-badge") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(MessageStore.getSptNotificationByGlobalId(context, "g-badge"));
    }
}
