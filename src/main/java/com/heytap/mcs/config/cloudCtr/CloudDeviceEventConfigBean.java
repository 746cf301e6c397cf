/*
 * Holds throttling settings for reported device events under the key device_event_config, with
 * FieldIndex indexes 1 to 19. Each event kind gets a daily cap, a minimum gap in minutes and an
 * on/off switch, and every switch defaults to false. A 30-second batching interval and an
 * 800-event batch cap are shared by all kinds. The version field has no initializer, so it stays 0
 * until set. Every field has a getter, but only indexes 1 to 13 have setters, so the pull-bar
 * fields are read-only outside this package.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class CloudDeviceEventConfigBean {
    /**
     * Static, so it carries no index and is not part of the indexed fields.
     */
    public static final String CLOUD_CONFIG_CODE = "device_event_config";
    /**
     * No initializer, so a new instance reports 0 until setVersion or package code assigns it.
     */
    @FieldIndex(index = 1)
    long version;

    /** 每日解锁次数上限 **/
    @FieldIndex(index = 2)
    int dayUnlockFrequency = 50;
    /** 单次解锁上报间隔下限，单位 min **/
    @FieldIndex(index = 3)
    int unlockFrequencyGapMin = 30;


    /** 每日充电次数上限 **/
    @FieldIndex(index = 4)
    int dayChargingFrequency = 10;
    /** 单此充电上报时间间隔下限值  单位 min **/
    @FieldIndex(index = 5)
    int chargingFrequencyGapMin =120;

    /** 每日app启动上报最大次数 **/
    @FieldIndex(index = 6)
    int dayAppLaunchFrequency = 20;
    /** 单次app启动上报，间隔下限  单位min **/
    @FieldIndex(index = 7)
    int appLaunchFrequencyGapMin = 60;

    /** 设备事件聚合上报时间间隔，单位 s **/
    @FieldIndex(index = 8)
    int eventUnifiedReportGapSecond = 30;
    /** 单次 解锁事件 - 是否上报 如果为false，则表示不上报 **/
    @FieldIndex(index = 9)
    boolean unlockEventSwitch = false;
    /** 单次 充电事件 - 是否上报 如果为false，则表示不上报 **/
    @FieldIndex(index = 10)
    boolean chargingEventSwitch = false;
    /** app启动 - 是否上报 **/
    @FieldIndex(index = 11)
    boolean appLaunchEventSwitch = false;
    /** app启动上报的，白名单最大列表数目 **/
    @FieldIndex(index = 12)
    int appLaunchWhiteNumberLimit = 40;
    /** 单次聚合事件的最大的事件个数 **/
    @FieldIndex(index = 13)
    int totalNumLimit = 800;

    /** 每日下拉通知栏上报最大次数 **/
    @FieldIndex(index = 14)
    int dayPullNotificationBarFrequency = 70;
    /** 单次下拉通知栏上报，间隔下限  单位min **/
    @FieldIndex(index = 15)
    int pullNotificationBarFrequencyGapMin =  1;
    /** 下拉通知栏 - 是否上报 **/
    @FieldIndex(index = 16)
    boolean pullNotificationBarEventSwitch = false;

    /** 每日下拉通知栏_横屏 上报最大次数 **/
    @FieldIndex(index = 17)
    int dayLandscapePullNotificationBarFrequency = 70;
    /** 单次下拉通知栏_横屏 上报，间隔下限  单位min **/
    @FieldIndex(index = 18)
    int landscapePullNotificationBarFrequencyGapMin =  1;
    /** 下拉通知栏_横屏 - 是否上报 **/
    @FieldIndex(index = 19)
    boolean landscapePullNotificationBarEventSwitch = false;

    /**
     * Leaves every field at the initializer values declared above.
     */
    public CloudDeviceEventConfigBean(){
    }

    /**
     * Joins the name=value pairs with no separator between them, so neighbours run together, for
     * example unlockFrequencyGapMin=30dayChargingFrequency=10. appLaunchEventSwitch comes last,
     * after a comma and with its value in single quotes.
     */
    @Override
    public String toString() {
        return "CloudDtCityConfigBean{"
                + "version=" + version
                + "dayUnlockFrequency=" + dayUnlockFrequency
                + "unlockFrequencyGapMin=" + unlockFrequencyGapMin
                + "dayChargingFrequency=" + dayChargingFrequency
                + "chargingFrequencyGapMin=" + chargingFrequencyGapMin
                + "dayAppLaunchFrequency=" + dayAppLaunchFrequency
                + "appLaunchFrequencyGapMin=" + appLaunchFrequencyGapMin
                + "eventUnifiedReportGapSecond=" + eventUnifiedReportGapSecond
                + "unlockEventSwitch=" + unlockEventSwitch
                + "chargingEventSwitch=" + chargingEventSwitch
                + "appLaunchWhiteNumberLimit=" + appLaunchWhiteNumberLimit
                + "totalNumLimit=" + totalNumLimit
                + "dayPullNotificationBarFrequency=" + dayPullNotificationBarFrequency
                + "pullNotificationBarFrequencyGapMin=" + pullNotificationBarFrequencyGapMin
                + "pullNotificationBarEventSwitch=" + pullNotificationBarEventSwitch

                + "dayLandscapePullNotificationBarFrequency=" + dayLandscapePullNotificationBarFrequency
                + "landscapePullNotificationBarFrequencyGapMin=" + landscapePullNotificationBarFrequencyGapMin
                + "landscapePullNotificationBarEventSwitch=" + landscapePullNotificationBarEventSwitch

                + (", appLaunchEventSwitch='" + appLaunchEventSwitch + '\'')
                + '}';
    }

    /**
     * Suppose both limits apply within one day. With the defaults, 50 reports at least 30 minutes
     * apart would need 1500 minutes, more than the 1440 in a day. The gap therefore stops unlock
     * reports at 48 before the daily cap is reached.
     */
    public int getDayUnlockFrequency() {
        return dayUnlockFrequency;
    }

    public int getUnlockFrequencyGapMin() {
        return unlockFrequencyGapMin;
    }

    /**
     * With the defaults, 10 charging reports need 9 gaps of 120 minutes, or 1080 minutes, which
     * fits in a day, so the cap of 10 is what limits them.
     */
    public int getDayChargingFrequency() {
        return dayChargingFrequency;
    }

    public int getChargingFrequencyGapMin() {
        return chargingFrequencyGapMin;
    }

    /**
     * With the defaults, 20 launch reports need 19 gaps of 60 minutes, or 1140 minutes, which
     * still fits in 1440, so the cap of 20 applies first.
     */
    public int getDayAppLaunchFrequency() {
        return dayAppLaunchFrequency;
    }

    public int getAppLaunchFrequencyGapMin() {
        return appLaunchFrequencyGapMin;
    }

    /**
     * The only interval here given in seconds; the default 30 is half a minute, while every
     * per-event gap is in minutes.
     */
    public int getEventUnifiedReportGapSecond() {
        return eventUnifiedReportGapSecond;
    }

    public boolean isUnlockEventSwitch() {
        return unlockEventSwitch;
    }

    public boolean isChargingEventSwitch() {
        return chargingEventSwitch;
    }

    public boolean isAppLaunchEventSwitch() {
        return appLaunchEventSwitch;
    }

    /**
     * Default 40; this bounds the size of a list, not a number of reports.
     */
    public int getAppLaunchWhiteNumberLimit() {
        return appLaunchWhiteNumberLimit;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Default 800, the largest default in this bean.
     */
    public int getTotalNumLimit() {
        return totalNumLimit;
    }

    public void setDayUnlockFrequency(int dayUnlockFrequency) {
        this.dayUnlockFrequency = dayUnlockFrequency;
    }

    public void setUnlockFrequencyGapMin(int unlockFrequencyGapMin) {
        this.unlockFrequencyGapMin = unlockFrequencyGapMin;
    }

    public void setDayChargingFrequency(int dayChargingFrequency) {
        this.dayChargingFrequency = dayChargingFrequency;
    }

    public void setChargingFrequencyGapMin(int chargingFrequencyGapMin) {
        this.chargingFrequencyGapMin = chargingFrequencyGapMin;
    }

    public void setDayAppLaunchFrequency(int dayAppLaunchFrequency) {
        this.dayAppLaunchFrequency = dayAppLaunchFrequency;
    }

    public void setAppLaunchFrequencyGapMin(int appLaunchFrequencyGapMin) {
        this.appLaunchFrequencyGapMin = appLaunchFrequencyGapMin;
    }

    public void setEventUnifiedReportGapSecond(int eventUnifiedReportGapSecond) {
        this.eventUnifiedReportGapSecond = eventUnifiedReportGapSecond;
    }

    public void setUnlockEventSwitch(boolean unlockEventSwitch) {
        this.unlockEventSwitch = unlockEventSwitch;
    }

    public void setChargingEventSwitch(boolean chargingEventSwitch) {
        this.chargingEventSwitch = chargingEventSwitch;
    }

    public void setAppLaunchEventSwitch(boolean appLaunchEventSwitch) {
        this.appLaunchEventSwitch = appLaunchEventSwitch;
    }

    public void setAppLaunchWhiteNumberLimit(int appLaunchWhiteNumberLimit) {
        this.appLaunchWhiteNumberLimit = appLaunchWhiteNumberLimit;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setTotalNumLimit(int totalNumLimit) {
        this.totalNumLimit = totalNumLimit;
    }

    /**
     * With the defaults, 70 reports at a 1-minute gap could all fall within 69 minutes, so the
     * daily cap is what limits them.
     */
    public int getDayPullNotificationBarFrequency() {
        return dayPullNotificationBarFrequency;
    }

    public int getPullNotificationBarFrequencyGapMin() {
        return pullNotificationBarFrequencyGapMin;
    }

    public boolean isPullNotificationBarEventSwitch() {
        return pullNotificationBarEventSwitch;
    }

    /**
     * The landscape fields repeat the portrait pull-bar defaults (70 a day, 1-minute gap, switched
     * off) and likewise have getters only.
     */
    public int getDayLandscapePullNotificationBarFrequency() {
        return dayLandscapePullNotificationBarFrequency;
    }

    public int getLandscapePullNotificationBarFrequencyGapMin() {
        return landscapePullNotificationBarFrequencyGapMin;
    }

    public boolean isLandscapePullNotificationBarEventSwitch() {
        return landscapePullNotificationBarEventSwitch;
    }
}
