/*
 * Checks that a binder obtained from the message-handling service removes a timed-revoke row when
 * told a notification is overdue. The test inserts a row into notification_overdue and binds with
 * device and client ids in the intent. It then calls onNotificationOverdue through the AIDL
 * interface and expects the count for that global id to drop from 1 to 0 at once, with no polling.
 */
package com.heytap.mcs.biz.message;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db3.DbUtils;

@RunWith(RobolectricTestRunner.class)
public class MessageDealServiceTest {

    /** The main process binds, then reports an overdue notification: the message process drops its timed-revoke row. */
    @Test
    public void bindTakesIdsAndOverdueReportDropsRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("appPackage", "com.example.app");
        row.put("globalID", "g-overdue-deal");
        DbUtils.insertOrReplaceDataToDb("notification_overdue", row);
        assertEquals(1, DbUtils.getTableCount(context, "notification_overdue", "globalID=?", new String[]{"g-overdue-deal"}));

        // The same intent both builds the service and is passed to onBind, so the ids reach create
        // as well as onBind.
        Intent bind = new Intent(context, MessageDealService.class).putExtra("device_id", "dev-1").putExtra("client_id", "cli-1");
        IMessageProcessService binder = IMessageProcessService.Stub.asInterface(
                Robolectric.buildService(MessageDealService.class, bind).create().get().onBind(bind));
        binder.onNotificationOverdue("g-overdue-deal");

        assertEquals(0, DbUtils.getTableCount(context, "notification_overdue", "globalID=?", new String[]{"g-overdue-deal"}));
    }
}
