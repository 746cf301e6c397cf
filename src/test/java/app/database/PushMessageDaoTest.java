package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.AppMessage;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.push.dispatch2.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class PushMessageDaoTest {

    /** A stored notification comes back with its encrypted columns decrypted into the same fields. */
    @Test
    public void storedNotificationReadsBackDecrypted() {
        Context context = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = context;
        NotificationMessage2 message = new NotificationMessage2();
        message.setGlobalId("g-1");
        message.setTitle("Title");
        message.setContent("Content");
        message.setLogoUrl("https://example.com/logo.png");
        message.setAppId("app-1");
        message.setSortPriority("5");
        assertTrue(PushMessageDao.addSptNotificationMessageFull(context, message));

        ContentValues byGlobalId = new ContentValues();
        byGlobalId.put("globalID = ? ", "g-1");
        List<NotificationMessage2> stored = PushMessageDao.querySptNotificationList(context, byGlobalId, null, null);

        assertEquals(1, stored.size());
        NotificationMessage2 read = stored.get(0);
        assertEquals("Title", read.getTitle());
        assertEquals("Content", read.getContent());
        assertEquals("https://example.com/logo.png", read.getLogoUrl());
        assertEquals("app-1", read.getAppId());
        assertEquals("5", read.getSortPriority());
    }

    /** An app message read back from the store is handed the notify id it was handed when pushed, notifyId + 4096. */
    @Test
    public void storedAppMessageKeepsTheNotifyIdItsAppIsHanded() {
        Context context = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = context;
        AppMessage app = new AppMessage();
        app.packageName = "task-1";
        app.notifyId = 5;
        assertTrue(PushMessageDao.addAppMessage(context, app));

        assertEquals(5 + 4096, MessageStore.getAppMessageByColumn(context, "taskID", "task-1").retryCount);
    }

    /** An app's registration in a database from before version 8 survives the upgrade that re-encrypts its columns. */
    @Test
    public void registrationSurvivesUpgradeFromBeforeVersion8() {
        Context context = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = context;
        SQLiteDatabase old = new DatabaseHelper(context).getDatabase();
        ContentValues register = new ContentValues();
        register.put("appPackage", "com.example.app");
        old.insert("app_register", null, register);
        old.setVersion(7);
        old.close();

        try (Cursor cursor = new DatabaseHelper(context).getDatabase().query("app_register", null,
                "appPackage = ?", new String[]{"com.example.app"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
