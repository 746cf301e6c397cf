/*
 * Holds the switch_report_config payload: a version, two integer frequency settings and three
 * package-name strings, each at a FieldIndex position from 1 to 6. The fields are public and are
 * also exposed through getters and setters. No values are checked, so zero or negative frequencies
 * pass through unchanged.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

/**
 * @description: 消息通知权限开关状态 上报配置项
 * 包括上报频率，和上报包名范围等
 */
public class CloudNotificationSwitchStatisticConfigBean {
    @FieldIndex(index = 1)
    public long version; //配置版本号

    /**
     * Kept as the raw integer with no unit or range enforced here, and Java defaults it to 0 when
     * nothing assigns it.
     */
    @FieldIndex(index = 2)
    public int appSwitchStatisticFrequency; //app开关上报频率

    @FieldIndex(index = 3)
    public int appAllSwitchStatisticFrequency; //全部app开关上报频率

    /**
     * Kept as one raw string, and this class does no splitting or parsing of package lists.
     */
    @FieldIndex(index = 4)
    public String apps;

    @FieldIndex(index = 5)
    public String focusApps; //上报包名

    @FieldIndex(index = 6)
    public String focusSystemApps; //上报包名

    /**
     * CloudNotificationSwitchStatisticConfigProvider uses this constant as its config code.
     */
    public static final String CONFIG_CODE = "switch_report_config";

    public CloudNotificationSwitchStatisticConfigBean() {
    }

    public int getAppAllSwitchStatisticFrequency() {
        return appAllSwitchStatisticFrequency;
    }

    public int getAppSwitchStatisticFrequency() {
        return appSwitchStatisticFrequency;
    }

    public String getApps() {
        return apps;
    }

    public String getFocusApps() {
        return focusApps;
    }

    public String getFocusSystemApps() {
        return focusSystemApps;
    }

    public long getVersion() {
        return version;
    }

    public void setAppAllSwitchStatisticFrequency(int appAllSwitchStatisticFrequency) {
        this.appAllSwitchStatisticFrequency = appAllSwitchStatisticFrequency;
    }

    public void setAppSwitchStatisticFrequency(int appSwitchStatisticFrequency) {
        this.appSwitchStatisticFrequency = appSwitchStatisticFrequency;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public void setFocusApps(String focusApps) {
        this.focusApps = focusApps;
    }

    public void setFocusSystemApps(String focusSystemApps) {
        this.focusSystemApps = focusSystemApps;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Both frequencies are printed inside single quotes even though they are ints, so an unset
     * value shows as appSwitchStatisticFrequency='0'.
     */
    @Override
    public String toString() {
        return "CloudNotificationSwitchStatisticConfigBean{"
                + "version=" + version
                + ", appSwitchStatisticFrequency='" + appSwitchStatisticFrequency + '\''
                + ", appAllSwitchStatisticFrequency='" + appAllSwitchStatisticFrequency + '\''
                + ", apps='" + apps + '\''
                + ", focusApps='" + focusApps + '\''
                + ", focusSystemApps='" + focusSystemApps + '\''
                + '}';
    }

    public CloudNotificationSwitchStatisticConfigBean(int i) {
    }
}
