/*
 * Holds connection timing, beat timing, queue limits, statistics and SMS push settings as public
 * mutable fields, each starting from a McsConstants default or, for the two sms fields, a literal.
 * loadConfig replaces each of the 29 fields from ConfigStore and passes the same defaults as
 * fallbacks, so a key missing from the store leaves that field at its default. The setters and
 * most getters only touch the in-memory field and never write to the store, so values set before a
 * later loadConfig call are overwritten. getMcsStatisticConfig alone reads the store instead of
 * its field.
 */
package app.config8;

import com.heytap.mcs.taldalor.mmkv.ConfigStore;

/**
 * All fields are public, so code can assign them directly instead of calling the setters; both
 * paths have the same effect because each setter only assigns.
 */
public class ConnectConfig {

    /**
     * Field initializers read the non-final McsConstants defaults when the object is built. A
     * default reassigned before construction is picked up here; one reassigned afterwards reaches
     * this object only through loadConfig's fallback when the store lacks the key.
     */
    public float connectFactor = McsConstants.defaultScaleOne;
    public float connectScreenFactor = McsConstants.defaultScreenFactor;
    public long connectTimeWifi = McsConstants.defaultConnectTimeWifi;
    public long connectTimeDataCm = McsConstants.defaultConnectTimeDataCm;
    public long connectTimeDataCu = McsConstants.defaultConnectTimeDataCu;
    public long connectTimeDataCt = McsConstants.defaultConnectTimeDataCt;
    public long connectTimeData = McsConstants.defaultConnectTimeData;
    /**
     * Every beat and connect time field starts at 285000, so a fresh object gives Wifi, Data, Cm,
     * Cu and Ct the same value until loadConfig finds stored ones.
     */
    public long beatTimeWifi = McsConstants.defaultBeatTimeWifi;
    public long beatTimeData = McsConstants.defaultBeatTimeData;
    public long beatTimeDataCm = McsConstants.defaultBeatTimeDataCm;
    public long beatTimeDataCu = McsConstants.defaultBeatTimeDataCu;
    public long beatTimeDataCt = McsConstants.defaultBeatTimeDataCt;
    /**
     * beatTimeMin, beatTimeStep and beatTimeStepSuccess start at 285000, 60000 and 30000, and the
     * Max fields at 1800000 for Data, Wifi and Ct but 600000 for Cu and Cm. The setters accept any
     * value, so this class keeps no ordering between a minimum and a maximum.
     */
    public long beatTimeMin = McsConstants.defaultBeatTimeMin;
    public long beatTimeStep = McsConstants.defaultBeatTimeStep;
    public long beatTimeStepSuccess = McsConstants.defaultBeatTimeStepSuccess;
    public long beatTimeMaxData = McsConstants.defaultBeatTimeMaxData;
    public long beatTimeMaxWifi = McsConstants.defaultBeatTimeMaxWifi;
    public long beatTimeMaxCt = McsConstants.defaultBeatTimeMaxCt;
    public long beatTimeMaxCu = McsConstants.defaultBeatTimeMaxCu;
    public long beatTimeMaxCm = McsConstants.defaultBeatTimeMaxCm;
    /**
     * Starts at defaultConnectionTimeout, 10000; it is an int, unlike the long time fields above.
     */
    public int connectionTimeout = McsConstants.defaultConnectionTimeout;
    /**
     * Starts at defaultStatusMcs, 1. getStatusMcs and getNetworkType both return this one field,
     * so a change through setStatusMcs or loadConfig shows in both.
     */
    public int statusMcs = McsConstants.defaultStatusMcs;
    public int reconnectionNumber = McsConstants.defaultReconnectionNumber;
    public int maxSptDataMessageInQueue = McsConstants.defaultMaxSptDataQueue;
    public int maxSptNotiMessageInQueue = McsConstants.defaultMaxSptNotiQueue;
    /**
     * Starts at -1. loadConfig and setMcsStatisticConfig update this field, but
     * getMcsStatisticConfig returns the store value instead.
     */
    public int mcsStatisticConfig = McsConstants.defaultMcsStatisticConfig;
    public boolean instantMessageStatUpload = McsConstants.defaultInstantMessageStatUpload;
    /**
     * The literal -1 matches the fallback loadConfig passes for smsPushStateKey, so a fresh object
     * and one loaded from a store without that key agree.
     */
    public int smsPushState = -1;
    /**
     * The literal 6 mirrors McsConstants.smsPushInitLimitDefault, which loadConfig uses as its
     * fallback. If only one of the two changes, a new object and a freshly loaded one disagree
     * whenever the store lacks the key.
     */
    public int smsPushInitLimit = 6;

    /**
     * Boxes the primitive field into a Long, so the result is never null.
     */
    public Long getBeatTimeWifi() {
        return beatTimeWifi;
    }

    public Long getConnectTimeWifi() {
        return connectTimeWifi;
    }

