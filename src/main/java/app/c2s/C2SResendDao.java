/*
 * Keeps C2S request URLs that failed, for later replay, in the c2s_request_resend table through
 * DbUtils, and reads and removes them. saveEntity writes a row with the current time and a numeric
 * event type taken from getEventType. queryEntities returns rows in ascending _id order after a
 * given id, so callers page forward by passing the last id they received. deleteById removes a row
 * after a successful replay, and deleteByCachedTimeRange purges rows whose cached time falls
 * outside a window.
 */
package app.c2s;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.database.DbCommonUtil;
import app.db3.DbUtils;
import app.log.McsLog;

import java.util.LinkedList;
import java.util.List;

public class C2SResendDao {
    public static final String TAG = "a";

    /**
     * Numeric values stored in the eventType column; resendEntities compares against
     * EVENT_TYPE_BROADCAST to decide whether the broadcast quota applies.
     */
    public static final int EVENT_TYPE_BROADCAST = 1;
    public static final int EVENT_TYPE_CLICK = 2;
    public static final int EVENT_TYPE_NONE = 0;


    /**
     * Returns the DbUtils result for deleting the single row whose _id matches.
     */
    public static boolean deleteById(int id) {
        return DbUtils.deleteMessagesByArgs(null, C2SResendColumns.TABLE_NAME,
                C2SResendColumns._ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes rows strictly outside [cacheTimeStart, cacheTimeEnd]; a row stamped exactly on a
     * bound is kept.
     */
    public static boolean deleteByCachedTimeRange(long cacheTimeStart,
                                                  long cacheTimeEnd) {
        return DbUtils.deleteMessagesByArgs(null, C2SResendColumns.TABLE_NAME,
                C2SResendColumns.COLUMN_CACHED_TIME + " < ? OR "
                        + C2SResendColumns.COLUMN_CACHED_TIME + " > ?",
                new String[]{String.valueOf(cacheTimeStart),
                        String.valueOf(cacheTimeEnd)});
    }

    /**
     * null, and any string other than push_broadcast or push_click, maps to EVENT_TYPE_NONE, so
     * such rows skip the broadcast quota on resend.
     */
    public static int getEventType(String eventType) {
        if (eventType == null) {
            return EVENT_TYPE_NONE;
        }
        switch (eventType) {
            case "push_broadcast":
                return EVENT_TYPE_BROADCAST;
            case "push_click":
                return EVENT_TYPE_CLICK;
            default:
                return EVENT_TYPE_NONE;
        }
    }

    public static boolean saveEntity(String url, String messageId, String eventType) {
        // An empty messageId is rejected and nothing is stored.
        if (messageId.isEmpty()) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put(C2SResendColumns.COLUMN_MESSAGE_ID, messageId);
        contentValues.put(C2SResendColumns.COLUMN_URL, url);
        contentValues.put(C2SResendColumns.COLUMN_CACHED_TIME, currentTimeMillis);
        contentValues.put(C2SResendColumns.COLUMN_EVENT_TYPE, getEventType(eventType));
        // Uses insert-or-replace; an insert result of -1 is reported as false.
        return DbUtils.insertOrReplaceDataToDb(
                C2SResendColumns.TABLE_NAME, contentValues) != -1;
    }

    /**
     * the order is by id ascending
     *
     * @param timeStartExclusive time cached start inclusive
     * @param timeEndExclusive   time cached end inclusive
     * @param idExclusive        id exclusive
     * @param limit              the num of rows to return
     * @return linked list of entities,if no data meets the criteria,return empty list
     */
    public static List<C2SRequestResendEntity> queryEntities(long timeStartExclusive,
                                                             long timeEndExclusive,
                                                             int idExclusive,
                                                             String limit) {
        // _id must be strictly greater than idExclusive, while SQL BETWEEN includes both time
        // bounds despite the parameter names. Example: idExclusive 5 and limit "5" return at most
        // five rows, starting from id 6.
        String whereArgs = C2SResendColumns._ID +
                " > ? AND " + C2SResendColumns.COLUMN_CACHED_TIME + " BETWEEN ? AND ?";
        String whereValues[] = new String[]{String.valueOf(idExclusive),
                String.valueOf(timeStartExclusive), String.valueOf(timeEndExclusive)};
        LinkedList<C2SRequestResendEntity> resultList = new LinkedList<>();
        Cursor cursor = DbUtils.queryConditionalTable(null,
                C2SResendColumns.TABLE_NAME, null, whereArgs, whereValues,
                C2SResendColumns._ID + " ASC", limit);
        try {
            // If reading a row throws, the error is logged and the rows read so far are returned;
            // the cursor is closed in every case.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    C2SRequestResendEntity entity = C2SRequestResendEntity
                            .fromCursor(cursor);
                    resultList.add(entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            McsLog.errorTagged(TAG, e.getMessage());
        } finally {
            DbCommonUtil.closeCursor(cursor);
        }
        return resultList;
    }

    /**
     * Implements BaseColumns so that _ID names the table's _id key column.
     */
    public static class C2SResendColumns implements BaseColumns {
        public static final String TABLE_NAME = "c2s_request_resend";

        public static final String COLUMN_MESSAGE_ID = "messageId";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_CACHED_TIME = "cachedTime";
        public static final String COLUMN_EVENT_TYPE = "eventType";

    }
}
