/*
 * Holds the tuning values of the pushmcs100 cloud configuration: call and statistic limits, upload
 * settings, a screen-off delay, heartbeat settings and connection switches. Each field carries a
 * distinct FieldIndex from 1 to 19, and @Keep stops shrinking from stripping or renaming the class
 * and its members. Defaults come from two places: field initializers hold the heartbeat values and
 * switches, and the no-argument constructor sets the limit and reconnect values. Which defaults
 * apply therefore depends on the constructor used.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

import com.heytap.codec.omtt.OmttToStringHelper;

@Keep
public class CloudAppLimitConfigBean {
    public static final String CLOUD_CONFIG_CODE = "pushmcs100";
    @FieldIndex(index = 2)
    int apiMaxCount;
    @FieldIndex(index = 6)
    int delayTimeScreenOffSize;
    @FieldIndex(index = 19)
    int frequencyConnectInterConnectTime;
    @FieldIndex(index = 18)
    int frequencyConnectThresholdCount;
    /**
     * The initializers set initHeartBeatInterval to 300, heartBeatStableStatusSuccessCount to 2,
     * intelligentHeartBeatStep to -10 and lastHeartBeatInterval to 150; neither constructor
     * changes them.
     */
    @FieldIndex(index = 15)
    int initHeartBeatInterval = 300;
    @FieldIndex(index = 17)
    int heartBeatStableStatusSuccessCount = 2;
    @FieldIndex(index = 14)
    int intelligentHeartBeatStep = -10;
    @FieldIndex(index = 16)
    int lastHeartBeatInterval = 150;
    @FieldIndex(index = 5)
    int obusUploadNum;
    @FieldIndex(index = 4)
    long obusUploadTime;
    @FieldIndex(index = 13)
    int offScreenHasIntelligentHeartBeatOpened = 0;
    @FieldIndex(index = 3)
    int statisticMode;
    @FieldIndex(index = 1)
    int staticMaxCount;

    /**
     * With either constructor, notificationClassifySwitch and useExperiment keep their initial
     * value of true; the full constructor overwrites the other four booleans.
     */
    @FieldIndex(index = 7)
    boolean hasIntelligentHeartBeatOpened = false;
    @FieldIndex(index = 8)
    boolean monitorDataSwitch = false;
    @FieldIndex(index = 9)
    boolean notificationClassifySwitch = true;
    @FieldIndex(index = 10)
    boolean modemHeartbeatSwitch = false;
    @FieldIndex(index = 11)
    boolean connectorImmediateReconnect = true;
    @FieldIndex(index = 12)
    boolean useExperiment = true;

    /**
     * Sets apiMaxCount to 2, statisticMode to 1, delayTimeScreenOffSize to 10,
     * frequencyConnectThresholdCount to 3 and frequencyConnectInterConnectTime to 180.
     * staticMaxCount, obusUploadTime and obusUploadNum stay 0.
     */
    public CloudAppLimitConfigBean() {
        this.apiMaxCount = 2;
        this.statisticMode = 1;
        this.delayTimeScreenOffSize = 10;
        this.frequencyConnectThresholdCount = 3;
        this.frequencyConnectInterConnectTime = 180;
    }

    /**
     * Field initializers run before these assignments, so the heartbeat values,
     * offScreenHasIntelligentHeartBeatOpened, notificationClassifySwitch and useExperiment keep
     * their defaults, and staticMaxCount and both obus fields stay 0. The argument order differs
     * from the field order: delayTimeScreenOffSize comes second and statisticMode third. Both are
     * ints, so swapping the two arguments still compiles.
     */
    public CloudAppLimitConfigBean(int apiMaxCount, int delayTimeScreenOffSize, int statisticMode, boolean hasIntelligentHeartBeatOpened, boolean monitorDataSwitch, boolean modemHeartbeatSwitch, boolean connectorImmediateReconnect, int frequencyConnectThresholdCount, int frequencyConnectInterConnectTime) {
        this.apiMaxCount = apiMaxCount;
        this.delayTimeScreenOffSize = delayTimeScreenOffSize;
        this.statisticMode = statisticMode;
        this.hasIntelligentHeartBeatOpened = hasIntelligentHeartBeatOpened;
        this.monitorDataSwitch = monitorDataSwitch;
        this.modemHeartbeatSwitch = modemHeartbeatSwitch;
        this.connectorImmediateReconnect = connectorImmediateReconnect;
        this.frequencyConnectThresholdCount = frequencyConnectThresholdCount;
        this.frequencyConnectInterConnectTime = frequencyConnectInterConnectTime;
    }

    public int getApiMaxCount() {
        return this.apiMaxCount;
    }

    public int getDelayTimeScreenOffSize() {
        return this.delayTimeScreenOffSize;
    }

    public int getFrequencyConnectInterConnectTime() {
        return this.frequencyConnectInterConnectTime;
    }

    public int getFrequencyConnectThresholdCount() {
        return this.frequencyConnectThresholdCount;
    }

    public int getObusUploadNum() {
        return this.obusUploadNum;
    }

    public long getObusUploadTime() {
        return this.obusUploadTime;
    }

    /**
     * True only when the stored int is exactly 1; for example, 0 and 2 both return false, and the
     * setter accepts any int.
     */
    public boolean getOffScreenHasIntelligentHeartBeatOpened() {
        return this.offScreenHasIntelligentHeartBeatOpened == 1;
    }

    public int getStatisticMode() {
        return this.statisticMode;
    }

    public boolean isConnectorImmediateReconnect() {
        return this.connectorImmediateReconnect;
    }

    public boolean isIntelligentHeartBeatOpened() {
        return this.hasIntelligentHeartBeatOpened;
    }

    public boolean isMonitorDataSwitch() {
        return this.monitorDataSwitch;
    }

    public boolean isNotificationClassifySwitch() {
        return this.notificationClassifySwitch;
    }

    public boolean isUseExperiment() {
        return this.useExperiment;
    }

    public void setApiMaxCount(int apiMaxCount) {
        this.apiMaxCount = apiMaxCount;
    }

    public void setConnectorImmediateReconnect(boolean connectorImmediateReconnect) {
        this.connectorImmediateReconnect = connectorImmediateReconnect;
    }

    public void setDelayTimeScreenOffSize(int delayTimeScreenOffSize) {
        this.delayTimeScreenOffSize = delayTimeScreenOffSize;
    }

    public void setFrequencyConnectInterConnectTime(int frequencyConnectInterConnectTime) {
        this.frequencyConnectInterConnectTime = frequencyConnectInterConnectTime;
    }

    public void setFrequencyConnectThresholdCount(int frequencyConnectThresholdCount) {
        this.frequencyConnectThresholdCount = frequencyConnectThresholdCount;
    }

    public void setMonitorDataSwitch(boolean monitorDataSwitch) {
        this.monitorDataSwitch = monitorDataSwitch;
    }

    public void setNotificationClassifySwitch(boolean notificationClassifySwitch) {
        this.notificationClassifySwitch = notificationClassifySwitch;
    }

    public void setObusUploadNum(int obusUploadNum) {
        this.obusUploadNum = obusUploadNum;
    }

    public void setObusUploadTime(long obusUploadTime) {
        this.obusUploadTime = obusUploadTime;
    }

    public void setOffScreenHasIntelligentHeartBeatOpened(int offScreenHasIntelligentHeartBeatOpened) {
        this.offScreenHasIntelligentHeartBeatOpened = offScreenHasIntelligentHeartBeatOpened;
    }

    public void setStatisticMode(int statisticMode) {
        this.statisticMode = statisticMode;
    }

    public void setUseExperiment(boolean useExperiment) {
        this.useExperiment = useExperiment;
    }

    /**
     * Prints every field except frequencyConnectThresholdCount and ends with
     * frequencyConnectInterConnectTime, which OmttToStringHelper.appendClosing appends along with
     * the closing brace. offScreenHasIntelligentHeartBeatOpened appears as its raw int, not as the
     * boolean the getter returns.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CloudAppLimitConfigBean{staticMaxCount=");
        sb.append(this.staticMaxCount);
        sb.append(", apiMaxCount=");
        sb.append(this.apiMaxCount);
        sb.append(", statisticMode=");
        sb.append(this.statisticMode);
        sb.append(", obusUploadTime=");
        sb.append(this.obusUploadTime);
        sb.append(", obusUploadNum=");
        sb.append(this.obusUploadNum);
        sb.append(", delayTimeScreenOffSize=");
        sb.append(this.delayTimeScreenOffSize);
        sb.append(", monitorDataSwitch = ");
        sb.append(this.monitorDataSwitch);
        sb.append(", notificationClassifySwitch = ");
        sb.append(this.notificationClassifySwitch);
        sb.append(", modemHeartbeatSwitch = ");
        sb.append(this.modemHeartbeatSwitch);
        sb.append(", useExperiment = ");
        sb.append(this.useExperiment);
        sb.append(", offScreenHasIntelligentHeartBeatOpened = ");
        sb.append(this.offScreenHasIntelligentHeartBeatOpened);
        sb.append(", intelligentHeartBeatStep = ");
        sb.append(this.intelligentHeartBeatStep);
        sb.append(", initHeartBeatInterval = ");
        sb.append(this.initHeartBeatInterval);
        sb.append(", lastHeartBeatInterval = ");
        sb.append(this.lastHeartBeatInterval);
        sb.append(", heartBeatStableStatusSuccessCount = ");
        sb.append(this.heartBeatStableStatusSuccessCount);
        sb.append(", hasIntelligentHeartBeatOpened = ");
        sb.append(this.hasIntelligentHeartBeatOpened);
        sb.append(", connectorImmediateReconnect = ");
        sb.append(this.connectorImmediateReconnect);
        sb.append(", frequencyConnectInterConnectTime = ");
        return OmttToStringHelper.appendClosing(sb, this.frequencyConnectInterConnectTime, '}');
    }
}
