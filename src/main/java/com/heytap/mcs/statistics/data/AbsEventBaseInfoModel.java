/*
 * Base for statistics events that captures device context when an event is created: timestamp,
 * region, time zone, IMEI and device id. The two-argument constructor fills these only when init
 * is true, then stores the context and an empty extension map for subclasses to fill. With init
 * false the captured fields keep their defaults (null or 0). IMEI capture and getImei both apply
 * the same region property and IMEI ban check.
 */
package com.heytap.mcs.statistics.data;

import android.content.Context;

import com.heytap.mcs.McsApplication;
import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.location.region.McsRegionUtil;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.utils.DeviceUtil;

import identity.ImeiProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsEventBaseInfoModel implements IEventModel {
    private static final String TAG = "AbsEventBaseInfoModel";
    private String mRegionCode;
    private String mTimezone;
    protected String mImei;
    private String mDeviceId;
    private long mEventTime;
    protected Context mContext;
    protected String mComponentId = "";
    protected boolean mUploadNow = false;
    protected final Map<String, String> mLogMap;

    protected AbsEventBaseInfoModel(Context context) {
        this(context, true);
    }

    /**
     * Returns the IMEI unless the region property is enabled and IMEI is also banned. Any
     * exception or error yields an empty string, so event creation does not fail here. It uses the
     * application context because mContext is not yet assigned when the constructor calls it.
     */
    private String generateEventImei() {
        try {
            try {
                if (!McsRegionUtil.isPropertyEnabled(McsApplication.getAppContext()) || !McsStatConfig.banImei()) {
                    return ImeiProvider.getImei(McsApplication.getAppContext());
                }
                return "";
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    Logger.error(TAG, "Error in generateEventImei() :" + e.toString());
                }
                return "";
            }
        } catch (Throwable throwable) {
            // filter all
        }
        return "";
    }

    private String generateEventTimeZone() {
        String timeZone;
        try {
            timeZone = DeviceUtil.getTimeZone();
        } catch (Throwable throwable) {
            timeZone = "";
        }
        return timeZone;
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
        // Re-checks the ban at read time, so an IMEI captured earlier is still hidden if the ban
        // applies now.
        if (McsRegionUtil.isPropertyEnabled(mContext) && McsStatConfig.banImei()) {
            return "";
        }
        return mImei;
    }

    @Override
    public String getRegionCode() {
        return mRegionCode;
    }

    @Override
    public String getTimeZone() {
        return mTimezone;
    }

    protected AbsEventBaseInfoModel(Context context, boolean init) {
        if (init) {
            mEventTime = System.currentTimeMillis();
            mRegionCode = McsRegionUtil.getRegion();
            mTimezone = generateEventTimeZone();
            mImei = generateEventImei();
            mDeviceId = DeviceIdManager.getInstance().getDeviceId();
        }

        mContext = context;
        mLogMap = new HashMap<>();
    }
}
