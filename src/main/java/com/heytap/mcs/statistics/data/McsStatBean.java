/*
 * Carries one statistics event record and converts it to and from rows of a local store.
 * bean2CursorValue turns a bean into ContentValues keyed by column names, and switchCursor2Bean
 * rebuilds a bean from the current Cursor row using the same names plus "_id". The IMEI is
 * filtered in setImei, getImei and the full constructor, which store or return an empty string
 * when McsRegionUtil or McsStatConfig conditions hold. The constructor applies fewer of those
 * conditions than the two accessors do. Log data is persisted only as the string mLogMapData;
 * mLogMap exists only in memory.
 */
package com.heytap.mcs.statistics.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.heytap.mcs.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;

import java.util.Map;

@Deprecated
public class McsStatBean implements StatisticBean {
    /**
     * Row id read from the "_id" column when a bean is rebuilt from a cursor. bean2CursorValue
     * does not write it, and a bean built with the no-arg constructor keeps 0 until setDbId is
     * called.
     */
    private int mDbId;
    private int mInactiveConnect;
    /**
     * Neither conversion method reads or writes this map, so it is null after switchCursor2Bean.
     */
    private Map<String, String> mLogMap = null;
    /**
     * String fields start empty, so a bean filled only through setters yields empty strings, not
     * nulls, for any column left unset.
     */
    private String mAppPackageName = "";
    private String mAppId = "";
    private String mMessageId = "";
    private String mMessageType = "";
    private String mTaskId = "";
    private String mComponentId = "";
    private String mEventName = "";
    /**
     * Defaults to the instance's creation time in epoch milliseconds; the full constructor and
     * setEventTime overwrite it.
     */
    private long mEventTime = System.currentTimeMillis();
    private String mTimezone = "";
    private String mRegionCode = "";
    private String mImei = "";
    private String mDeviceId = "";
    private String mLogMapData = "";
    private String mLogTag = "";
    /**
     * Not stored by bean2CursorValue. switchCursor2Bean always passes true, while the no-arg
     * constructor leaves it false.
     */
    private boolean mUploadNow = false;

    public McsStatBean() {
    }

