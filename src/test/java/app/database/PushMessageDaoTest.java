package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
}
