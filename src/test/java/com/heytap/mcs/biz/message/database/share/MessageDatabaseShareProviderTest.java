package com.heytap.mcs.biz.message.database.share;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseShareProviderTest {

    private static final String BASE = "content://com.heytap.mcs.data.share/";

    private static long count(ContentResolver resolver, String table) {
        Bundle args = new Bundle();
        args.putString("selectClause", "appPackage=?");
        args.putStringArray("selectArgs", new String[]{"com.example.share"});
        return resolver.call(Uri.parse(BASE + table), "getTableItemCount", table, args).getLong("callResult");
    }

    /** Revoke rows inserted by another process are counted, queried, and deleted by their message ids. */
    @Test
    public void revokeRowsAreSharedAndDeletedByIdList() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri table = Uri.parse(BASE + "revoke_message");
        for (String id : new String[]{"m1", "m2", "m3"}) {
            ContentValues values = new ContentValues();
            values.put("appPackage", "com.example.share");
            values.put("messageID", id);
            assertEquals(table, resolver.insert(table, values));
        }
        assertEquals(3, count(resolver, "revoke_message"));
        try (Cursor cursor = resolver.query(table, new String[]{"messageID"}, "messageID=?", new String[]{"m2"}, null)) {
            assertEquals(1, cursor.getCount());
        }

        resolver.delete(Uri.parse(BASE + "delete_revoke_message_list"), "messageID", new String[]{"m1", "m3"});
        for (int i = 0; i < 1200 && count(resolver, "revoke_message") != 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, count(resolver, "revoke_message"));
        // A table the provider doesn't share is not counted.
        assertEquals(null, resolver.call(Uri.parse(BASE + "x"), "getTableItemCount", "hash_task_list", new Bundle()));
    }

    /** A query by arguments sorts by the given columns and direction, case-insensitively when asked, and honours the limit. */
    @Test
    public void bundleQuerySortsAndLimits() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri table = Uri.parse(BASE + "revoke_message");
        for (String id : new String[]{"b", "C", "a"}) {
            ContentValues values = new ContentValues();
            values.put("messageID", id);
            values.put("appPackage", "com.example.sort");
            resolver.insert(table, values);
        }
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "appPackage=?");
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{"com.example.sort"});
        args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"messageID"});
        args.putInt(ContentResolver.QUERY_ARG_SORT_COLLATION, java.text.Collator.SECONDARY);
        args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        args.putString(ContentResolver.QUERY_ARG_LIMIT, "2");
        StringBuilder ids = new StringBuilder();
        try (Cursor cursor = resolver.query(table, new String[]{"messageID"}, args, null)) {
            while (cursor.moveToNext()) {
                ids.append(cursor.getString(0));
            }
        }
        assertEquals("Cb", ids.toString());
    }
}
