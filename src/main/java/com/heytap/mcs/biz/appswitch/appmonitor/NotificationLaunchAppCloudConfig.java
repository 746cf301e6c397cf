/*
 * Holds the cloud-supplied settings for notification launch monitoring in a key-value store: the
 * JSON list of packages to watch, the launch and exit windows in milliseconds, and a config
 * version. The monitor manager writes all four when new config arrives and reads them back in
 * startMonitoring. Through the shared package-list interface, getPackages provides the list,
 * getVersion the version and getLastUpdated the launch window.
 */
package com.heytap.mcs.biz.appswitch.appmonitor;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;
import com.heytap.mcs.utils.ListJsonUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.log.McsLog;
import app.notification.StringLogHelper;
import service.api.VersionedPackageList;

public class NotificationLaunchAppCloudConfig extends MmkvWrapper implements VersionedPackageList {
    public static final String KEY_APPS = "apps";
    public static final String KEY_EXIT_TIME = "monitor_exit_time";
    public static final String KEY_LAUNCH_TIME = "monitor_launch_time";
    public static final String KEY_VERSION = "version";
    /**
     * Both windows default to ten seconds when no cloud value has been stored.
     */
    public static final long DEFAULT_LAUNCH_MILLIS = 10_000;
    public static final long DEFAULT_EXIT_MILLIS = 10_000;
    public static final String STORE_NAME = "mmkv_com.heytap.mcs.notification.launch_app.cloud.config";
    public static final String TAG = "NotificationLaunchAppMonitorCloudMMKVManager";

    public static class InstanceHolder {
        public static final NotificationLaunchAppCloudConfig INSTANCE = new NotificationLaunchAppCloudConfig();

        public static NotificationLaunchAppCloudConfig getInstance() {
            return INSTANCE;
        }
    }

    public NotificationLaunchAppCloudConfig() {
        super(STORE_NAME, 2);
    }

    public static NotificationLaunchAppCloudConfig getInstance() {
        return InstanceHolder.getInstance();
    }

    public long getExitTime() {
        return getLongData(KEY_EXIT_TIME, DEFAULT_EXIT_MILLIS);
    }

    /**
     * Returns the launch window kept under KEY_LAUNCH_TIME, not a timestamp; the manager stores it
     * as launchMonitorMillis.
     */
    @Override // service.api.VersionedPackageList
    public long getLastUpdated() {
        return getLongData(KEY_LAUNCH_TIME, DEFAULT_LAUNCH_MILLIS);
    }

    /**
     * Parses the stored JSON array of package names and never returns null; an absent value, a
     * null parse result or a parse failure all give an empty list.
     */
    @Override // service.api.VersionedPackageList
    @NonNull
    public List<String> getPackages() {
        String stringData = getStringData(KEY_APPS, "");
        try {
            List<String> apps = ListJsonUtils.fromJson(stringData, ListJsonUtils.listTypeOf(String.class));
            return apps == null ? new ArrayList<>() : apps;
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(TAG, e);
            return new ArrayList<>();
        }
    }

    /**
     * Defaults to -1 so any non-negative version from the cloud counts as newer in
     * saveCloudConfig.
     */
    @Override // service.api.VersionedPackageList
    public long getVersion() {
        return getLongData(KEY_VERSION, -1L);
    }

    public void setExitTime(long exitTime) {
        setLongData(KEY_EXIT_TIME, exitTime);
    }

    public void setLaunchTime(long launchTime) {
        setLongData(KEY_LAUNCH_TIME, launchTime);
    }

    /**
     * Stores the raw JSON string unchecked; it is parsed only later, by getPackages, and bad input
     * turns into an empty list there.
     */
    public void setMonitoredApps(String apps) {
        setStringData(KEY_APPS, apps);
        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("appListString", apps, TAG);
        }
    }

    public void setVersion(long version) {
        setLongData(KEY_VERSION, version);
    }
}
