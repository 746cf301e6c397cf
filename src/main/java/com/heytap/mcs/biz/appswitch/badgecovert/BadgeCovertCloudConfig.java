/*
 * Persists the badge-covert request settings in their own MMKV-backed key-value file: a version
 * number, a JSON-encoded list of app package names, a request limit, an on/off switch and an
 * interval. Each getter returns a fixed default when its key is absent. A shared instance is held
 * by the nested holder, and the static getInstance returns that same object.
 */
package com.heytap.mcs.biz.appswitch.badgecovert;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.ListJsonUtils;

import app.log.McsLog;

import java.util.ArrayList;
import java.util.List;

public class BadgeCovertCloudConfig extends MmkvWrapper {


    public static final String LOG_TAG = "BadgeCovertCloudMMKVManager";
    public static final String CONFIG_FILE = "mmkv_com.heytap.mcs.notification.badge.covert.cloud.config";

    public BadgeCovertCloudConfig() {
        super(CONFIG_FILE, 2);
    }

    public static final String KEY_VERSION = "version";
    public static final String KEY_REQUEST_LIMIT = "badge_covert_request_limit";
    public static final String KEY_REQUEST_SWITCH = "badge_covert_request_switch";
    public static final String KEY_INTERNAL_TIME = "request_badge_covert_internal_time";
    public static final int DEFAULT_REQUEST_LIMIT = 100;

    public static final String KEY_APPS = "apps";

    /**
     * Decodes the stored JSON array of package names. If parsing yields null or throws, the caller
     * gets a new empty list, never null.
     */
    public List<String> getAppList() {
        String appsJson = getStringData(KEY_APPS, "");
        try {
            List appList = ListJsonUtils.fromJson(appsJson, ListJsonUtils
                    .getListType(String.class));
            return appList == null ? new ArrayList() : appList;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(LOG_TAG, e);
            return new ArrayList<>();
        }
    }

    public long getVersion() {
        return getLongData(KEY_VERSION, -1);
    }

    public int getRequestLimit() {
        return getIntData(KEY_REQUEST_LIMIT, DEFAULT_REQUEST_LIMIT);
    }

    public boolean isRequestSwitch() {
        return getBooleanData(KEY_REQUEST_SWITCH, true);
    }

    public int getInternalTime() {
        // Defaults to 60. BadgeCovertManager multiplies this value by 60 * 1000, so it is read as
        // minutes.
        return getIntData(KEY_INTERNAL_TIME, 60);
    }

    public void setAppsJson(String json) {
        setStringData(KEY_APPS, json);
    }

    /**
     * A null list is written as an empty string under the apps key rather than removing the key.
     */
    public void setAppList(List<String> appList) {
        setStringData(KEY_APPS, appList != null ? ListJsonUtils.toJson(appList) : "");
    }

    public void setRequestLimit(int limit) {
        setIntData(KEY_REQUEST_LIMIT, limit);
    }

    public void setRequestSwitch(boolean requestSwitch) {
        setBooleanData(KEY_REQUEST_SWITCH, requestSwitch);
    }

    public void setInternalTime(int internalTime) {
        setIntData(KEY_INTERNAL_TIME, internalTime);
    }

    public void setVersion(long version) {
        setLongData(KEY_VERSION, version);
    }


    public static BadgeCovertCloudConfig getInstance() {
        return CloudConfigHolder.getInstance();
    }

    /**
     * Holds the shared instance, created when this holder class is first initialized. The outer
     * getInstance hands back this same object.
     */
    public static class CloudConfigHolder {
        public static final BadgeCovertCloudConfig INSTANCE = new BadgeCovertCloudConfig();

        public static BadgeCovertCloudConfig getInstance() {
            return INSTANCE;
        }
    }


}
