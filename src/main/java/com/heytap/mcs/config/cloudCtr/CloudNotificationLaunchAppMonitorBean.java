/*
 * Holds an app list and two time values under the key push_launch_monitor_app_config, tagged with
 * FieldIndex indexes 1 to 4. No field has an initializer, so a new instance has version,
 * monitorLaunchTime and monitorExitTime at 0 and appListString null. The class declares no
 * constructor, so the implicit no-arg one is used, and it fixes no unit for the two times.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

/**
 * 监听打开通知后启动的app
 */
@Keep
public class CloudNotificationLaunchAppMonitorBean {

    public static final String CLOUD_CONFIG_CODE = "push_launch_monitor_app_config";

    @FieldIndex(index = 1)
    long version;

    @FieldIndex(index = 2)
    long monitorLaunchTime;

    @FieldIndex(index = 3)
    long monitorExitTime;

    @FieldIndex(index = 4)
    String appListString;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getMonitorLaunchTime() {
        return monitorLaunchTime;
    }

    public void setMonitorLaunchTime(long monitorLaunchTime) {
        this.monitorLaunchTime = monitorLaunchTime;
    }

    public long getMonitorExitTime() {
        return monitorExitTime;
    }

    public void setMonitorExitTime(long monitorExitTime) {
        this.monitorExitTime = monitorExitTime;
    }

    public String getAppListString() {
        return appListString;
    }

    /**
     * Returns this for chaining, while the other setters return nothing.
     */
    public CloudNotificationLaunchAppMonitorBean setAppListString(String appListString) {
        this.appListString = appListString;
        return this;
    }

    @Override
    public String toString() {
        // Prints the fields in index order and quotes the app list, so an unset list shows as
        // 'null'.
        return "CloudNotificationLaunchAppMonitorBean{"
                + "version=" + version
                + ", monitorLaunchTime=" + monitorLaunchTime
                + ", monitorExitTime=" + monitorExitTime
                + ", appListString='" + appListString + '\''
                + '}';
    }
}
