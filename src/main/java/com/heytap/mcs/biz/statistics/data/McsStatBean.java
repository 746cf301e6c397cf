/*
 * Holds one push-statistics event and maps it to and from rows of a statistics table whose column
 * names are the COL_ constants. bean2CursorValue turns a bean into ContentValues for an insert.
 * switchCursor2Bean rebuilds a bean from a cursor's current row, keeping the row id and marking
 * the bean for immediate upload. The IMEI is blanked by region and config rules in several places:
 * the full constructor, setImei and getImei. Because bean2CursorValue reads through getImei, the
 * filter is applied again whenever a bean is written.
 */
package com.heytap.mcs.biz.statistics.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;

import device.DeviceInfo2;

import java.util.Map;

/**
 * 推送打点数据bean,该Bean中字段信息与db字段保持一致
 */
@Deprecated
public class McsStatBean implements StatisticBean {
    /**
     * Column names of the statistics table. bean2CursorValue writes every one except COL_ID, and
     * switchCursor2Bean reads all of them, COL_ID included.
     */
    public static final String COL_ID = "_id";
    public static final String COL_APP_PKG = "app_package_name";
    public static final String COL_APP_ID = "app_id";
    public static final String COL_MESSAGE_ID = "message_id";
    public static final String COL_MESSAGE_TYPE = "message_type";
    public static final String COL_TASK_ID = "task_id";
    public static final String COL_COMPONENT_ID = "component_id";
    public static final String COL_EVENT_NAME = "event_name";
    public static final String COL_EVENT_TIME = "event_time";
    // 设备所在的时区
    public static final String COL_TIMEZONE = "time_zone";
    // 地区码
    public static final String COL_REGION_CODE = "region_code";
    public static final String COL_IMEI = "imei";
    public static final String COL_DEVICE_ID = "deviceId";
    public static final String COL_LOG_MAP = "log_map";
    public static final String COL_LOG_TAG = "log_tag";
    public static final String COL_INACTIVE_CONNECT = "inactive_connect";
    // 打点应用包名
    private String mAppPackageName = "";
    private String mAppId = "";
    // 消息ID
    private String mMessageId = "";
    // 消息类型
    private String mMessageType = "";
    // 任务id
    private String mTaskId = "";
    // 用户id
    private String mUserId = "";
    private String mComponentId = "";
    private String mEventName = "";
    /**
     * Beans built with the no-arg constructor get their creation time here. The full constructor
     * replaces it with the stored or supplied time.
     */
    private long mEventTime = System.currentTimeMillis();
    // 设备所在的时区
    private String mTimezone = "";
    // 地区码
    private String mRegionCode = "";
    // IMEI信息
    private String mImei = "";
    // 设备id
    private String mDeviceId = "";
    /**
     * Kept only in memory. bean2CursorValue stores mLogMapData, the JSON form, and never this map,
     * so a bean rebuilt from a cursor has it null.
     */
    private Map<String, String> mLogMap;
    private String mLogMapData = "";
    private String mLogTag = "";
    /**
     * False by default. Every bean rebuilt by switchCursor2Bean gets true.
     */
    private boolean mUploadNow = false;
    // db中的记录为唯一标示
    private int mDbId;
    /**
     * Persisted as an int in the inactive_connect column; 0 unless set.
     */
    private int mInactiveConnect;

    /**
     * Leaves every string field empty, mLogMap null, and mDbId and mInactiveConnect at zero.
     */
    public McsStatBean() {
    }

