/*
 * Base model for statistics events. At construction it can capture the event time, the region code
 * and the default timezone offset. It also holds the context and a map of string builders for
 * subclass log data. It implements IEventModel's getters and hides the stored client id from
 * getImei when the region check and the ban setting both apply.
 */
package com.heytap.mcs.biz.statistics.data;

import app.util.SystemUtil;

import android.content.Context;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsEventBaseInfoModel implements IEventModel {

    private static final String TAG = "AbsEventBaseInfoModel";
    protected String mComponentId = "";
    protected Context mContext;

    public AbsEventBaseInfoModel(Context context) {
        this(context, true);
    }

    /**
     * With createEventTime false, the region and timezone stay null. mEventTime still holds the
     * current time, because its field initializer runs before this body.
     */
    public AbsEventBaseInfoModel(Context context, boolean createEventTime) {
        if (createEventTime) {
            mEventTime = System.currentTimeMillis();
            mRegionCode = McsRegionUtil.getRegion();
            mTimezone = generateEventTimeZone();
        }
        mContext = context;
        mLogMap = new HashMap<>();
    }

    private String mTimezone;


    /*
     *  被调手机的IMEI
     */
    protected String mImei;

    /*
     * 被调客户端ID
     */
    private String mDeviceId;

    /*
     * 事件发生时间
     */
    private long mEventTime = System.currentTimeMillis();

    /*
     * 是否立即上传统计数据
     */
    protected boolean mUploadNow = false;

    protected final Map<String, StringBuilder> mLogMap;

    /*
     * 事件来源地
     */
    private String mRegionCode;


    /**
     * Any Throwable from the offset lookup is swallowed and yields an empty string.
     */
    private String generateEventTimeZone() {
        String timeZone = "";
        try {
            timeZone = SystemUtil.getDefaultTimeZoneOffset();
        } catch (Throwable e) {
            //ignore
        }
        return timeZone;
    }

    @Override
    public String getTimeZone() {
        return mTimezone;
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public long getEventTime() {
        return mEventTime;
    }

    @Override
    public String getImei() {
        // Returns an empty string only when the region check and the ban setting are both true.
        // Otherwise it returns the value passed to setClientID.
        if (McsRegionUtil.checkRegionFlag(mContext) && McsStatConfig.banImei()) {
            return "";
        } else {
            return mImei;
        }
    }

    @Override
    public String getRegionCode() {
        return mRegionCode;
    }

    public void setEventTime(long eventTime) {
        mEventTime = eventTime;
    }

    public void setDeviceID(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * The client id is stored in mImei, so getImei returns it unless the ban applies.
     */
    public void setClientID(String cid) {
        mImei = cid;
    }
}
