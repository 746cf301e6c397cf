/*
 * Drives the track data ContentProvider found at BASE through the ContentResolver. Update calls
 * use the path module/method and carry beans as JSON strings under keys "0" to "n-1", plus size
 * and callbackID. Query paths return cursors read by column index. A ContentObserver on the module
 * URI records each change as method=count. The tests cover insert and remove, try-count updates,
 * overdue clearing, accounts, an unknown path and starting an upload to a StatServerStub.
 */
package com.heytap.nearx.track.internal.storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.heytap.env.TestEnv;
import com.heytap.nearx.track.internal.storage.data.TrackMetaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import statserver.StatServerStub;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private static final String BASE = "content://com.heytap.mcs.nearx.track/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final List<String> callbacks = new ArrayList<>();

    private static String bean(long id, String eventId, long eventTime, long uploadTryCount) {
        // Builds one bean as JSON, naming TrackMetaBean under className along with its fields.
        // Inserts pass _id 0, and the stored rows come back with ids 1 and 2.
        return "{\"className\":\"" + TrackMetaBean.class.getName() + "\",\"_id\":" + id + ",\"eventType\":\"biz\",\"eventId\":\""
                + eventId + "\",\"eventTime\":" + eventTime + ",\"uploadTryCount\":" + uploadTryCount + "}";
    }

    /**
     * Puts callbackID, the bean count as a string and each bean under its index. The URI has the
     * form BASE + module + "/" + method, for example BASE + "7/insertTrackMetaBeanList".
     */
    private void update(long module, String method, ContentValues values, String... beans) {
        values.put("callbackID", "cb");
        values.put("size", String.valueOf(beans.length));
        for (int i = 0; i < beans.length; i++) {
            values.put(String.valueOf(i), beans[i]);
        }
        resolver.update(Uri.parse(BASE + module + "/" + method), values, null, null);
    }

    /** The stored beans of a module as "_id:eventId:uploadTryCount". */
    private List<String> query(long module) {
        List<String> rows = new ArrayList<>();
        // The path holds the module, the numbers 0 and 10, and the bean class name. Columns 0, 2
        // and 8 are read as _id, eventId and uploadTryCount.
        try (Cursor c = resolver.query(Uri.parse(BASE + "queryTrackMetaBeanList/" + module + "/0/10/" + TrackMetaBean.class.getName()),
                null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getLong(0) + ":" + c.getString(2) + ":" + c.getLong(8));
            }
        }
        return rows;
    }

    private void observe(long module) {
        resolver.registerContentObserver(Uri.parse(BASE + module), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Path segment 1 is the method and the last segment is the count, so a two-bean
                // insert on module 7 is recorded as "insertTrackMetaBeanList=2".
                callbacks.add(uri.getPathSegments().get(1) + "=" + uri.getLastPathSegment());
            }
        });
    }

    /** Another process stores a module's beans, reads them back by class and removes one by its id, told each count. */
    @Test
    public void beansAreStoredReadAndRemoved() {
        observe(7);
        // The two beans get ids 1 and 2 in the order they were given.
        update(7, "insertTrackMetaBeanList", new ContentValues(), bean(0, "open", 1000, 0), bean(0, "click", 2000, 0));
        assertEquals(List.of("1:open:0", "2:click:0"), query(7));

        // Removal is matched by _id 1, so only "open" goes.
        update(7, "removeTrackMetaBeanList", new ContentValues(), bean(1, "open", 1000, 0));
        assertEquals(List.of("2:click:0"), query(7));
        assertEquals(List.of("insertTrackMetaBeanList=2", "removeTrackMetaBeanList=1"), callbacks);
    }

    /** A try count update keeps the bean; overdue beans go; an account is stored and taken out; unknown paths answer nothing. */
    @Test
    public void beansAndAccountsFollowTheirRules() {
        update(8, "insertTrackMetaBeanList", new ContentValues(), bean(0, "old", 1000, 0), bean(0, "new", 5000, 0));
        // The update matches _id 2 and sets its try count to 3 while keeping the bean.
        update(8, "updateUploadtryCount", new ContentValues(), bean(2, "new", 5000, 3));
        assertEquals(List.of("1:old:0", "2:new:3"), query(8));

        ContentValues overdue = new ContentValues();
        overdue.put("overdueTime", 2000L);
        overdue.put("ntpTime", 4000L);
        // With overdueTime 2000 and ntpTime 4000, the bean timed 1000 is removed and the one timed
        // 5000 stays.
        update(8, "clearOverdueData", overdue);
        assertEquals(List.of("2:new:3"), query(8));

        ContentValues account = new ContentValues();
        account.put("_id", 5L);
        account.put("postCount", 6L);
        account.put("failRequestCount", 4L);
        account.put("failRequestReason", "timeout");
        resolver.update(Uri.parse(BASE + "8/insertOrUpdateAccount"), account, null, null);
        // Reads back the stored account: column 0 is _id 5, column 5 failRequestCount 4, column 6
        // the reason.
        try (Cursor c = resolver.query(Uri.parse(BASE + "takeoutAccountToUpload/8/0/10"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(5L, c.getLong(0));
            assertEquals(4L, c.getLong(5));
            assertEquals("timeout", c.getString(6));
        }
        // An unrecognised query path yields a null cursor.
        assertNull(resolver.query(Uri.parse(BASE + "queryAll/8/0/10"), null, null, null, null));
    }

    /** A start of upload posts the stored beans only when they are real-time or fill the module. */
    @Test
    public void startUploadPostsRealtimeBeans() throws Exception {
        try (StatServerStub server = new StatServerStub()) {
            System.setProperty(TestEnv.STATISTICS_URL, server.url());
            try {
                update(9, "insertTrackMetaBeanList", new ContentValues(), bean(0, "open", 1000, 0));
                ContentValues start = new ContentValues();
                start.put("isContainRealtime", false);
                start.put("TrackNum", 1);
                // isContainRealtime false with TrackNum 1 posts nothing, so the stub has no
                // events.
                update(9, "startUpload", start);
                assertEquals(0, server.events.size());

                start.put("isContainRealtime", true);
                // With isContainRealtime true the stored bean is posted, and the module is empty
                // afterwards.
                update(9, "startUpload", start);
                assertEquals("open", server.events.get(0).getString("eventId"));
                assertEquals(List.of(), query(9));
            } finally {
                System.clearProperty(TestEnv.STATISTICS_URL);
            }
        }
    }
}
