/*
 * Holds the cloud-delivered app limit settings as eight fields, each tagged with a ConfigIndex
 * position from 1 to 8. The two booleans start false and every number starts at 0 until a
 * constructor or setter assigns it. staticMaxCount has no accessor and is only read by toString.
 */
package com.heytap.mcs.model.appconfig;

import androidx.annotation.Keep;

import config.ConfigIndex;

/**
 * Keep stops code shrinking from removing or renaming the class and its fields, so their names
 * survive in release builds.
 */
@Keep
public class CloudAppLimitConfigBean {

    /**
     * The ConfigIndex values run 1 to 8 in field order with no gaps or repeats, so each field has
     * its own position.
     */
    @ConfigIndex(index = 1)
    int staticMaxCount;
    @ConfigIndex(index = 2)
    int apiMaxCount;
    @ConfigIndex(index = 3)
    int statisticMode;
    @ConfigIndex(index = 4)
    long obusUploadTime;
    @ConfigIndex(index = 5)
    int obusUploadNum;
    @ConfigIndex(index = 6)
    int delayTimeScreenOffSize;
    @ConfigIndex(index = 7)
    boolean hasIntelligentHeartBeatOpened = false;
    @ConfigIndex(index = 8)
    boolean monitorDataSwitch = false;

    public CloudAppLimitConfigBean() {
    }

    /**
     * The parameter order differs from the field order, so positional calls must follow this
     * signature. staticMaxCount, obusUploadTime and obusUploadNum are not set here and stay 0.
     */
    public CloudAppLimitConfigBean(
            int apiMaxCount, int delayTimeScreenOffSize, int statisticMode,
            boolean hasIntelligentHeartBeatOpened, boolean monitorDataSwitch) {
        this.apiMaxCount = apiMaxCount;
        this.delayTimeScreenOffSize = delayTimeScreenOffSize;
        this.statisticMode = statisticMode;
        this.hasIntelligentHeartBeatOpened = hasIntelligentHeartBeatOpened;
        this.monitorDataSwitch = monitorDataSwitch;
    }

    public int getObusUploadNum() {
        return obusUploadNum;
    }

    public void setObusUploadNum(int obusUploadNum) {
        this.obusUploadNum = obusUploadNum;
    }

    public long getObusUploadTime() {
        return obusUploadTime;
    }

    public void setObusUploadTime(long obusUploadTime) {
        this.obusUploadTime = obusUploadTime;
    }

    public int getStatisticMode() {
        return statisticMode;
    }

    public void setStatisticMode(int statisticMode) {
        this.statisticMode = statisticMode;
    }

    public int getApiMaxCount() {
        return apiMaxCount;
    }

    public void setApiMaxCount(int apiMaxCount) {
        this.apiMaxCount = apiMaxCount;
    }

    public int getDelayTimeScreenOffSize() {
        return delayTimeScreenOffSize;
    }

    public void setDelayTimeScreenOffSize(int delayTimeScreenOffSize) {
        this.delayTimeScreenOffSize = delayTimeScreenOffSize;
    }

    public boolean isHasIntelligentHeartBeatOpened() {
        return hasIntelligentHeartBeatOpened;
    }

    public void setHasIntelligentHeartBeatOpened(boolean hasIntelligentHeartBeatOpened) {
        this.hasIntelligentHeartBeatOpened = hasIntelligentHeartBeatOpened;
    }

    public boolean isMonitorDataSwitch() {
        return monitorDataSwitch;
    }

    public void setMonitorDataSwitch(boolean monitorDataSwitch) {
        this.monitorDataSwitch = monitorDataSwitch;
    }

    @Override
    public String toString() {
        // Lists all eight fields in index order. The two booleans print as "name = value" with
        // spaces, unlike the other fields.
        return "CloudAppLimitConfigBean{" +
                "staticMaxCount=" + staticMaxCount +
                ", apiMaxCount=" + apiMaxCount +
                ", statisticMode=" + statisticMode +
                ", obusUploadTime=" + obusUploadTime +
                ", obusUploadNum=" + obusUploadNum +
                ", delayTimeScreenOffSize=" + delayTimeScreenOffSize +
                ", hasIntelligentHeartBeatOpened = " + hasIntelligentHeartBeatOpened +
                ", monitorDataSwitch = " + monitorDataSwitch +
                '}';
    }
}
