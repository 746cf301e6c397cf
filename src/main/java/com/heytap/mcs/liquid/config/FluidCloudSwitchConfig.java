/*
 * Carries the switch settings for one service as a mutable bean. These cover its identity
 * (serviceId, name, icon), integer switch, type, support and close-entry values, a settings page
 * URL, a third-type flag and a version code. Every field starts at the Java default of 0, false or
 * null and passes through accessors that do no validation. @Keep keeps shrinkers from stripping or
 * renaming the class and its members.
 */
package com.heytap.mcs.liquid.config;

import androidx.annotation.Keep;

/**
 * Fluid cloud service switch config.
 * */
@Keep
public class FluidCloudSwitchConfig {

    /**
     * Close entry
     */

    private int closeEntry;

    /**
     * icon
     */
    private String icon ;

    /**
     * is third type
     */
    private boolean isThirdType;

    /**
     * brand name
     */
    private String name;

    /**
     * service id
     */
    private String serviceId;

    /**
     * service switch
     */
    private int serviceSwitch;

    /**
     * 服务类型
     */
    private int serviceType;
    /**
     * 服务设置页面
     */
    private String settingUrl;
    /**
     * Entrance for support
     */

    private int supportEntry;

    /**
     * Holds the version code; it defaults to 0, and nothing in this class compares or checks it.
     */
    private int versionCode;


    public int getCloseEntry() {
        return closeEntry;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getServiceSwitch() {
        return serviceSwitch;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getSettingUrl() {
        return settingUrl;
    }

    public int getSupportEntry() {
        return supportEntry;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Because this boolean getter is named isThirdType and the setter is named setThirdType,
     * bean-style tools see a property called thirdType, while the field itself is named
     * isThirdType.
     */
    public boolean isThirdType() {
        return isThirdType;
    }

    public void setCloseEntry(int closeEntry) {
        this.closeEntry = closeEntry;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceSwitch(int serviceSwitch) {
        this.serviceSwitch = serviceSwitch;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setSettingUrl(String settingUrl) {
        this.settingUrl = settingUrl;
    }

    public void setSupportEntry(int supportEntry) {
        this.supportEntry = supportEntry;
    }

    public void setThirdType(boolean thirdType) {
        isThirdType = thirdType;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // The text is labelled FluidCloudResult rather than with the class name, which matters
        // when searching logs; quoted fields show a null as 'null'.
        return "FluidCloudResult{" +
                "closeEntry=" + closeEntry +
                ", icon='" + icon + '\'' +
                ", isThirdType=" + isThirdType +
                ", name='" + name + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", serviceSwitch=" + serviceSwitch +
                ", serviceType=" + serviceType +
                ", settingUrl='" + settingUrl + '\'' +
                ", supportEntry=" + supportEntry +
                ", versionCode=" + versionCode +
                '}';
    }
}