    /**
     * Copies arguments as given, with no null checks, except the IMEI. mUserId and mLogMap are not
     * parameters, so they keep their defaults.
     */
    public McsStatBean(Context context, String packageName, String appId,
                       String messageId, String messageType, String taskId, String componentId,
                       String eventName, long eventTime, String timeZone, String regionCode,
                       String imei, String deviceId, String logMapJson, String logTag, boolean uploadNow, int dbId, int connect) {
        this.mAppPackageName = packageName;
        this.mAppId = appId;
        this.mMessageId = messageId;
        this.mMessageType = messageType;
        this.mTaskId = taskId;
        this.mComponentId = componentId;
        this.mEventName = eventName;
        this.mEventTime = eventTime;
        this.mTimezone = timeZone;
        this.mRegionCode = regionCode;
        // This test differs from the one in getImei: it needs both checkRegionFlag(context) and
        // banImei(). An IMEI kept here can therefore still read back as empty through getImei, for
        // example in a US region.
        this.mImei = McsRegionUtil.checkRegionFlag(context) && McsStatConfig.banImei() ? "" : imei;
        this.mDeviceId = deviceId;
        this.mLogMapData = logMapJson;
        this.mLogTag = logTag;
        this.mUploadNow = uploadNow;
        this.mDbId = dbId;
        mInactiveConnect = connect;
    }

    /**
     * Builds insert values from the getters. COL_ID is left out, so mDbId is not written, and
     * mUserId, mUploadNow and mLogMap have no column.
     */
    public static ContentValues bean2CursorValue(Context context, McsStatBean bean) {
        ContentValues values = new ContentValues();
        values.put(COL_APP_PKG, bean.getAppPackageName());
        values.put(COL_APP_ID, bean.getAppId());
        values.put(COL_MESSAGE_ID, bean.getMessageId());
        values.put(COL_MESSAGE_TYPE, bean.getMessageType());
        values.put(COL_TASK_ID, bean.getTaskId());
        values.put(COL_COMPONENT_ID, bean.getComponentId());
        values.put(COL_EVENT_NAME, bean.getEventName());
        values.put(COL_EVENT_TIME, bean.getEventTime());
        values.put(COL_TIMEZONE, bean.getTimezone());
        values.put(COL_REGION_CODE, bean.getRegionCode());
        // Goes through getImei, so the region filter runs again at write time. In an EU region,
        // for instance, the column gets an empty string even when mImei holds a value.
        values.put(COL_IMEI, bean.getImei(context));
        values.put(COL_DEVICE_ID, bean.getDeviceId());
        values.put(COL_LOG_MAP, bean.getLogMapData());
        values.put(COL_LOG_TAG, bean.getLogTag());
        values.put(COL_INACTIVE_CONNECT, bean.getInactiveConnect());
        return values;
    }