    /**
     * Maps each persisted field to its column name; these names must match the ones read back in
     * switchCursor2Bean. The upload flag, the row id and mLogMap are not included.
     */
    public static ContentValues bean2CursorValue(Context context, McsStatBean mcsStatBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("app_package_name", mcsStatBean.getAppPackageName());
        contentValues.put("app_id", mcsStatBean.getAppId());
        contentValues.put("message_id", mcsStatBean.getMessageId());
        contentValues.put("message_type", mcsStatBean.getMessageType());
        contentValues.put("task_id", mcsStatBean.getTaskId());
        contentValues.put("component_id", mcsStatBean.getComponentId());
        contentValues.put("event_name", mcsStatBean.getEventName());
        contentValues.put("event_time", Long.valueOf(mcsStatBean.getEventTime()));
        contentValues.put("time_zone", mcsStatBean.getTimezone());
        contentValues.put("region_code", mcsStatBean.getRegionCode());
        // Goes through getImei(context), so a stored IMEI is written as an empty string whenever
        // the region or ban check applies at conversion time.
        contentValues.put("imei", mcsStatBean.getImei(context));
        contentValues.put("deviceId", mcsStatBean.getDeviceId());
        contentValues.put("log_map", mcsStatBean.getLogMapData());
        contentValues.put("log_tag", mcsStatBean.getLogTag());
        contentValues.put("inactive_connect", Integer.valueOf(mcsStatBean.getInactiveConnect()));
        return contentValues;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor first. A
     * null cursor yields null rather than a bean. Every value passes through the full constructor,
     * so the constructor's IMEI check runs again on load.
     */
    public static McsStatBean switchCursor2Bean(Context context, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String appPackageName = cursor.getString(cursor.getColumnIndex("app_package_name"));
        String appId = cursor.getString(cursor.getColumnIndex("app_id"));
        String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        String messageType = cursor.getString(cursor.getColumnIndex("message_type"));
        String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
        String componentId = cursor.getString(cursor.getColumnIndex("component_id"));
        String eventName = cursor.getString(cursor.getColumnIndex("event_name"));
        long eventTime = cursor.getLong(cursor.getColumnIndex("event_time"));
        String timezone = cursor.getString(cursor.getColumnIndex("time_zone"));
        String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
        String imei = cursor.getString(cursor.getColumnIndex("imei"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String logMapData = cursor.getString(cursor.getColumnIndex("log_map"));
        String logTag = cursor.getString(cursor.getColumnIndex("log_tag"));
        int dbId = cursor.getInt(cursor.getColumnIndex("_id"));
        // Rebuilt beans are marked for immediate upload (uploadNow true) and carry the row's "_id"
        // and inactive_connect values.
        return new McsStatBean(context, appPackageName, appId, messageId, messageType, taskId, componentId, eventName, eventTime, timezone, regionCode, imei, deviceId, logMapData, logTag, true, dbId, cursor.getInt(cursor.getColumnIndex("inactive_connect")));
    }

    public String getAppId() {
        return this.mAppId;
    }

    public String getAppPackageName() {
        return this.mAppPackageName;
    }

    public String getComponentId() {
        return this.mComponentId;
    }

    public int getDbId() {
        return this.mDbId;
    }

    @Override // com.heytap.mcs.statistics.data.StatisticBean
    public int getDataType() {
        // Returns the constant 2 for every instance.
        return 2;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public String getEventName() {
        return this.mEventName;
    }

    public long getEventTime() {
        return this.mEventTime;
    }

    /**
     * Returns an empty string instead of the stored IMEI when isEuropeanUnion() or
     * isUnitedStates() is true, or when isPropertyEnabled(context) and banImei() are both true.
     * The checks run on every call, so the result can change without the field changing.
     */
    public String getImei(Context context) {
        return (McsRegionUtil.isEuropeanUnion() || McsRegionUtil.isUnitedStates() || (McsRegionUtil.isPropertyEnabled(context) && McsStatConfig.banImei())) ? "" : this.mImei;
    }

    public int getInactiveConnect() {
        return this.mInactiveConnect;
    }

    public Map<String, String> getLogMap() {
        return this.mLogMap;
    }

    public String getLogMapData() {
        return this.mLogMapData;
    }

    public String getLogTag() {
        return this.mLogTag;
    }

    public String getMessageId() {
        return this.mMessageId;
    }

    public String getMessageType() {
        return this.mMessageType;
    }

    public String getRegionCode() {
        return this.mRegionCode;
    }

    public String getTaskId() {
        return this.mTaskId;
    }

    public String getTimezone() {
        return this.mTimezone;
    }

    public boolean isUploadNow() {
        return this.mUploadNow;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void setAppPackageName(String appPackageName) {
        this.mAppPackageName = appPackageName;
    }

    public void setComponentId(String componentId) {
        this.mComponentId = componentId;
    }

    public void setDbId(int dbId) {
        this.mDbId = dbId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setEventName(String eventName) {
        this.mEventName = eventName;
    }

    public void setEventTime(long eventTime) {
        this.mEventTime = eventTime;
    }

    /**
     * Applies the same three-way check as getImei before storing, so a blocked IMEI is kept as an
     * empty string rather than the given value.
     */
    public void setImei(Context context, String imei) {
        if (McsRegionUtil.isEuropeanUnion() || McsRegionUtil.isUnitedStates() || (McsRegionUtil.isPropertyEnabled(context) && McsStatConfig.banImei())) {
            this.mImei = "";
        } else {
            this.mImei = imei;
        }
    }

    public void setInactiveConnect(int inactiveConnect) {
        this.mInactiveConnect = inactiveConnect;
    }

    public void setLogMap(Map<String, String> logMap) {
        this.mLogMap = logMap;
    }

    public void setLogMapData(String logMapData) {
        this.mLogMapData = logMapData;
    }

    public void setLogTag(String logTag) {
        this.mLogTag = logTag;
    }

    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.mMessageType = messageType;
    }

    public void setRegionCode(String regionCode) {
        this.mRegionCode = regionCode;
    }

    public void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    public void setTimezone(String timezone) {
        this.mTimezone = timezone;
    }

    public void setUploadNow(boolean uploadNow) {
        this.mUploadNow = uploadNow;
    }

    /**
     * Omits mDbId, mInactiveConnect, mUploadNow and mLogMap; the leading "{, " is part of the
     * literal.
     */
    public String toString() {
        return "McsStatBean{, mAppPackageName='" + this.mAppPackageName + "', mAppId='" + this.mAppId + "', mMessageId='" + this.mMessageId + "', mMessageType='" + this.mMessageType + "', mTaskId='" + this.mTaskId + "', mComponentId='" + this.mComponentId + "', mEventName='" + this.mEventName + "', mEventTime=" + this.mEventTime + ", mTimezone='" + this.mTimezone + "', mRegionCode='" + this.mRegionCode + "', mImei='" + this.mImei + "', mDeviceId='" + this.mDeviceId + "', mLogMapData='" + this.mLogMapData + "', mLogTag='" + this.mLogTag + "'}";
    }

    /**
     * String arguments are stored as given, so a null here replaces the empty-string default.
     */
    public McsStatBean(Context context, String appPackageName, String appId, String messageId, String messageType, String taskId, String componentId, String eventName, long eventTime, String timezone, String regionCode, String imei, String deviceId, String logMapData, String logTag, boolean uploadNow, int dbId, int inactiveConnect) {
        this.mAppPackageName = appPackageName;
        this.mAppId = appId;
        this.mMessageId = messageId;
        this.mMessageType = messageType;
        this.mTaskId = taskId;
        this.mComponentId = componentId;
        this.mEventName = eventName;
        this.mEventTime = eventTime;
        this.mTimezone = timezone;
        this.mRegionCode = regionCode;
        // Only the property and banImei check runs here. The region checks take effect later, when
        // the value is read through getImei or replaced through setImei.
        this.mImei = (McsRegionUtil.isPropertyEnabled(context) && McsStatConfig.banImei()) ? "" : imei;
        this.mDeviceId = deviceId;
        this.mLogMapData = logMapData;
        this.mLogTag = logTag;
        this.mUploadNow = uploadNow;
        this.mDbId = dbId;
        this.mInactiveConnect = inactiveConnect;
    }
}
