/*
 * Carries the tuning values of an A/B experiment as a bean parsed by Gson: message display gaps
 * and limits, heartbeat settings, badge request limits, log switches, permission window text, and
 * several lists of TimeSlotConfigBean windows tied to events. Scalar fields start with defaults
 * set in code, and those defaults stay whenever the JSON lacks their key. List fields have no
 * initializer, so they stay null in that case. Callers read values through getters, and
 * topMessageTimeGap is the only value that can be changed after parsing.
 */
package com.heytap.mcs.config.ola.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class OlaABExperimentConfigDataBean {

    private int screenOnMessageTimeGap = 10;// 锁屏点亮消息强制展示最小间隔

    /**
     * Matched by its field name like the field above. It stays 60 when the key is absent.
     */
    private int circularTopMessageTimeGap = 60;// 圆角轮询展示的最小强制间隔

    /**
     * The default is 180. This is the only field with a setter, so its value may differ from what
     * was parsed.
     */
    private int topMessageTimeGap = 180;// 顶部消息默认展示间隔

    /**
     * The default is 1, and the JSON key is the field name.
     */
    private int permissionWindowStyle = 1;


    /*心跳间隔加速实验功能开关*/
    private boolean accelerateHeartEnable = false;

    /*心跳间隔*/
    private int accelerateHeartBeatInterval = 120;

    /* 星点上限 */
    @SerializedName("badge_request_total_amount")
    private int badgeCovertRequestLimit = 20;

    /* 星点开关 */
    @SerializedName("badge_request_total_Switch")
    private boolean badgeCovertRequestSwitch;

    /* 星点间隔 */
    @SerializedName("badge_request_internal_time")
    private int badgeCovertRequestInternalTime = 60;

    /* 解锁 */
    @SerializedName("unlockTimeSolt")
    private List<TimeSlotConfigBean> unlockTimeSolt;

    /* 充电 */
    @SerializedName("chargeTimeSolt")
    private List<TimeSlotConfigBean> chargeTimeSolt;

    /* app唤醒 */
    @SerializedName("appLaunchTimeSolt")
    private List<TimeSlotConfigBean> appLaunchTimeSolt;

    /* app退出*/
    @SerializedName("appExitTimeSolt")
    private List<TimeSlotConfigBean> appExitTimeSolt;

    /* 定位 */
    @SerializedName("poiTimeSolt")
    private List<TimeSlotConfigBean> poiTimeSolt;

    /* 星点 */
    @SerializedName("badgeCovertTimeSolt")
    private List<TimeSlotConfigBean> badgeCovertTimeSolt;

    /* 灵动开关统计频率 */
    @SerializedName("liquidSwitchStatisticFrequency")
    private int liquidSwitchStatisticFrequency = 1;

    /* 灵动通知开关展示统计最小间隔 */
    @SerializedName("liquidSwitchShowTimeGap")
    private long liquidSwitchShowTimeGap = 360;

    /**
     * 下拉通知栏展示频控时间段
     */
    @SerializedName("pullNotificationBarTimeSolt")
    private List<TimeSlotConfigBean> pullNotificationBarTimeSolt;

    /*
     * 下拉通知栏事件
     * */
    @SerializedName("pullNotificationBarEvent")
    private int pullNotificationBarEvent = 0;

    /**
     * 次数
     */
    @SerializedName("topMessageLimit")
    private int topMessageLimit = 1;

    /**
     * 日志开关
     */
    @SerializedName("hlogEnable")
    private boolean hlogEnable = false;

    /**
     * This switch is separate from hlogEnable. Both default to false, so each stays off unless the
     * config sets it to true.
     */
    @SerializedName("obusHLogEnable")
    private boolean obusHLogEnable = false;

    /**
     * 顶部消息延迟时间
     */
    @SerializedName("topMessageDelayMs")
    private long topMessageDelayMs = 0;

    /**
     * 横屏下拉通知栏时间段
     */
    @SerializedName("landscapePullNotificationBarTimeSolt")
    private List<TimeSlotConfigBean> landscapePullNotificationBarTimeSolt;

    /**
     * 通知权限窗口配置
     */
    @SerializedName("notificationPermissionConfigChannel")
    private int notificationPermissionConfigChannel = 1;

    /**
     * 不授权，拒绝样式
     * */
    @SerializedName("rejectBtnColor")
    private String rejectBtnColor = "";

    /**
     * Both reject-button fields start as the empty string, so when their keys are absent the
     * getters return "" rather than null.
     */
    @SerializedName("rejectBtnText")
    private String rejectBtnText = "";
    @SerializedName("accelerateHeartBeatInterval")
    public int getAccelerateHeartBeatInterval() {
        return accelerateHeartBeatInterval;
    }

    /**
     * This switch is false unless the config turns it on.
     */
    @SerializedName("accelerateHeartEnable")
    public boolean getAccelerateHeartEnable() {
        return accelerateHeartEnable;
    }

    /**
     * Returns null when the JSON has no appExitTimeSolt key. The getter's capitalisation differs
     * from the field's name.
     */
    public List<TimeSlotConfigBean> getAppEXitTimeSolt() {
        return appExitTimeSolt;
    }

    /**
     * Like every time-slot list here, this is null when its key is missing, not an empty list.
     */
    public List<TimeSlotConfigBean> getAppLaunchTimeSolt() {
        return appLaunchTimeSolt;
    }

    /**
     * Read from badge_request_internal_time; the default is 60.
     */
    public int getBadgeCovertRequestInternalTime() {
        return badgeCovertRequestInternalTime;
    }

    /**
     * Read from badge_request_total_amount; the default is 20.
     */
    public int getBadgeCovertRequestLimit() {
        return badgeCovertRequestLimit;
    }

    /**
     * The field has no initializer, so this is false when the key is absent. The key
     * badge_request_total_Switch has a capital S, and Gson matches it exactly.
     */
    public boolean getBadgeCovertRequestSwitch() {
        return badgeCovertRequestSwitch;
    }

    public List<TimeSlotConfigBean> getBadgeCovertTimeSolt() {
        return badgeCovertTimeSolt;
    }

    public List<TimeSlotConfigBean> getChargeTimeSolt() {
        return chargeTimeSolt;
    }

    public int getCircularTopMessageTimeGap() {
        return circularTopMessageTimeGap;
    }

    public boolean getHlogEnable() {
        return hlogEnable;
    }

    public List<TimeSlotConfigBean> getLandscapePullNotificationBarTimeSolt() {
        return landscapePullNotificationBarTimeSolt;
    }

    /**
     * Returns a long, with a default of 360.
     */
    public long getLiquidSwitchShowTimeGap() {
        return liquidSwitchShowTimeGap;
    }

    /**
     * The default is 1.
     */
    public int getLiquidSwitchStatisticFrequency() {
        return liquidSwitchStatisticFrequency;
    }

    /**
     * The default is 1.
     */
    public int getNotificationPermissionConfigChannel() {
        return notificationPermissionConfigChannel;
    }

    public boolean getObusHLogEnable() {
        return obusHLogEnable;
    }

    public int getPermissionWindowStyle() {
        return permissionWindowStyle;
    }

    public List<TimeSlotConfigBean> getPoiTimeSolt() {
        return poiTimeSolt;
    }

    /**
     * The default is 0.
     */
    public int getPullNotificationBarEvent() {
        return pullNotificationBarEvent;
    }

    public List<TimeSlotConfigBean> getPullNotificationBarTimeSolt() {
        return pullNotificationBarTimeSolt;
    }

    public String getRejectBtnColor() {
        return rejectBtnColor;
    }

    public String getRejectBtnText() {
        return rejectBtnText;
    }

    public int getScreenOnMessageTimeGap() {
        return screenOnMessageTimeGap;
    }

    /**
     * The default is 0.
     */
    public long getTopMessageDelayMs() {
        return topMessageDelayMs;
    }

    /**
     * The default is 1.
     */
    public int getTopMessageLimit() {
        return topMessageLimit;
    }

    public int getTopMessageTimeGap() {
        return topMessageTimeGap;
    }

    public List<TimeSlotConfigBean> getUnlockTimeSolt() {
        return unlockTimeSolt;
    }

    /**
     * Overwrites the parsed value or the default of 180, so later calls to getTopMessageTimeGap
     * return the new value.
     */
    public void setTopMessageTimeGap(int topMessageTimeGap) {
        this.topMessageTimeGap = topMessageTimeGap;
    }

    @Override
    public String toString() {
        // Prints every field. Each list is printed through its elements' toString, so a missing
        // list shows as null.
        return "OlaABExperimentConfigDataBean{"
                + "screenOnMessageTimeGap=" + screenOnMessageTimeGap
                + ", circularTopMessageTimeGap=" + circularTopMessageTimeGap
                + ", topMessageTimeGap=" + topMessageTimeGap
                + ", permissionWindowStyle=" + permissionWindowStyle
                + ", accelerateHeartEnable=" + accelerateHeartEnable
                + ", accelerateHeartBeatInterval=" + accelerateHeartBeatInterval
                + ", badgeCovertRequestLimit=" + badgeCovertRequestLimit
                + ", badgeCovertRequestSwitch=" + badgeCovertRequestSwitch
                + ", badgeCovertRequestInternalTime=" + badgeCovertRequestInternalTime
                + ", unlockTimeSolt=" + unlockTimeSolt
                + ", chargeTimeSolt=" + chargeTimeSolt
                + ", appLaunchTimeSolt=" + appLaunchTimeSolt
                + ", appExitTimeSolt=" + appExitTimeSolt
                + ", poiTimeSolt=" + poiTimeSolt
                + ", badgeCovertTimeSolt=" + badgeCovertTimeSolt
                + ", liquidSwitchStatisticFrequency=" + liquidSwitchStatisticFrequency
                + ", liquidSwitchShowTimeGap=" + liquidSwitchShowTimeGap
                + ", topMessageLimit=" + topMessageLimit
                + ", topMessageDelayMs=" + topMessageDelayMs
                + ", pullNotificationBarTimeSolt=" + pullNotificationBarTimeSolt
                + ", pullNotificationBarEvent=" + pullNotificationBarEvent
                + ", landscapePullNotificationBarTimeSolt=" + landscapePullNotificationBarTimeSolt
                + ", notificationPermissionConfigChannel=" + notificationPermissionConfigChannel
                + ", hlogEnable=" + hlogEnable
                + ", rejectBtnColor=" + rejectBtnColor
                + ", rejectBtnText=" + rejectBtnText
                + ", obusHLogEnable=" + obusHLogEnable
                + '}';
    }
}
