/*
 * Converts statistics events between three forms: the JSON an SDK sends, ContentValues for
 * inserting into the cache table, and cursor rows read back. Only the ten fields from globalId to
 * data have columns. sendType, command and extra exist only on a parsed message and come back as 0
 * and null after a trip through the table.
 */
package com.heytap.mcs.opush.model.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * One statistics event that an app's SDK reports (a JSON item of the statistic list) or that the
 * service makes itself, such as a failed register. The push_register events wait in the
 * event_cache table, whose columns are the JSON keys, until they are reported.
 */
public class StatisticMessage {
    private String globalId;
    private String eventId;
    private String appPackage;
    private String taskId;
    private int property;
    private int messageType;
    private int channelType;
    private long eventTime;
    private String statisticsExtra;
    private String data;
    private int sendType;
    private String command;
    private String extra;

    public StatisticMessage() {
    }

    /**
     * Used for events the service builds itself, stamped with the current time.
     */
    public StatisticMessage(String appPackage, String eventId) {
        this.appPackage = appPackage;
        this.eventId = eventId;
        this.eventTime = System.currentTimeMillis();
    }

    /**
     * Never null: text that is no JSON gives an empty message.
     */
    public static StatisticMessage parse(String json) {
        StatisticMessage message = new StatisticMessage();
        try {
            // Malformed or null text throws here, before any field is set, so the empty message
            // has null strings and an eventTime of 0.
            JSONObject object = new JSONObject(json);
            // optString without a default gives "" for a missing key, so strings read from valid
            // JSON are never null.
            message.globalId = object.optString("globalID");
            message.eventId = object.optString("eventID");
            message.appPackage = object.optString("appPackage");
            message.taskId = object.optString("taskID");
            message.property = object.optInt("property");
            message.messageType = object.optInt("messageType");
            message.channelType = object.optInt("channelType");
            // An event with no eventTime is dated at the moment it is parsed.
            message.eventTime = object.optLong("eventTime", System.currentTimeMillis());
            message.statisticsExtra = object.optString("statistics_extra");
            message.data = object.optString("data_extra");
            message.sendType = object.optInt("sendType");
            message.command = object.optString("command");
            message.extra = object.optString("extra");
        } catch (Exception e) {
            // an empty message
        }
        return message;
    }

    /**
     * Null strings are written as SQL NULL. The message's sendType, command and extra have no
     * column and are dropped.
     */
    public static ContentValues toContentValues(StatisticMessage message) {
        ContentValues values = new ContentValues();
        values.put("globalID", message.globalId);
        values.put("eventID", message.eventId);
        values.put("appPackage", message.appPackage);
        values.put("taskID", message.taskId);
        values.put("property", message.property);
        values.put("messageType", message.messageType);
        values.put("channelType", message.channelType);
        values.put("eventTime", message.eventTime);
        values.put("statistics_extra", message.statisticsExtra);
        values.put("data_extra", message.data);
        return values;
    }

    /**
     * Every one of the ten columns must be in the cursor, because getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing one. The cursor must already be on a row.
     */
    public static StatisticMessage fromCursor(Context context, Cursor cursor) {
        StatisticMessage message = new StatisticMessage();
        message.globalId = cursor.getString(cursor.getColumnIndexOrThrow("globalID"));
        message.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventID"));
        message.appPackage = cursor.getString(cursor.getColumnIndexOrThrow("appPackage"));
        message.taskId = cursor.getString(cursor.getColumnIndexOrThrow("taskID"));
        message.property = cursor.getInt(cursor.getColumnIndexOrThrow("property"));
        message.messageType = cursor.getInt(cursor.getColumnIndexOrThrow("messageType"));
        message.channelType = cursor.getInt(cursor.getColumnIndexOrThrow("channelType"));
        message.eventTime = cursor.getLong(cursor.getColumnIndexOrThrow("eventTime"));
        message.statisticsExtra = cursor.getString(cursor.getColumnIndexOrThrow("statistics_extra"));
        message.data = cursor.getString(cursor.getColumnIndexOrThrow("data_extra"));
        return message;
    }

    public String getGlobalId() {
        return globalId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public long getEventTime() {
        return eventTime;
    }

    /**
     * Sets the value stored under the data_extra column and key.
     */
    public void setData(String data) {
        this.data = data;
    }

    public int getSendType() {
        return sendType;
    }

    public String getCommand() {
        return command;
    }

    public String getExtra() {
        return extra;
    }
}
