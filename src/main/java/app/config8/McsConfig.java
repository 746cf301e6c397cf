/*
 * Holds a flat set of numeric, string and map settings, each starting from a McsConstants default
 * or a literal, reachable both as public fields and through getter and setter pairs.
 * McsConfigParser builds one instance. The constructor first applies a region-based replacement of
 * mcsStatisticConfig. The parser then overwrites single fields through the setters as it reads a
 * settings document, so document values win over both the defaults and that replacement. toString
 * turns the current values into newline-separated text that the parser writes to the debug log.
 */
package app.config8;

import android.annotation.SuppressLint;

import com.heytap.mcs.biz.location.region.McsRegionUtil;

import app.log.McsLog;

import java.util.HashMap;
import java.util.Map;

public class McsConfig {
    /**
     * Maps integer keys to strings. McsConfigParser never writes it, so it stays empty unless
     * putAppId or setAppIdMap is called.
     */
    public HashMap<Integer, String> appIdMap = new HashMap<>();
    /**
     * Starts as null, so toString prints "null" for it until a "default_app_notification_switch"
     * entry or a setter call supplies a value.
     */
    public String defaultAppNotificationSwitch;
    /**
     * Each field initialised from McsConstants keeps that default until a setter replaces it. The
     * parser calls a setter only when the document holds a matching entry with non-empty text.
     */
    public float connectFactor = McsConstants.defaultScaleOne;
    public float connectScreenFactor = McsConstants.defaultScreenFactor;
    public long connectTimeWifi = McsConstants.defaultConnectTimeWifi;
    public long connectTimeDataCm = McsConstants.defaultConnectTimeDataCm;
    public long connectTimeDataCu = McsConstants.defaultConnectTimeDataCu;
    public long connectTimeDataCt = McsConstants.defaultConnectTimeDataCt;
    public long connectTimeData = McsConstants.defaultConnectTimeData;
    public long beatTimeWifi = McsConstants.defaultBeatTimeWifi;
    public long beatTimeData = McsConstants.defaultBeatTimeData;
    public long beatTimeDataCm = McsConstants.defaultBeatTimeDataCm;
    public long beatTimeDataCu = McsConstants.defaultBeatTimeDataCu;
    public long beatTimeDataCt = McsConstants.defaultBeatTimeDataCt;
    public long beatTimeMin = McsConstants.defaultBeatTimeMin;
    public long beatTimeStep = McsConstants.defaultBeatTimeStep;
    public long beatTimeStepSuccess = McsConstants.defaultBeatTimeStepSuccess;
    /**
     * A literal default of 2 rather than a McsConstants value. Its document key is
     * "heart_beat_timeout_seconds".
     */
    public int heartBeatTimeoutSeconds = 2;
    /**
     * The five beatTimeMax fields are primitive long, but their getters return Long and their
     * setters take Long. The getters box the value, and the setters unbox it, so passing null to
     * one of those setters throws NullPointerException.
     */
    public long beatTimeMaxCm = McsConstants.defaultBeatTimeMaxCm;
    public long beatTimeMaxCt = McsConstants.defaultBeatTimeMaxCt;
    public long beatTimeMaxCu = McsConstants.defaultBeatTimeMaxCu;
    public long beatTimeMaxData = McsConstants.defaultBeatTimeMaxData;
    public long beatTimeMaxWifi = McsConstants.defaultBeatTimeMaxWifi;
    public int connectionTimeout = McsConstants.defaultConnectionTimeout;
    public int statusMcs  = McsConstants.defaultStatusMcs;
    public int reconnectionNumber = McsConstants.defaultReconnectionNumber;
    public int maxSptDataMessageInQueue = McsConstants.defaultMaxSptDataQueue;
    public int maxSptNotiMessageInQueue = McsConstants.defaultMaxSptNotiQueue;
    /**
     * This default can be replaced twice: by the constructor's region check, and afterwards by a
     * hexadecimal "mcs_statistic_config" entry read by the parser.
     */
    public int mcsStatisticConfig = McsConstants.defaultMcsStatisticConfig;
    public boolean instantMessageStatUpload = McsConstants.defaultInstantMessageStatUpload;
    /**
     * A literal default with no McsConstants counterpart. It is set from "sms_push_state".
     */
    public int smsPushState = -1;
    public int smsPushInitLimit = 6;
    /**
     * Shares its default with McsConstants.defaultBeatTime, not with any connect-time constant.
     */
    public long keyIntervalConnectTime = McsConstants.defaultBeatTime;
    public int thresholdHeartBeatCountOfHighQuantityConnectCondition = 1;
    public int maxImmediateConnectCountInBadConnectSituation = 3;
    /**
     * 15 * 60 * 1000 evaluates to 900000 in int arithmetic, which fits in an int, and the result
     * is then widened to long.
     */
    public long currentCircleTimeOfRestartConnectImmediate = 15 * 60 * 1000;
    /**
     * Starts as McsConstants.previousConfigDate and is replaced by the document's "version" entry
     * without any conversion.
     */
    public String version = McsConstants.previousConfigDate;

