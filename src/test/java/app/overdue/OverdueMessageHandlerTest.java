package app.overdue;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db3.DbUtils;

@RunWith(RobolectricTestRunner.class)
public class OverdueMessageHandlerTest {

    /** An overdue app message whose shown notification is revoked has its overdue row deleted. */
    @Test
    public void revokedAppMessageDropsItsOverdueRow() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSystemService(NotificationManager.class).notify(7, new Notification.Builder(context, "c").build());
        ContentValues row = new ContentValues();
        row.put("taskID", "task-overdue");
        row.put("notifyID", 7);
        row.put("appPackage", context.getPackageName());
        row.put("showOverdueTime", System.currentTimeMillis() - 1000);
        DbUtils.insertOrReplaceDataToDb("notification_overdue", row);

        new OverdueMessageHandler(context).deleteOverTimeMessages(context);

        assertEquals(0, DbUtils.getTableCount(context, "notification_overdue", "taskID=?", new String[]{"task-overdue"}));
    }
}
