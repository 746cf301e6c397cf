/*
 * Keeps the intelligent heartbeat settings in one key-value store and offers a typed getter and
 * setter for each key. Each getter returns a fixed fallback when the store field is null: 300,
 * 150, 2, -10, false, or true for useExperiment. Each setter hands the field, its key and the
 * value to MmkvHelper's put…Safe methods. Callers share one instance through getInstance. clearAll
 * empties the memory cache before the stored entries.
 */
package heartbeat4;

import com.heytap.mcs.taldalor.mmkv.MmkvHelper;
import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.tencent.mmkv.MMKV;

import app.notification.LogHelper;
import app.log.McsLog;

/**
 * 心跳配置管理器
 *
 * Inputs: none
 * Variables: TAG, MMKV_ID, mmkv (MMKV)
 * Outputs: Various heartbeat configuration values
 * Key points:
 * - 管理心跳相关配置
 * - 提供各种配置开关和参数
 * - 使用 MMKV 进行配置存储
 */
public class HeartBeatConfigManager extends MmkvStore {
    /**
     * The same text is passed as a literal log tag in isUseExperiment and setUseExperiment, so
     * renaming this constant alone does not change their log output.
     */
    public static final String TAG = "IntelligentHeartBeatCloudConfigManager";
    /**
     * The same text is repeated as a literal where the store field is created, so changing this
     * constant alone does not move the stored data.
     */
    public static final String MMKV_ID = "intelligentHeartBeatKvId";

    /**
     * Every getter and setter in this class reads or writes through this one field, which is
     * created when the singleton is constructed.
     */
    public final MMKV mmkv = MMKV.A0("intelligentHeartBeatKvId", 2);

    public HeartBeatConfigManager() {
    }

    /**
     * The JVM runs the holder's static initializer once, on first access, so every caller gets the
     * same manager and the same store field.
     */
    public static HeartBeatConfigManager getInstance() {
        return HeartBeatConfigHolder.INSTANCE;
    }

    @Override
    public void clearMem() {
        this.mmkv.clearMemoryCache();
    }

    @Override
    public void clearAll() {
        // The memory cache is cleared before the stored entries, so no cached value is left once
        // the wipe is done.
        clearMem();
        this.mmkv.clearAll();
    }

    @Override
    public String[] getAllCachedKeys() {
        // Returns a new empty array on each call, whatever the store holds.
        return new String[0];
    }

    public boolean isDetectDeepSleepEnabled() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            return mMMKV.l("detectDeepSleepSwitcher", false);
        }
        return false;
    }

    public int getInitHeartBeatInterval() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            // 300 is also the fallback returned when the field is null, so callers always receive
            // a usable interval.
            return mMMKV.t("initHeartBeatInterval", 300);
        }
        return 300;
    }

    public int getLastHeartBeatInterval() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            return mMMKV.t("lastHeartBeatInterval", 150);
        }
        return 150;
    }

    public boolean isOffScreenCloudConfigOpened() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            return mMMKV.l("offScreenHasIntelligentHeartBeatCloudConfigOpened", false);
        }
        return false;
    }

    public boolean isCloudConfigOpened() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            return mMMKV.l("hasIntelligentHeartBeatCloudConfigOpened", false);
        }
        return false;
    }

    public int getHeartBeatSuccessTime() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            return mMMKV.t("heartBeatSuccessTime", 2);
        }
        return 2;
    }

    public int getIntelligentHeartBeatStep() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            // The fallback step is negative, unlike the other numeric fallbacks in this class,
            // which are all positive.
            return mMMKV.t("intelligentHeartBeatStep", -10);
        }
        return -10;
    }

    public boolean isModemHeartBeatEnabled() {
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            return mMMKV.l("KEY_MODEM_HEART_BEAT_SWITCH", false);
        }
        return false;
    }

    public boolean isUseExperiment() {
        boolean useExperiment;
        MMKV mMMKV = this.mmkv;
        if (mMMKV != null) {
            // Unlike every other flag here, the fallback is true, so experiment mode counts as on
            // when the field is null.
            useExperiment = mMMKV.l("useExperiment", true);
        } else {
            useExperiment = true;
        }
        // The result is logged only when McsLog reports logging enabled; the returned value is the
        // same either way.
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("getUseExperiment() result :", useExperiment, "IntelligentHeartBeatCloudConfigManager");
        }
        return useExperiment;
    }

    public void setDetectDeepSleepSwitcher(boolean enabled) {
        MmkvHelper.putBooleanSafe(this.mmkv, "detectDeepSleepSwitcher", enabled);
    }

    public void setInitHeartBeatInterval(int value) {
        MmkvHelper.putIntSafe(this.mmkv, "initHeartBeatInterval", value);
    }

    public void setLastHeartBeatInterval(int value) {
        MmkvHelper.putIntSafe(this.mmkv, "lastHeartBeatInterval", value);
    }

    public void setOffScreenCloudConfigOpenedFlag(int value) {
        MmkvHelper.putIntSafe(this.mmkv, "offScreenHasIntelligentHeartBeatCloudConfigOpened", value);
    }

    public void setCloudConfigOpened(boolean enabled) {
        MmkvHelper.putBooleanSafe(this.mmkv, "hasIntelligentHeartBeatCloudConfigOpened", enabled);
    }

    public void setHeartBeatSuccessTime(int value) {
        MmkvHelper.putIntSafe(this.mmkv, "heartBeatSuccessTime", value);
    }

    public void setIntelligentHeartBeatStep(int value) {
        MmkvHelper.putIntSafe(this.mmkv, "intelligentHeartBeatStep", value);
    }

    public void setModemHeartBeatEnabled(boolean enabled) {
        MmkvHelper.putBooleanSafe(this.mmkv, "KEY_MODEM_HEART_BEAT_SWITCH", enabled);
    }

    public void setUseExperiment(final boolean enabled) {
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("setUseExperiment -- setUseExperiment:", enabled, "IntelligentHeartBeatCloudConfigManager");
        }
        MmkvHelper.putBooleanSafe(this.mmkv, "useExperiment", enabled);
    }

    /**
     * The singleton lives in a separate holder class so that it is built on the first getInstance
     * call, not when the manager class loads.
     */
    public static class HeartBeatConfigHolder {
        public static HeartBeatConfigManager INSTANCE = new HeartBeatConfigManager();
    }
}
