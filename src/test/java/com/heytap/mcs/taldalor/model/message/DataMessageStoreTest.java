/*
 * Writes one SptDataMessage and one SmsDataMessage through PushMessageDao and reads each back
 * through MessageStore by its globalID column. It checks that task id, package, app id, content
 * and retryCount come back with the values written.
 */
package com.heytap.mcs.taldalor.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.mcs.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.PushMessageDao;
import app.push.dispatch2.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class DataMessageStoreTest {

    /**
     * Stored data and SMS messages read back with the task id, package and app id they were written
     * with; a data message with the notify id its app is handed (retryCount).
     */
    @Test
    public void storedDataMessagesReadBackAsWritten() {
        Context context = RuntimeEnvironment.getApplication();
        // The context is passed to each call and also stored in BaseApplication.appContext before
        // any store is touched.
        BaseApplication.appContext = context;
        SptDataMessage spt = new SptDataMessage();
        spt.globalId = "g-spt";
        spt.taskId = "task-1";
        spt.packageName = "com.example.app";
        spt.appId = "app-1";
        spt.content = "data";
        spt.retryCount = 9;
        // Each add method returns true when the row was written; the test stops here otherwise.
        assertTrue(PushMessageDao.addSptDataMessage(context, spt));
        SmsDataMessage sms = new SmsDataMessage();
        sms.globalId = "g-sms";
        sms.taskId = "task-2";
        sms.packageName = "com.example.sms";
        sms.appId = "app-2";
        assertTrue(PushMessageDao.addSmsMessage(context, sms));

        // Looks the row up by the column name "globalID", using the value that was set as
        // globalId.
        SptDataMessage readSpt = MessageStore.getSptDataMessageByColumn(context, "globalID", "g-spt");
        assertEquals("task-1", readSpt.getTaskId());
        assertEquals("com.example.app", readSpt.getPackageName());
        assertEquals("app-1", readSpt.getAppId());
        assertEquals("data", readSpt.getContentValue());
        // retryCount is read as a public field rather than through a getter.
        assertEquals(9, readSpt.retryCount);
        SmsDataMessage readSms = MessageStore.getSmsDataMessageByColumn(context, "globalID", "g-sms");
        assertEquals("task-2", readSms.getTaskId());
        assertEquals("com.example.sms", readSms.getPackageName());
        assertEquals("app-2", readSms.getAppId());
    }
}
