/*
 * Holds one set of business settings as typed fields with defaults, each tagged by the FieldIndex
 * annotation with a distinct index from 1 to 19, plus the key business_config as a constant. A new
 * instance built through the no-arg constructor carries the initializer values, and any field
 * never overwritten keeps them. The fields are package-private, so code in this package can assign
 * them directly. Other code reads every field through a getter and changes most of them through
 * setters. The last four indexes have getters only, and toString prints all nineteen values in
 * index order.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class CloudBusinessConfigBean {
    /** 默认保留顶通设备的个数  **/
    @FieldIndex(index = 1) int defaultKeepNumberDevice = 1;
    /** 带小图标顶通的设备 保留个数 **/
    @FieldIndex(index = 2) int iconKeepNumberDevice = 1;
    /** 展开息屏时按照此配置 **/
    @FieldIndex(index = 3) int unfoldKeepNumberDevice = 1;
    /** 应用在后台时的限制 **/
    @FieldIndex(index = 4) int backgroundKeepNumberDevice = 1;
    /** 请求云端下发顶通配置的时间间隔，单位：分钟 **/
    @FieldIndex(index = 5) int requestCloudBusinessConfigGap = 12 * 60;
    /** 顶通样式轮转的时间间隔，单位：分钟 **/
    @FieldIndex(index = 6) int showTopMessageDisplayStyleGap = 3 * 60;
    /** 自定义view的设备保留个数  **/
    @FieldIndex(index = 7) int customViewDeviceKeepNumber = 1;
    /** 权限弹窗旧版是否启用  **/
    @FieldIndex(index = 8) boolean oldPermissionDialogEnable = true;
    /** 通知分组的限制数量 **/
    @FieldIndex(index = 9) int notificationGroupLimitCount = -1;
    /** 调用白名单的频率，单位：小时 **/
    @FieldIndex(index = 10) int requestFrequencyOfNotificationWhiteList = 24;
    /** 当push里面有showNotification的msg,在处理信息前检测通知权限 **/
    @FieldIndex(index = 11) boolean whenShowNotificationCheckWhiteListPermission = false;
    /** 通知的消息延时  **/
    @FieldIndex(index = 12) int notificationPostDelay = 50;
    /** 是否是助手应用  **/
    @FieldIndex(index = 13) boolean isAssistantEnabled = false;
    /** 允许循环更新通知的条数 **/
    @FieldIndex(index = 14) int loopNotificationLimit = 1;
    /** 权限弹窗样式 **/
    @FieldIndex(index = 15) int permissionWindowStyle = 1;
    /** 顶通内部循环的轮询时间  **/
    @FieldIndex(index = 16) int loopTopInternalTime = 60;
    /**
     * Defaults to false and has a getter but no setter, so code outside this package can only read
     * it.
     */
    @FieldIndex(index = 17) boolean useRankExperiment = false;
    /**
     * topRank and reRank both start at 0 and, like useRankExperiment, are exposed only through
     * getters.
     */
    @FieldIndex(index = 18) int topRank = 0;
    @FieldIndex(index = 19) int reRank = 0;

    /**
     * Static, so it carries no FieldIndex and is not one of the indexed fields; it is the key
     * string callers can use to name this configuration.
     */
    public static final String CLOUD_CONFIG_CODE = "business_config";

    /**
     * Does nothing beyond running the field initializers, so a fresh instance holds exactly the
     * defaults declared above.
     */
    public CloudBusinessConfigBean() {
    }

    public int getDefaultKeepNumberDevice() {
        return defaultKeepNumberDevice;
    }

    public int getIconKeepNumberDevice() {
        return iconKeepNumberDevice;
    }

    public int getUnfoldKeepNumberDevice() {
        return unfoldKeepNumberDevice;
    }

    public int getBackgroundKeepNumberDevice() {
        return backgroundKeepNumberDevice;
    }

    /**
     * The default 12 * 60 gives 720 minutes, so a request is due every 12 hours unless the value
     * is replaced.
     */
    public int getRequestCloudBusinessConfigGap() {
        return requestCloudBusinessConfigGap;
    }

    /**
     * The default 3 * 60 gives 180 minutes, so the style rotates every 3 hours by default.
     */
    public int getShowTopMessageDisplayStyleGap() {
        return showTopMessageDisplayStyleGap;
    }

    public void setDefaultKeepNumberDevice(int defaultKeepNumberDevice) {
        this.defaultKeepNumberDevice = defaultKeepNumberDevice;
    }

    public void setIconKeepNumberDevice(int iconKeepNumberDevice) {
        this.iconKeepNumberDevice = iconKeepNumberDevice;
    }

    public void setUnfoldKeepNumberDevice(int unfoldKeepNumberDevice) {
        this.unfoldKeepNumberDevice = unfoldKeepNumberDevice;
    }

    public void setBackgroundKeepNumberDevice(int backgroundKeepNumberDevice) {
        this.backgroundKeepNumberDevice = backgroundKeepNumberDevice;
    }

    public void setRequestCloudBusinessConfigGap(int requestCloudBusinessConfigGap) {
        this.requestCloudBusinessConfigGap = requestCloudBusinessConfigGap;
    }

    public void setShowTopMessageDisplayStyleGap(int showTopMessageDisplayStyleGap) {
        this.showTopMessageDisplayStyleGap = showTopMessageDisplayStyleGap;
    }

    public int getCustomViewDeviceKeepNumber() {
        return customViewDeviceKeepNumber;
    }

    public void setCustomViewDeviceKeepNumber(int customViewDeviceKeepNumber) {
        this.customViewDeviceKeepNumber = customViewDeviceKeepNumber;
    }

    /**
     * Defaults to true, the only boolean in this bean that starts enabled.
     */
    public boolean getOldPermissionDialogEnable() {
        return oldPermissionDialogEnable;
    }

    public void setOldPermissionDialogEnable(boolean oldPermissionDialogEnable) {
        this.oldPermissionDialogEnable = oldPermissionDialogEnable;
    }

    /**
     * Defaults to -1, the one negative default here, so readers must handle a value below zero
     * rather than assume a count.
     */
    public int getNotificationGroupLimitCount() {
        return notificationGroupLimitCount;
    }

    public void setNotificationGroupLimitCount(int notificationGroupLimitCount) {
        this.notificationGroupLimitCount = notificationGroupLimitCount;
    }

    /**
     * Counted in hours rather than the minutes the gaps above use; the default 24 means once a
     * day.
     */
    public int getRequestFrequencyOfNotificationWhiteList() {
        return requestFrequencyOfNotificationWhiteList;
    }

    public void setRequestFrequencyOfNotificationWhiteList(int requestFrequencyOfNotificationWhiteList) {
        this.requestFrequencyOfNotificationWhiteList = requestFrequencyOfNotificationWhiteList;
    }

    public boolean isWhenShowNotificationCheckWhiteListPermission() {
        return whenShowNotificationCheckWhiteListPermission;
    }

    public void setWhenShowNotificationCheckWhiteListPermission(boolean whenShowNotificationCheckWhiteListPermission) {
        this.whenShowNotificationCheckWhiteListPermission = whenShowNotificationCheckWhiteListPermission;
    }

    /**
     * Returns the raw value, default 50; this class fixes no unit for it.
     */
    public int getNotificationPostDelay() {
        return notificationPostDelay;
    }

    public void setNotificationPostDelay(int notificationPostDelay) {
        this.notificationPostDelay = notificationPostDelay;
    }

    /**
     * The field keeps its is prefix while this setter drops it, so setAssistantEnabled and
     * isAssistantEnabled form the accessor pair.
     */
    public void setAssistantEnabled(boolean assistantEnabled) {
        isAssistantEnabled = assistantEnabled;
    }

    public boolean isAssistantEnabled() {
        return isAssistantEnabled;
    }

    public int getLoopNotificationLimit() {
        return loopNotificationLimit;
    }

    /**
     * Unlike the void setters, this returns this so calls can be chained, as
     * setPermissionWindowStyle below also does.
     */
    public CloudBusinessConfigBean setLoopNotificationLimit(int loopNotificationLimit) {
        this.loopNotificationLimit = loopNotificationLimit;
        return this;
    }

    public CloudBusinessConfigBean setPermissionWindowStyle(int permissionWindowStyle) {
        this.permissionWindowStyle = permissionWindowStyle;
        return this;
    }

    public int getPermissionWindowStyle() {
        return permissionWindowStyle;
    }

    /**
     * Defaults to 60 and has no setter; this class gives no unit for it.
     */
    public int getLoopTopInternalTime() {
        return loopTopInternalTime;
    }

    public boolean isUseRankExperiment() {
        return useRankExperiment;
    }

    public int getTopRank() {
        return topRank;
    }

    public int getReRank() {
        return reRank;
    }

    /**
     * Builds one line of comma-separated name=value pairs covering every field, for logging the
     * whole configuration at once.
     */
    @Override
    public String toString() {
        return "CloudBusinessConfigBean{"
                +"defaultKeepNumberDevice="+defaultKeepNumberDevice
                +", iconKeepNumberDevice="+iconKeepNumberDevice
                +", unfoldKeepNumberDevice="+unfoldKeepNumberDevice
                +", backgroundKeepNumberDevice="+backgroundKeepNumberDevice
                +", requestCloudBusinessConfigGap="+requestCloudBusinessConfigGap
                +", showTopMessageDisplayStyleGap="+showTopMessageDisplayStyleGap
                +", customViewDeviceKeepNumber="+customViewDeviceKeepNumber
                +", oldPermissionDialogEnable="+oldPermissionDialogEnable
                +", notificationGroupLimitCount="+ notificationGroupLimitCount
                +", requestFrequencyOfNotificationWhiteList="+requestFrequencyOfNotificationWhiteList
                +", whenShowNotificationCheckWhiteListPermission="+ whenShowNotificationCheckWhiteListPermission
                +", notificationPostDelay="+ notificationPostDelay
                +", isAssistantEnabled="+isAssistantEnabled
                +", loopNotificationLimit="+loopNotificationLimit
                +", permissionWindowStyle="+permissionWindowStyle
                +", loopTopInternalTime="+loopTopInternalTime
                +", useRankExperiment="+useRankExperiment
                +", topRank="+topRank
                +", reRank="+reRank
                +("}");
    }
}
