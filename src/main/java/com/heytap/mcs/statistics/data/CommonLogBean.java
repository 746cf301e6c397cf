/*
 * Holds one common log record (a type string, a JSON body, an event time and an upload-now flag)
 * and can rebuild one from the current row of a database cursor.
 */
package com.heytap.mcs.statistics.data;

import android.database.Cursor;

import com.heytap.mcs.log.Logger;

import org.json.JSONObject;

@Deprecated
public class CommonLogBean implements StatisticBean {
    private String mType = "";
    private JSONObject mBody = null;
    private long mEventTime = 0L;
    private boolean mUploadNow = false;

    /**
     * Reads the row the cursor already points at, so the caller must position it first; a null
     * cursor yields null.
     */
    public static CommonLogBean switchCursor2Bean(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String type = cursor.getString(cursor.getColumnIndex("common_log_type"));
        String body = cursor.getString(cursor.getColumnIndex("common_log_body"));
        long eventTime = cursor.getLong(cursor.getColumnIndex("common_log_event_time"));
        // Any failure while parsing the body column as JSON, such as malformed text, is logged and
        // yields null rather than a partial bean.
        try {
            return new CommonLogBean(type, new JSONObject(body), eventTime);
        } catch (Exception e) {
            Logger.error("MCS-statistics", e);
            return null;
        }

    }

    @Override
    public int getDataType() {
        return 1;
    }

    public JSONObject getBody() {
        return this.mBody;
    }

    public long getEventTime() {
        return this.mEventTime;
    }

    public String getType() {
        return this.mType;
    }

    public boolean isUploadNow() {
        return this.mUploadNow;
    }

    /**
     * Replaces the body that getBody returns.
     */
    public void setAppLog(JSONObject appLog) {
        this.mBody = appLog;
    }

    public void setEventTime(long eventTime) {
        this.mEventTime = eventTime;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setUploadNow(boolean uploadNow) {
        this.mUploadNow = uploadNow;
    }

    public CommonLogBean() {
    }

    /**
     * Beans built this way, including those from switchCursor2Bean, start with uploadNow false.
     */
    public CommonLogBean(String type, JSONObject body, long eventTime) {
        this(type, body, eventTime, false);
    }

    public CommonLogBean(String type, JSONObject body, long eventTime, boolean uploadNow) {
        this.mType = type;
        this.mBody = body;
        this.mEventTime = eventTime;
        this.mUploadNow = uploadNow;
    }
}
