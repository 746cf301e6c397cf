/*
 * Holds one row of the resend table as a plain mutable object. fromCursor fills it from the row a
 * database cursor currently points at. C2SResendDao builds these while walking a query result. The
 * resend manager reads the id, URL and event type to replay a request and later delete its row.
 */
package app.c2s;

import android.database.Cursor;

import app.c2s.C2SResendDao.C2SResendColumns;

public class C2SRequestResendEntity {

    /**
     * Row _ID from the resend table; C2SRequestResendManager passes it to C2SResendDao.deleteById
     * after a successful resend.
     */
    public int id;

    public String messageId;


    public String url;

    /**
     * Read from the cursor as a string, although saveEntity writes it as a millisecond long.
     */
    public String cachedTime;

    /**
     * value from C2SResendDao EVENT_TYPE_NONE/EVENT_TYPE_BROADCAST/EVENT_TYPE_CLICK
     */
    public int eventType;

    public C2SRequestResendEntity() {
    }


    /**
     * Reads only the row the cursor currently points at and does not move the cursor. Returns null
     * for a null or empty cursor, or when the message id, URL, cached time or event type column is
     * missing, so the caller gets null instead of an entity.
     */
    public static C2SRequestResendEntity fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        int idIndex = cursor.getColumnIndex(C2SResendColumns._ID);
        int messageIdIndex = cursor.getColumnIndex(C2SResendColumns.COLUMN_MESSAGE_ID);
        int urlIndex = cursor.getColumnIndex(C2SResendColumns.COLUMN_URL);
        int cachedTimeIndex = cursor.getColumnIndex(C2SResendColumns.COLUMN_CACHED_TIME);
        int eventTypeIndex = cursor.getColumnIndex(C2SResendColumns.COLUMN_EVENT_TYPE);

        if (messageIdIndex == -1
                || urlIndex == -1
                || cachedTimeIndex == -1 || eventTypeIndex == -1) {
            return null;
        }
        C2SRequestResendEntity entity = new C2SRequestResendEntity();
        entity.setId(cursor.getInt(idIndex));
        entity.setMessageId(cursor.getString(messageIdIndex));
        entity.setUrl(cursor.getString(urlIndex));
        entity.setCachedTime(cursor.getString(cachedTimeIndex));
        entity.setEventType(cursor.getInt(eventTypeIndex));
        return entity;
    }

    public String getCachedTime() {
        return cachedTime;
    }

    public int getEventType() {
        return eventType;
    }

    public int getId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getUrl() {
        return url;
    }

    public void setCachedTime(String cachedTime) {
        this.cachedTime = cachedTime;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
