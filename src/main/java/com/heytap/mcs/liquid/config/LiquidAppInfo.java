/*
 * Describes one app that can take part in linkage. It holds the package, name, icon, scene type,
 * device frequency and call-limit numbers, a maximum display time and an authorization mode. It
 * also has two runtime flags, for enabled and installed, which both start false. All values pass
 * through plain accessors without range checks.
 */
package com.heytap.mcs.liquid.config;

import androidx.annotation.Keep;

/**
 * 可联动应用信息
 */
@Keep
public class LiquidAppInfo {

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }


    /**
     * Equals 6 * 60 * 60 = 21600, which is six hours counted in seconds; SIX_HOUR and the
     * maxDisplay default both take this value.
     */
    public static final int DAY_MILLS = 6 * 60 * 60;
    /**
     * 默认展示周期 6（小时 单位秒）
     */
    public static final int SIX_HOUR = DAY_MILLS;

    /**
     * icon
     */
    private String icon;

    /**
     * 场景类型
     */
    private int sceneType;

    /**
     * true when enable
     */
    private boolean isOpen = false;

    /**
     * true app installed
     */
    private boolean isInstalled = false;


    private int deviceFreq;

    private int callLimit;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 应用包名
     */
    private String pkg;

    /**
     * 最大展示时间
     */
    private int maxDisplay = SIX_HOUR;

    /**
     * 授权模式
     */
    @AuthType
    private int authType;

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDeviceFreq() {
        return deviceFreq;
    }

    public void setDeviceFreq(int deviceFreq) {
        this.deviceFreq = deviceFreq;
    }

    public int getCallLimit() {
        return callLimit;
    }

    public void setCallLimit(int callLimit) {
        this.callLimit = callLimit;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getMaxDisplay() {
        return maxDisplay;
    }

    /**
     * Replaces the 21600-second default; no lower or upper bound is enforced, so zero or negative
     * values are stored as given.
     */
    public void setMaxDisplay(int maxDisplay) {
        this.maxDisplay = maxDisplay;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public @interface AuthType {

        int AUTH_TYPE_ONE = 1;

        int AUTH_TYPE_TWO = 2;
    }
}