    /**
     * 将数据cursor转换成Bean数据
     */
    public static McsStatBean switchCursor2Bean(Context context, Cursor cursor) {
        // A null cursor yields null rather than an empty bean, so callers must check the result.
        if (cursor == null) {
            return null;
        }

        // Reads the cursor's current row. The caller must have moved the cursor onto a row, and
        // the projection must include every COL_ column, _id among them.
        String packageName = cursor.getString(cursor.getColumnIndex(COL_APP_PKG));
        String appId = cursor.getString(cursor.getColumnIndex(COL_APP_ID));
        String messageId = cursor.getString(cursor.getColumnIndex(COL_MESSAGE_ID));
        String messageType = cursor.getString(cursor.getColumnIndex(COL_MESSAGE_TYPE));
        String taskId = cursor.getString(cursor.getColumnIndex(COL_TASK_ID));
        String componentId = cursor.getString(cursor.getColumnIndex(COL_COMPONENT_ID));
        String eventName = cursor.getString(cursor.getColumnIndex(COL_EVENT_NAME));
        long eventTime = cursor.getLong(cursor.getColumnIndex(COL_EVENT_TIME));
        String timeZone = cursor.getString(cursor.getColumnIndex(COL_TIMEZONE));
        String regionCode = cursor.getString(cursor.getColumnIndex(COL_REGION_CODE));
        String imei = cursor.getString(cursor.getColumnIndex(COL_IMEI));
        String deviceId = cursor.getString(cursor.getColumnIndex(COL_DEVICE_ID));
        String logMapJson = cursor.getString(cursor.getColumnIndex(COL_LOG_MAP));
        String logTag = cursor.getString(cursor.getColumnIndex(COL_LOG_TAG));
        int dbId = cursor.getInt(cursor.getColumnIndex(COL_ID));
        int connect = cursor.getInt(cursor.getColumnIndex(COL_INACTIVE_CONNECT));
        // uploadNow is forced to true, and the row's _id becomes mDbId, linking the bean to its
        // stored row. The stored IMEI passes the constructor's filter once more.
        return new McsStatBean(context, packageName, appId, messageId, messageType, taskId, componentId,
                eventName, eventTime, timeZone, regionCode, imei, deviceId, logMapJson, logTag, true, dbId, connect);
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public void setAppPackageName(String mAppPackageName) {
        this.mAppPackageName = mAppPackageName;
    }

    public String getComponentId() {
        return mComponentId;
    }

    public void setComponentId(String mComponentId) {
        this.mComponentId = mComponentId;
    }

    /**
     * A constant, whatever the bean's fields hold.
     */
    @Override
    public int getDataType() {
        return 2;
    }

    public int getDbId() {
        return mDbId;
    }

    public void setDbId(int mDbId) {
        this.mDbId = mDbId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String mEventName) {
        this.mEventName = mEventName;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public void setEventTime(long mEventTime) {
        this.mEventTime = mEventTime;
    }

    /**
     * Returns empty when the device is in an EU or US region, or in a CN region with the IMEI ban
     * on. Otherwise it returns mImei, which this call never changes.
     */
    public String getImei(Context context) {
        String result;
        if (McsRegionUtil.isEuRegion() || McsRegionUtil.isUsRegion() ||
                (DeviceInfo2.isCnRegion(context) && McsStatConfig.banImei())) {
            result = "";
        } else {
            result = this.mImei;
        }
        return result;
    }

    /**
     * Applies the same region test as getImei before storing, so a value set in a banned region is
     * replaced by an empty string.
     */
    public void setImei(Context context, String dalvikValue) {
        if (McsRegionUtil.isEuRegion() || McsRegionUtil.isUsRegion() ||
                (DeviceInfo2.isCnRegion(context) && McsStatConfig.banImei())) {
            this.mImei = "";
        } else {
            this.mImei = dalvikValue;
        }

    }

    public void setInactiveConnect(int inactiveConnect) {
        mInactiveConnect = inactiveConnect;
    }

    public int getInactiveConnect() {
        return mInactiveConnect;
    }

    public Map<String, String> getLogMap() {
        return mLogMap;
    }

    public void setLogMap(Map<String, String> map) {
        mLogMap = map;
    }

    public String getLogMapData() {
        return mLogMapData;
    }

    public void setLogMapData(String mLogMapData) {
        this.mLogMapData = mLogMapData;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public void setLogTag(String mLogTag) {
        this.mLogTag = mLogTag;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String mMessageId) {
        this.mMessageId = mMessageId;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public void setMessageType(String mMessageType) {
        this.mMessageType = mMessageType;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setRegionCode(String mRegionCode) {
        this.mRegionCode = mRegionCode;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String mTaskId) {
        this.mTaskId = mTaskId;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String mTimezone) {
        this.mTimezone = mTimezone;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public boolean isUploadNow() {
        return mUploadNow;
    }

    public void setUploadNow(boolean mUploadNow) {
        this.mUploadNow = mUploadNow;
    }

    /**
     * Omits mDbId, mUploadNow, mInactiveConnect and mLogMap. It prints mImei directly, without
     * getImei's region filter.
     */
    @Override
    public String toString() {
        return "McsStatBean{" +
                ", mAppPackageName='" + mAppPackageName + '\'' +
                ", mAppId='" + mAppId + '\'' +
                ", mMessageId='" + mMessageId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mMessageType='" + mMessageType + '\'' +
                ", mTaskId='" + mTaskId + '\'' +
                ", mComponentId='" + mComponentId + '\'' +
                ", mEventName='" + mEventName + '\'' +
                ", mEventTime=" + mEventTime +
                ", mTimezone='" + mTimezone + '\'' +
                ", mRegionCode='" + mRegionCode + '\'' +
                ", mImei='" + mImei + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mLogMapData='" + mLogMapData + '\'' +
                ", mLogTag='" + mLogTag + '\'' +
                '}';
    }
}