    /**
     * Suppresses the Android lint suggestion to use SparseArray instead of the Integer-keyed
     * HashMap that this construction initialises.
     */
    @SuppressLint("UseSparseArrays")
    public McsConfig() {
        // This runs during construction, before the parser applies any entry. If McsRegionUtil
        // reports the EU or US region, mcsStatisticConfig gets a fixed value here, but a later
        // "mcs_statistic_config" entry still overrides it.
        if (McsRegionUtil.isEuRegion() || McsRegionUtil.isUsRegion()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("isWesternEurope! NOT forbidden to collect user private information!");
            }
            mcsStatisticConfig = -3008;
        }
    }

    public int getMaxSptNotiMessageInQueue() {
        return this.maxSptNotiMessageInQueue;
    }

    /**
     * Autoboxes the primitive field into a new or cached Long on each call.
     */
    public Long getBeatTimeMaxWifi() {
        return this.beatTimeMaxWifi;
    }

    public int getMcsStatisticConfig() {
        return this.mcsStatisticConfig;
    }

    public long getBeatTimeMin() {
        return this.beatTimeMin;
    }

    public float getConnectScreenFactor() {
        return this.connectScreenFactor;
    }

    public int getSmsPushInitLimit() {
        return this.smsPushInitLimit;
    }

    public int getSmsPushState() {
        return this.smsPushState;
    }

    public int getStatusMcs() {
        return this.statusMcs;
    }

    public int getThresholdHeartBeatCountOfHighQuantityConnectCondition() {
        return this.thresholdHeartBeatCountOfHighQuantityConnectCondition;
    }

    public String getVersion() {
        return this.version;
    }

    public long getBeatTimeWifi() {
        return this.beatTimeWifi;
    }

    public boolean isInstantMessageStatUpload() {
        return this.instantMessageStatUpload;
    }

    public void setBeatTimeStep(long beatTimeStep) {
        this.beatTimeStep = beatTimeStep;
    }

    public void setBeatTimeStepSuccess(long beatTimeStepSuccess) {
        this.beatTimeStepSuccess = beatTimeStepSuccess;
    }

    public void setConnectTimeDataCm(long connectTimeDataCm) {
        this.connectTimeDataCm = connectTimeDataCm;
    }

    public void setConnectTimeDataCt(long connectTimeDataCt) {
        this.connectTimeDataCt = connectTimeDataCt;
    }

    public void setConnectTimeDataCu(long connectTimeDataCu) {
        this.connectTimeDataCu = connectTimeDataCu;
    }

    public void setConnectTimeData(long connectTimeData) {
        this.connectTimeData = connectTimeData;
    }

    public void setConnectTimeWifi(long connectTimeWifi) {
        this.connectTimeWifi = connectTimeWifi;
    }

    public void setReconnectionNumber(int reconnectionNumber) {
        this.reconnectionNumber = reconnectionNumber;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setCurrentCircleTimeOfRestartConnectImmediate(long currentCircleTimeOfRestartConnectImmediate) {
        this.currentCircleTimeOfRestartConnectImmediate = currentCircleTimeOfRestartConnectImmediate;
    }

    public void setBeatTimeData(long beatTimeData) {
        this.beatTimeData = beatTimeData;
    }

    public void setBeatTimeDataCm(long beatTimeDataCm) {
        this.beatTimeDataCm = beatTimeDataCm;
    }

    public void setBeatTimeDataCt(long beatTimeDataCt) {
        this.beatTimeDataCt = beatTimeDataCt;
    }

    public void setBeatTimeDataCu(long beatTimeDataCu) {
        this.beatTimeDataCu = beatTimeDataCu;
    }

    /**
     * HashMap.put replaces the string already stored under the same key, so the last call for a
     * key wins.
     */
    public void putAppId(int i, String str) {
        this.appIdMap.put(i, str);
    }

    public void setDefaultAppNotificationSwitch(String defaultAppNotificationSwitch) {
        this.defaultAppNotificationSwitch = defaultAppNotificationSwitch;
    }

    public long getBeatTimeStep() {
        return this.beatTimeStep;
    }

    public void setConnectFactor(float connectFactor) {
        this.connectFactor = connectFactor;
    }

    public long getBeatTimeStepSuccess() {
        return this.beatTimeStepSuccess;
    }

    public void setHeartBeatTimeoutSeconds(int heartBeatTimeoutSeconds) {
        this.heartBeatTimeoutSeconds = heartBeatTimeoutSeconds;
    }

    public long getConnectTimeDataCm() {
        return this.connectTimeDataCm;
    }

    public void setKeyIntervalConnectTime(long keyIntervalConnectTime) {
        this.keyIntervalConnectTime = keyIntervalConnectTime;
    }

    public void setInstantMessageStatUpload(boolean instantMessageStatUpload) {
        this.instantMessageStatUpload = instantMessageStatUpload;
    }

    /**
     * Stores the given map reference as is. Later changes to the caller's map show here. A null
     * map makes toString throw NullPointerException when it iterates.
     */
    public void setAppIdMap(HashMap<Integer, String> appIdMap) {
        this.appIdMap = appIdMap;
    }

    public void setBeatTimeMaxCm(Long beatTimeMaxCm) {
        this.beatTimeMaxCm = beatTimeMaxCm;
    }

    public void setBeatTimeMaxCt(Long beatTimeMaxCt) {
        this.beatTimeMaxCt = beatTimeMaxCt;
    }

    public void setBeatTimeMaxCu(Long beatTimeMaxCu) {
        this.beatTimeMaxCu = beatTimeMaxCu;
    }

    public void setBeatTimeMaxData(Long beatTimeMaxData) {
        this.beatTimeMaxData = beatTimeMaxData;
    }

    public long getConnectTimeDataCt() {
        return this.connectTimeDataCt;
    }

    public long getConnectTimeDataCu() {
        return this.connectTimeDataCu;
    }

    public long getConnectTimeData() {
        return this.connectTimeData;
    }

    public long getConnectTimeWifi() {
        return this.connectTimeWifi;
    }

    /**
     * Returns reconnectionNumber, the value set by setReconnectionNumber or the
     * "reconnection_number" entry.
     */
    public int getConnectionNumber() {
        return this.reconnectionNumber;
    }

    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public long getCurrentCircleTimeOfRestartConnectImmediate() {
        return this.currentCircleTimeOfRestartConnectImmediate;
    }

    public long getBeatTimeData() {
        return this.beatTimeData;
    }

    public long getBeatTimeDataCm() {
        return this.beatTimeDataCm;
    }

    public long getBeatTimeDataCt() {
        return this.beatTimeDataCt;
    }

    public long getBeatTimeDataCu() {
        return this.beatTimeDataCu;
    }

    public String getDefaultAppNotificationSwitch() {
        return this.defaultAppNotificationSwitch;
    }

    public void setBeatTimeMin(long beatTimeMin) {
        this.beatTimeMin = beatTimeMin;
    }

    public void setConnectScreenFactor(float connectScreenFactor) {
        this.connectScreenFactor = connectScreenFactor;
    }

    public void setSmsPushInitLimit(int smsPushInitLimit) {
        this.smsPushInitLimit = smsPushInitLimit;
    }

    public void setSmsPushState(int smsPushState) {
        this.smsPushState = smsPushState;
    }

    public void setStatusMcs(int statusMcs) {
        this.statusMcs = statusMcs;
    }

    public void setThresholdHeartBeatCountOfHighQuantityConnectCondition(int thresholdHeartBeatCountOfHighQuantityConnectCondition) {
        this.thresholdHeartBeatCountOfHighQuantityConnectCondition = thresholdHeartBeatCountOfHighQuantityConnectCondition;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBeatTimeWifi(long beatTimeWifi) {
        this.beatTimeWifi = beatTimeWifi;
    }

    public float getConnectFactor() {
        return this.connectFactor;
    }

    public long getKeyIntervalConnectTime() {
        return this.keyIntervalConnectTime;
    }

    public int getHeartBeatTimeoutSeconds() {
        return this.heartBeatTimeoutSeconds;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes affect this object and what toString
     * prints.
     */
    public HashMap<Integer, String> getAppIdMap() {
        return this.appIdMap;
    }

    public Long getBeatTimeMaxCm() {
        return this.beatTimeMaxCm;
    }

    public Long getBeatTimeMaxCt() {
        return this.beatTimeMaxCt;
    }

    public Long getBeatTimeMaxCu() {
        return this.beatTimeMaxCu;
    }

    public Long getBeatTimeMaxData() {
        return this.beatTimeMaxData;
    }

    public void setMaxImmediateConnectCountInBadConnectSituation(int maxImmediateConnectCountInBadConnectSituation) {
        this.maxImmediateConnectCountInBadConnectSituation = maxImmediateConnectCountInBadConnectSituation;
    }

    public void setMaxSptDataMessageInQueue(int maxSptDataMessageInQueue) {
        this.maxSptDataMessageInQueue = maxSptDataMessageInQueue;
    }

    public void setMaxSptNotiMessageInQueue(int maxSptNotiMessageInQueue) {
        this.maxSptNotiMessageInQueue = maxSptNotiMessageInQueue;
    }

    public void setMcsStatisticConfig(int mcsStatisticConfig) {
        this.mcsStatisticConfig = mcsStatisticConfig;
    }

    public void setBeatTimeMaxWifi(Long beatTimeMaxWifi) {
        this.beatTimeMaxWifi = beatTimeMaxWifi;
    }

    @Override // java.lang.Object
    public String toString() {
        // Several labels differ from the field names. For example, reconnectionNumber is printed
        // as mConnectionNumber and keyIntervalConnectTime as mImmediateConnectIntervalTime, so log
        // readers must go by the labels.
        StringBuilder sb = new StringBuilder();
        sb.append("mVersion=");
        sb.append(this.version);
        sb.append("\nmConnectionTimeOut=");
        sb.append(this.connectionTimeout);
        sb.append("\nmDataBeatTime=");
        sb.append(this.beatTimeData);
        sb.append("\nmDataCtBeatTime=");
        sb.append(this.beatTimeDataCt);
        sb.append("\nmDataCuBeatTime=");
        sb.append(this.beatTimeDataCu);
        sb.append("\nmDataCmBeatTime=");
        sb.append(this.beatTimeDataCm);
        sb.append("\nmWifiBeatTime=");
        sb.append(this.beatTimeWifi);
        sb.append("\nmMinBeatTime=");
        sb.append(this.beatTimeMin);
        sb.append("\nmMaxWifiBeatTime=");
        sb.append(this.beatTimeMaxWifi);
        sb.append("\nmMaxCtBeatTime=");
        sb.append(this.beatTimeMaxCt);
        sb.append("\nmMaxCuBeatTime=");
        sb.append(this.beatTimeMaxCu);
        sb.append("\nmMaxCmBeatTime=");
        sb.append(this.beatTimeMaxCm);
        sb.append("\nmMaxDataBeatTime=");
        sb.append(this.beatTimeMaxData);
        sb.append("\nmBeatTimeStep=");
        sb.append(this.beatTimeStep);
        sb.append("\nmBeatTimeStepSuccess=");
        sb.append(this.beatTimeStepSuccess);
        sb.append("\nmConnectionNumber=");
        sb.append(this.reconnectionNumber);
        sb.append("\nmMaxSizeInSptDataMessage=");
        sb.append(this.maxSptDataMessageInQueue);
        sb.append("\nmMaxSizeInSptNotiMessage=");
        sb.append(this.maxSptNotiMessageInQueue);
        sb.append("\nmMcsStatConfig=");
        // Prints the int as eight lowercase hex digits with zero padding: 255 becomes 000000ff.
        // Negative values print as their 32-bit two's-complement form. The parser reads this field
        // in hex too, but Integer.parseInt with radix 16 rejects values whose top bit is set.
        sb.append(String.format("%08x", new Object[]{Integer.valueOf(this.mcsStatisticConfig)}));
        sb.append("\nheartBeatTimeoutSecond=");
        sb.append(this.heartBeatTimeoutSeconds);
        sb.append("\nmImmediateConnectIntervalTime=");
        sb.append(this.keyIntervalConnectTime);
        sb.append("\nthresholdHeartBeatCountOfHighQuantityConnectCondition = ");
        sb.append(this.thresholdHeartBeatCountOfHighQuantityConnectCondition);
        sb.append("\nmaxImmediateConnectCountInBadConnectSituation = ");
        sb.append(this.maxImmediateConnectCountInBadConnectSituation);
        sb.append("\ncurrentCircleTimeOfRestartConnectImmediate = ");
        sb.append(this.currentCircleTimeOfRestartConnectImmediate);
        sb.append("\ndefaultAppNotificationSwitch = ");
        sb.append(this.defaultAppNotificationSwitch);
        sb.append("\nmMapAppId = ");
        // HashMap iteration order is not defined, so the entries print in no guaranteed order. An
        // empty map leaves nothing after the label.
        for (Map.Entry<Integer, String> entry : this.appIdMap.entrySet()) {
            sb.append(" ");
            sb.append(entry.getKey());
            sb.append(" : ");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    public int getMaxImmediateConnectCountInBadConnectSituation() {
        return this.maxImmediateConnectCountInBadConnectSituation;
    }

    public int getMaxSptDataMessageInQueue() {
        return this.maxSptDataMessageInQueue;
    }
}
