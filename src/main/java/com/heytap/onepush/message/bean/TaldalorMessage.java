/*
 * Builds a Taldalor message from one cursor row: the inherited columns through readBaseColumns,
 * sequence into the inherited seq, the taldalorType column, and the content column read as a blob
 * into data, with getters and setters for each field.
 */
package com.heytap.onepush.message.bean;

import android.database.Cursor;

/**
 * Raw bytes for the Taldalor channel, of a Taldalor type, shown under a default notify id.
 */
public class TaldalorMessage extends BaseMessage {
    public byte[] data;
    public int taldalorType;
    /**
     * getMessageByCursor does not set this, so a message read from a cursor holds 0 until
     * setDefaultNotifyId is called.
     */
    public int defaultNotifyId;

    public static TaldalorMessage getMessageByCursor(Cursor cursor) {
        TaldalorMessage message = new TaldalorMessage();
        message.readBaseColumns(cursor);
        message.seq = longColumn(cursor, "sequence");
        message.taldalorType = intColumn(cursor, "taldalorType");
        // getColumnIndex returns -1 for a missing column, so a missing content column and a SQL
        // NULL both leave data null instead of calling getBlob.
        int index = cursor.getColumnIndex("content");
        message.data = index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
        return message;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getTaldalorType() {
        return taldalorType;
    }

    public void setTaldalorType(int taldalorType) {
        this.taldalorType = taldalorType;
    }

    public int getDefaultNotifyId() {
        return defaultNotifyId;
    }

    public void setDefaultNotifyId(int defaultNotifyId) {
        this.defaultNotifyId = defaultNotifyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TaldalorMessage{" + super.toString() + ", taldalorType=" + taldalorType + '}';
    }
}
