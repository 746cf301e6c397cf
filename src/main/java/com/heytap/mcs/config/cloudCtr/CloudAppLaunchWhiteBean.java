/*
 * Holds the values of the app_launch_white_list cloud configuration: a version, an apps string, a
 * monitor count and an app-exit list. @Keep stops code shrinking from removing or renaming the
 * class. Each field carries a distinct FieldIndex from 1 to 4.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.codec.omtt.OmttToStringHelper;
import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class CloudAppLaunchWhiteBean {
    public static final String CLOUD_CONFIG_CODE = "app_launch_white_list";
    @FieldIndex(index = 4)
    String appExitWhiteList;
    @FieldIndex(index = 2)
    String apps;
    @FieldIndex(index = 3)
    int notificationWhiteListMonitorNum;
    @FieldIndex(index = 1)
    long version;

    public String getAppExitWhiteList() {
        return this.appExitWhiteList;
    }

    public String getApps() {
        return this.apps;
    }

    public int getNotificationWhiteListMonitorNum() {
        return this.notificationWhiteListMonitorNum;
    }

    public long getVersion() {
        return this.version;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public void setNotificationWhiteListMonitorNum(int notificationWhiteListMonitorNum) {
        this.notificationWhiteListMonitorNum = notificationWhiteListMonitorNum;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Prints apps, appExitWhiteList and version; OmttToStringHelper.appendClosing appends the
     * version and the closing brace. notificationWhiteListMonitorNum is not printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CloudAppLaunchWhiteBean{apps=");
        sb.append(this.apps);
        sb.append(", appExitWhiteList=");
        sb.append(this.appExitWhiteList);
        sb.append(", version=");
        return OmttToStringHelper.appendClosing(sb, this.version, '}');
    }
}
