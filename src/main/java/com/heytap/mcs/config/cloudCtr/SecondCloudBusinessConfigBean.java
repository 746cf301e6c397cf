/*
 * Holds nineteen indexed business settings for config code "business_config_2": counts, intervals,
 * switches and three string settings, each with a default given at declaration. The getters and
 * setters only copy values and never check ranges, so any code that needs bounds must enforce them
 * itself. The boolean fields at indexes 9, 10, 11 and 16 have getters but no setters, so this
 * class cannot change them from their false defaults. @Keep tells Android shrinking tools to
 * retain the class.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class SecondCloudBusinessConfigBean {
    /**
     * Differs from CloudBusinessConfigProvider's code "business_config" only by the "_2" suffix,
     * so the two must not be swapped.
     */
    public static final String CLOUD_CONFIG_CODE = "business_config_2";

    /**
     * 息屏消息外露时间间隔
     */
    @FieldIndex(index = 1)
    int screenOnMessageShowGap = 10;
    /**
     * 息屏消息外露数量限制
     */
    @FieldIndex(index = 2)
    int screenOnMessageShowLimit = 1;
    /**
     * 循环榜展示个数限制
     */
    @FieldIndex(index = 3)
    int loopRankingNotificationLimit = 1;
    /**
     * 循环榜循环机制时间间隔
     */
    @FieldIndex(index = 4)
    int loopRankingInternalTime = 60;
    /**
     * 循环榜素材更新时间间隔
     */
    @FieldIndex(index = 5)
    int updateRankingMaterialInternalTime = 600000;
    /**
     * 分类配置消息屏蔽时间间隔
     */
    @FieldIndex(index = 6)
    int categoryConfigSuppressInternalTime = 24;
    /**
     * 下载动画监听时间间隔
     */
    @FieldIndex(index = 7)
    int downloadNotificationListeningTime = 24;
    /**
     * 客户端广播上报C2S每日广播额度
     */
    @FieldIndex(index = 8)
    int c2sBroadcastDailyQuota = 160;
    /**
     * 灵动化息屏消息/下拉通知栏自动消失时间gap
     * <p>
     * 是否实验中
     */
    @FieldIndex(index = 9)
    boolean screenOnTimeGapExperiment = false;
    /**
     * 灵动化息屏消息/下拉通知栏自动消失时间gap
     * <p>
     * 是否应用灵动化实验gap
     */
    @FieldIndex(index = 10)
    boolean useTopTimeGapExperiment = false;
    /**
     * 灵动化息屏消息/下拉通知栏自动消失时间gap
     * <p>
     * 是否应用循环机制实验gap
     */
    @FieldIndex(index = 11)
    boolean circularTimeGapExperiment = false;
    /**
     * 角标数量取值范围
     */
    @FieldIndex(index = 12)
    String badgeCountRange = "1";
    /**
     * 下拉通知的自动判断消息条数
     * <p>
     * 默认0
     */
    @FieldIndex(index = 13)
    int topNotificationBarExpandJudgeMessageLimit = 0;

    /**
     * Defaults to 100. setDeepThinkerFenceLimit accepts any int, including zero or a negative
     * value, without a check.
     */
    @FieldIndex(index = 14)
    int deepThinkerFenceLimit = 100;

    /**
     * Defaults to true and, unlike olaEnable below it, can be changed through
     * setDeepThinkerSwitch.
     */
    @FieldIndex(index = 15)
    boolean deepThinkerSwitch = true;

    /**
     * Defaults to false, and no method in this class changes it, so it is read-only through
     * isOlaEnable.
     */
    @FieldIndex(index = 16)
    boolean olaEnable = false;

    /**
     * Stored as one unparsed string that defaults to "980,369". Splitting it and parsing the two
     * parts is left to the reader of getBigPictureAspectRatio.
     */
    @FieldIndex(index = 17)
    String bigPictureAspectRatio = "980,369";

    /**
     * Defaults to 20. Like the other ints, it is kept as given by its setter with no lower or
     * upper bound.
     */
    @FieldIndex(index = 18)
    int desktopStatisticThreshold = 20;

    /**
     * Stored as a single string and never split here. Any parsing into separate package names
     * happens in the caller.
     */
    @FieldIndex(index = 19)
    String desktopStatisticPackageNames = "";

    /**
     * Returns the string as stored, "1" by default. Turning it into a number or a range is left to
     * the caller, which must also cope with null after setBadgeCountRange(null).
     */
    public String getBadgeCountRange() {
        return badgeCountRange;
    }

    public String getBigPictureAspectRatio() {
        return bigPictureAspectRatio;
    }

    /**
     * Returns 160 unless changed. Nothing here counts broadcasts or enforces the quota; this is
     * only the configured number.
     */
    public int getC2sBroadcastDailyQuota() {
        return c2sBroadcastDailyQuota;
    }

    public int getCategoryConfigSuppressInternalTime() {
        return categoryConfigSuppressInternalTime;
    }

    public int getDeepThinkerFenceLimit() {
        return deepThinkerFenceLimit;
    }

    /**
     * Uses the get prefix for a boolean, while most other boolean getters here use is. Callers
     * must use this exact name.
     */
    public boolean getDeepThinkerSwitch() {
        return deepThinkerSwitch;
    }

    public String getDesktopStatisticPackageNames() {
        return desktopStatisticPackageNames;
    }

    public int getDesktopStatisticThreshold() {
        return desktopStatisticThreshold;
    }

    public int getDownloadNotificationListeningTime() {
        return downloadNotificationListeningTime;
    }

    public int getLoopRankingInternalTime() {
        return loopRankingInternalTime;
    }

    public int getLoopRankingNotificationLimit() {
        return loopRankingNotificationLimit;
    }

    public int getScreenOnMessageShowGap() {
        return screenOnMessageShowGap;
    }

    public int getScreenOnMessageShowLimit() {
        return screenOnMessageShowLimit;
    }

    public int getTopNotificationBarExpandJudgeMessageLimit() {
        return topNotificationBarExpandJudgeMessageLimit;
    }

    public int getUpdateRankingMaterialInternalTime() {
        return updateRankingMaterialInternalTime;
    }

    /**
     * The three experiment flags at indexes 9 to 11 are separate booleans. Nothing here stops more
     * than one of them being true at the same time.
     */
    public boolean isCircularTimeGapExperiment() {
        return circularTimeGapExperiment;
    }

    public boolean isOlaEnable() {
        return olaEnable;
    }

    public boolean isScreenOnTimeGapExperiment() {
        return screenOnTimeGapExperiment;
    }

    public boolean isUseTopTimeGapExperiment() {
        return useTopTimeGapExperiment;
    }

    /**
     * Setters store the value without any check. For example, setScreenOnMessageShowLimit(-1)
     * leaves the field at -1, and a null string is kept as null.
     */
    public void setBadgeCountRange(String badgeCountRange) {
        this.badgeCountRange = badgeCountRange;
    }

    public void setBigPictureAspectRatio(String bigPictureAspectRatio) {
        this.bigPictureAspectRatio = bigPictureAspectRatio;
    }

    public void setC2sBroadcastDailyQuota(int c2sBroadcastDailyQuota) {
        this.c2sBroadcastDailyQuota = c2sBroadcastDailyQuota;
    }

    public void setCategoryConfigSuppressInternalTime(int categoryConfigSuppressInternalTime) {
        this.categoryConfigSuppressInternalTime = categoryConfigSuppressInternalTime;
    }

    public void setDeepThinkerFenceLimit(int deepThinkerFenceLimit) {
        this.deepThinkerFenceLimit = deepThinkerFenceLimit;
    }

    public void setDeepThinkerSwitch(boolean deepThinkerSwitch) {
        this.deepThinkerSwitch = deepThinkerSwitch;
    }

    public void setDesktopStatisticPackageNames(String desktopStatisticPackageNames) {
        this.desktopStatisticPackageNames = desktopStatisticPackageNames;
    }

    public void setDesktopStatisticThreshold(int desktopStatisticThreshold) {
        this.desktopStatisticThreshold = desktopStatisticThreshold;
    }

    public void setDownloadNotificationListeningTime(int downloadNotificationListeningTime) {
        this.downloadNotificationListeningTime = downloadNotificationListeningTime;
    }

    public void setLoopRankingInternalTime(int loopRankingInternalTime) {
        this.loopRankingInternalTime = loopRankingInternalTime;
    }

    public void setLoopRankingNotificationLimit(int loopRankingNotificationLimit) {
        this.loopRankingNotificationLimit = loopRankingNotificationLimit;
    }

    public void setScreenOnMessageShowGap(int screenOnMessageShowGap) {
        this.screenOnMessageShowGap = screenOnMessageShowGap;
    }

    public void setScreenOnMessageShowLimit(int screenOnMessageShowLimit) {
        this.screenOnMessageShowLimit = screenOnMessageShowLimit;
    }

    public void setTopNotificationBarExpandJudgeMessageLimit(int topNotificationBarExpandJudgeMessageLimit) {
        this.topNotificationBarExpandJudgeMessageLimit = topNotificationBarExpandJudgeMessageLimit;
    }

    public void setUpdateRankingMaterialInternalTime(int updateRankingMaterialInternalTime) {
        this.updateRankingMaterialInternalTime = updateRankingMaterialInternalTime;
    }

    @Override
    public String toString() {
        // Prints all nineteen fields in index order. Only the three string values are wrapped in
        // quotes, so they stand apart from the numbers and booleans in logs.
        StringBuilder buffer = new StringBuilder();
        buffer.append("SecondCloudBusinessConfigBean{");
        buffer.append("screenOnMessageShowGap=").append(this.screenOnMessageShowGap);
        buffer.append(", screenOnMessageShowLimit=").append(this.screenOnMessageShowLimit);
        buffer.append(", loopRankingNotificationLimit=").append(this.loopRankingNotificationLimit);
        buffer.append(", loopRankingInternalTime=").append(this.loopRankingInternalTime);
        buffer.append(", updateRankingMaterialInternalTime=").append(this.updateRankingMaterialInternalTime);
        buffer.append(", categoryConfigSuppressInternalTime=").append(this.categoryConfigSuppressInternalTime);
        buffer.append(", downloadNotificationListeningTime=").append(this.downloadNotificationListeningTime);
        buffer.append(", c2sBroadcastDailyQuota=").append(this.c2sBroadcastDailyQuota);
        buffer.append(", screenOnTimeGapExperiment=").append(this.screenOnTimeGapExperiment);
        buffer.append(", useTopTimeGapExperiment=").append(this.useTopTimeGapExperiment);
        buffer.append(", circularTimeGapExperiment=").append(this.circularTimeGapExperiment);
        buffer.append(", badgeCountRange='").append(this.badgeCountRange).append('\'');
        buffer.append(", topNotificationBarExpandJudgeMessageLimit=").append(this.topNotificationBarExpandJudgeMessageLimit);
        buffer.append(", deepThinkerFenceLimit=").append(this.deepThinkerFenceLimit);
        buffer.append(", deepThinkerSwitch=").append(this.deepThinkerSwitch);
        buffer.append(", olaEnable=").append(this.olaEnable);
        buffer.append(", bigPictureAspectRatio='").append(this.bigPictureAspectRatio).append('\'');
        buffer.append(", desktopStatisticThreshold=").append(this.desktopStatisticThreshold);
        buffer.append(", desktopStatisticPackageNames='").append(this.desktopStatisticPackageNames).append('\'');
        buffer.append('}');
        return buffer.toString();
    }
}
