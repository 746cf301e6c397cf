/*
 * Builds an app data message from one cursor row. getMessageByCursor fills the inherited columns
 * through readBaseColumns, puts sequence into the inherited seq, content into data and description
 * into description. Unlike NotificationMessage it makes no style test, so any row yields a
 * message.
 */
package com.heytap.onepush.message.bean;

import android.database.Cursor;

/**
 * A data message for an app (its content and description).
 */
public class SptMessage extends BaseMessage {
    public String data;
    public String description;

    public static SptMessage getMessageByCursor(Cursor cursor) {
        SptMessage message = new SptMessage();
        message.readBaseColumns(cursor);
        message.seq = longColumn(cursor, "sequence");
        message.data = stringColumn(cursor, "content");
        message.description = stringColumn(cursor, "description");
        return message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only the inherited fields are printed; data and description are left out.
        return "SptMessage{" + super.toString() + '}';
    }
}
