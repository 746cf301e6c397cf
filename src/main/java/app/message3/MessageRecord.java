/*
 * Mutable record of a message's type, time, status, priority and task payload. fromCursor can
 * build it from a database row, and the setters can fill it directly. The column names used to
 * read the row are the KEY_ constants.
 */
package app.message3;

import android.database.Cursor;

import sdk.task.Task;

@Deprecated
public class MessageRecord {
    public static final String KEY_TYPE = "type";
    public static final String KEY_TIME = "time";
    public static final String KEY_STATUS = "status";

    /**
     * Values stored in the type field.
     */
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_COMMAND = 3;

    /**
     * Values stored in the status field. STATUS_NONE and STATUS_PENDING form a separate group
     * starting at 0; their relation to 5–8 is not defined here.
     */
    public static final int STATUS_SENT = 5;
    public static final int STATUS_DELIVERED = 6;
    public static final int STATUS_READ = 7;
    public static final int STATUS_FAILED = 8;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_PENDING = 1;

    public int status = STATUS_NONE;
    public int priority = 0;

    public long time;
    public int type;
    public Task payload;

    /**
     * Returns null for a null or closed cursor; otherwise it reads only the current row, so the
     * cursor must already be on a row that has the type, time and status columns. Priority and
     * payload are not read, so they stay at 0 and null.
     */
    public static MessageRecord fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        MessageRecord data = new MessageRecord();
        int typeIndex = cursor.getColumnIndex(KEY_TYPE);
        data.type = cursor.getInt(typeIndex);

        int timeIndex = cursor.getColumnIndex(KEY_TIME);
        data.time = cursor.getLong(timeIndex);

        int statusIndex = cursor.getColumnIndex(KEY_STATUS);
        data.status = cursor.getInt(statusIndex);

        return data;
    }

    public int getPriority() {
        return priority;
    }

    public Task getPayload() {
        return payload;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPayload(Task payload) {
        this.payload = payload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
