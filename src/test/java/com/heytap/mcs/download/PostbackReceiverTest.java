package com.heytap.mcs.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DbHelper;
import app.push.dispatch2.MessageStore;
import download.InstantDownloadDbUtil;

@RunWith(RobolectricTestRunner.class)
public class PostbackReceiverTest {

    /** The store's download-started postback moves the package's posted download message to started (0). */
    @Test
    public void downloadStartedPostbackMarksTheMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("globalID", "g-postback");
        values.put("target_type", 1);
        values.put("target_package", MessageStore.encryptPackageName("com.example.app"));
        values.put("post", 1);
        values.put("message_status", 1);
        DbHelper.insertRowInTransaction(context, "spt_notification_message", values);

        new PostbackReceiver().onReceive(context, new Intent("com.oplus.market.download.action")
                .putExtra("type", "2000").putExtra("pkgName", "com.example.app").putExtra("downloadStatus", 0));

        for (int i = 0; i < 1200 && InstantDownloadDbUtil.getMessageByPackageStatus(context, "com.example.app") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(InstantDownloadDbUtil.getMessageByPackageStatus(context, "com.example.app"));
        assertEquals(0, InstantDownloadDbUtil.getPendingMessageByPackage(context, "com.example.app").getMessageStatus());
    }
}