    /**
     * Overwrites every field from ConfigStore and passes each field's McsConstants default, or -1
     * for smsPushState, as the fallback, so no earlier in-memory value survives. A value set
     * through a setter before this call is lost unless the store holds the same value. The first
     * read goes through ConfigStore.getInstance() and every later read through
     * ConfigStore.InstanceHolder.INSTANCE.
     */
    public void loadConfig() {
        connectFactor = ConfigStore.getInstance().getFloat(McsConstants.connectFactorKey,McsConstants.defaultScaleOne);
        connectScreenFactor = ConfigStore.InstanceHolder.INSTANCE.getFloat(McsConstants.connectScreenFactorKey,McsConstants.defaultScreenFactor);
        
        // Each key is paired with the default for the same field. Swapping two keys here would
        // load one setting's stored value into another field with no error, since all the long
        // keys go through the same getLong.
        connectTimeWifi = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.connectTimeWifiKey,McsConstants.defaultConnectTimeWifi);
        connectTimeDataCm = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.connectTimeDataCmKey,McsConstants.defaultConnectTimeDataCm);
        connectTimeDataCu = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.connectTimeDataCuKey,McsConstants.defaultConnectTimeDataCu);
        connectTimeDataCt = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.connectTimeDataCtKey,McsConstants.defaultConnectTimeDataCt);
        connectTimeData = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.connectTimeDataKey,McsConstants.defaultConnectTimeData);
        beatTimeWifi = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeWifiKey,McsConstants.defaultBeatTimeWifi);
        beatTimeData = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeDataKey,McsConstants.defaultBeatTimeData);
        beatTimeDataCm = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeDataCmKey,McsConstants.defaultBeatTimeDataCm);
        beatTimeDataCu = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeDataCuKey,McsConstants.defaultBeatTimeDataCu);
        beatTimeDataCt = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeDataCtKey,McsConstants.defaultBeatTimeDataCt);
        beatTimeMin = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeMinKey,McsConstants.defaultBeatTimeMin);
        beatTimeStep = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeStepKey,McsConstants.defaultBeatTimeStep);
        beatTimeStepSuccess = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeStepSuccessKey,McsConstants.defaultBeatTimeStepSuccess);
        beatTimeMaxWifi = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeMaxWifiKey,McsConstants.defaultBeatTimeMaxWifi);
        beatTimeMaxData = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeMaxDataKey,McsConstants.defaultBeatTimeMaxData);
        beatTimeMaxCt = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeMaxCtKey,McsConstants.defaultBeatTimeMaxCt);
        beatTimeMaxCu = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeMaxCuKey,McsConstants.defaultBeatTimeMaxCu);
        beatTimeMaxCm = ConfigStore.InstanceHolder.INSTANCE.getLong(McsConstants.beatTimeMaxCmKey,McsConstants.defaultBeatTimeMaxCm);
        connectionTimeout = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.connectionTimeoutKey,McsConstants.defaultConnectionTimeout);
        statusMcs = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.statusMcsKey, McsConstants.defaultStatusMcs);
        reconnectionNumber = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.reconnectionNumberKey,McsConstants.defaultReconnectionNumber);
        maxSptDataMessageInQueue = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.maxSptDataMessageInQueueKey, McsConstants.defaultMaxSptDataQueue);
        maxSptNotiMessageInQueue = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.maxSptNotiMessageInQueueKey,McsConstants.defaultMaxSptNotiQueue);
        mcsStatisticConfig = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.mcsStatisticConfigKey, McsConstants.defaultMcsStatisticConfig);
        instantMessageStatUpload = ConfigStore.InstanceHolder.INSTANCE.getBoolean(McsConstants.instantMessageStatUploadKey, McsConstants.defaultInstantMessageStatUpload);
        smsPushState = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.smsPushStateKey, -1);
        smsPushInitLimit = ConfigStore.InstanceHolder.INSTANCE.getInt(McsConstants.smsPushInitLimitKey, McsConstants.smsPushInitLimitDefault);
    }

    public boolean isInstantMessageStatUpload() {
        return instantMessageStatUpload;
    }

    /**
     * The parameter is a boxed Long unboxed into a primitive field, so passing null here, as in
     * every Long-taking setter, throws NullPointerException.
     */
    public void setBeatTimeDataCm(Long beatTimeDataCm) {
        this.beatTimeDataCm = beatTimeDataCm;
    }

    public void setConnectTimeDataCm(Long connectTimeDataCm) {
        this.connectTimeDataCm = connectTimeDataCm;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setBeatTimeDataCt(Long beatTimeDataCt) {
        this.beatTimeDataCt = beatTimeDataCt;
    }

    public void setConnectTimeDataCt(Long connectTimeDataCt) {
        this.connectTimeDataCt = connectTimeDataCt;
    }

    public void setBeatTimeDataCu(Long beatTimeDataCu) {
        this.beatTimeDataCu = beatTimeDataCu;
    }

    public void setConnectTimeDataCu(Long connectTimeDataCu) {
        this.connectTimeDataCu = connectTimeDataCu;
    }

    public void setBeatTimeData(Long beatTimeData) {
        this.beatTimeData = beatTimeData;
    }

    public void setConnectTimeData(Long connectTimeData) {
        this.connectTimeData = connectTimeData;
    }

    public void setConnectFactor(float connectFactor) {
        this.connectFactor = connectFactor;
    }

    public void setBeatTimeStep(Long beatTimeStep) {
        this.beatTimeStep = beatTimeStep;
    }

    public void setInstantMessageStatUpload(boolean instantMessageStatUpload) {
        this.instantMessageStatUpload = instantMessageStatUpload;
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

    public void setMaxSptDataMessageInQueue(int maxSptDataMessageInQueue) {
        this.maxSptDataMessageInQueue = maxSptDataMessageInQueue;
    }

    public void setMaxSptNotiMessageInQueue(int maxSptNotiMessageInQueue) {
        this.maxSptNotiMessageInQueue = maxSptNotiMessageInQueue;
    }

    public void setBeatTimeMaxWifi(Long beatTimeMaxWifi) {
        this.beatTimeMaxWifi = beatTimeMaxWifi;
    }

    /**
     * Changes only the field. getMcsStatisticConfig does not read the field, so it keeps returning
     * the store value afterwards.
     */
    public void setMcsStatisticConfig(int mcsStatisticConfig) {
        this.mcsStatisticConfig = mcsStatisticConfig;
    }

    public void setStatusMcs(int statusMcs) {
        this.statusMcs = statusMcs;
    }

    public void setBeatTimeMin(Long beatTimeMin) {
        this.beatTimeMin = beatTimeMin;
    }

    public Long getBeatTimeDataCm() {
        return beatTimeDataCm;
    }

    public void setReconnectionNumber(int reconnectionNumber) {
        this.reconnectionNumber = reconnectionNumber;
    }

    public Long getConnectTimeDataCm() {
        return connectTimeDataCm;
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

    public void setBeatTimeStepSuccess(Long beatTimeStepSuccess) {
        this.beatTimeStepSuccess = beatTimeStepSuccess;
    }

    public void setBeatTimeWifi(Long beatTimeWifi) {
        this.beatTimeWifi = beatTimeWifi;
    }

    public void setConnectTimeWifi(Long connectTimeWifi) {
        this.connectTimeWifi = connectTimeWifi;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public Long getBeatTimeDataCt() {
        return beatTimeDataCt;
    }

    public Long getConnectTimeDataCt() {
        return connectTimeDataCt;
    }

    public Long getBeatTimeDataCu() {
        return beatTimeDataCu;
    }

    public Long getConnectTimeDataCu() {
        return connectTimeDataCu;
    }

    public Long getBeatTimeData() {
        return beatTimeData;
    }

    public Long getConnectTimeData() {
        return connectTimeData;
    }

    public float getConnectFactor() {
        return connectFactor;
    }

    public Long getBeatTimeStep() {
        return beatTimeStep;
    }

    public Long getBeatTimeMaxCm() {
        return beatTimeMaxCm;
    }

    public Long getBeatTimeMaxCt() {
        return beatTimeMaxCt;
    }

    public Long getBeatTimeMaxCu() {
        return beatTimeMaxCu;
    }

    public Long getBeatTimeMaxData() {
        return beatTimeMaxData;
    }

    public int getMaxSptDataMessageInQueue() {
        return maxSptDataMessageInQueue;
    }

    public int getMaxSptNotiMessageInQueue() {
        return maxSptNotiMessageInQueue;
    }

    public Long getBeatTimeMaxWifi() {
        return beatTimeMaxWifi;
    }

    /**
     * Reads the store on every call with the same key and -1 fallback that loadConfig uses, so it
     * sees store changes made after loadConfig but ignores the field. Example: the store lacks the
     * key and setMcsStatisticConfig(5) was called; this still returns -1.
     */
    public int getMcsStatisticConfig() {
        return ConfigStore.getInstance().getInt(McsConstants.mcsStatisticConfigKey, McsConstants.defaultMcsStatisticConfig);
    }

    public int getStatusMcs() { return statusMcs; }

    /** The network access switch that NetworkAccess.hasAccessAndNetworkWithConfig reads: -1 blocks. */
    public int getNetworkType() { return statusMcs; }

    public Long getBeatTimeMin() {
        return beatTimeMin;
    }

    public int getReconnectionNumber() {
        return reconnectionNumber;
    }

    public float getConnectScreenFactor() {
        return connectScreenFactor;
    }

    public int getSmsPushInitLimit() {
        return smsPushInitLimit;
    }

    /**
     * Returns -1 on a fresh object, and also after loadConfig when the store has no
     * smsPushStateKey entry.
     */
    public int getSmsPushState() {
        return smsPushState;
    }

    public Long getBeatTimeStepSuccess() {
        return beatTimeStepSuccess;
    }
}
