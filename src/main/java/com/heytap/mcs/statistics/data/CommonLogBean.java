/*
 * Deprecated statistics record holding a log type, JSON body, event time and upload-now flag, with
 * a factory that rebuilds it from a database cursor row.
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
     * Reads the type, body and event time columns by name and parses the body as JSON. A null
     * cursor or any exception, such as a body that is not valid JSON, returns null. The upload-now
     * flag is not read from the row and comes back false.
     */
    public static CommonLogBean switchCursor2Bean(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String str = cursor.getString(cursor.getColumnIndex("common_log_type"));
        String str2 = cursor.getString(cursor.getColumnIndex("common_log_body"));
        long j = cursor.getLong(cursor.getColumnIndex("common_log_event_time"));
        try {
            return new CommonLogBean(str, new JSONObject(str2), j);
        } catch (Exception e) {
            Logger.error("MCS-statistics", e);
            return null;
        }

    }

    @Override
    public int getDataType() {
        // Matches EventDataConstants.TYPE_COMMON_LOG.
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
    public void setAppLog(JSONObject jSONObject) {
        this.mBody = jSONObject;
    }

    public void setEventTime(long j) {
        this.mEventTime = j;
    }

    public void setType(String str) {
        this.mType = str;
    }

    public void setUploadNow(boolean z) {
        this.mUploadNow = z;
    }

    public CommonLogBean() {
    }

    public CommonLogBean(String str, JSONObject jSONObject, long j) {
        this(str, jSONObject, j, false);
    }

    public CommonLogBean(String str, JSONObject jSONObject, long j, boolean z) {
        this.mType = str;
        this.mBody = jSONObject;
        this.mEventTime = j;
        this.mUploadNow = z;
    }
}
