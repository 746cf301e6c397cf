/*
 * Keeps the push service's settings in a key-value ConfigStore and feeds some of them into runtime
 * singletons for connection status, heart-beat mode and connect intervals. On startup, init runs
 * the preference migration and writes a fresh McsConfig when no version or an older one is stored.
 * It then restores the heart-beat mode and loads ConnectConfig. Later, applyConfig accepts an
 * McsConfig only if its version string sorts after the stored one, and applyConfigSafely both
 * persists it and hands its values to the runtime objects. The remaining methods are typed
 * wrappers over the store plus in-memory volatile flags.
 */
package app.config7;

import android.text.TextUtils;

import app.config.AppConfigManager;
import app.config8.ConnectConfig;
import app.config8.McsConfig;
import app.config8.McsConstants;
import app.heartbeat.HeartBeatMode;
import app.log.McsLog;
import app.prefs.SpConfigMigrator;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.ConfigStore;
import connect.ConnectIntervalCalculator;
import connect.ConnectStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ConfigManager {
    /**
     * These flags are volatile so a value set on one thread is seen by readers on another; they
     * live only in memory and are never written to the store.
     */
    public volatile boolean enabled = false;

    public volatile boolean connected = false;

    /**
     * Created by init or lazily by getMcsConfig; applyConfig reloads it only if one of those has
     * already run.
     */
    public ConnectConfig mcsConfig;

    public static final byte[] LOCK = new byte[0];

    public static volatile ConfigManager instance;

    public volatile boolean statisticEnabled = false;

    /**
     * Double-checked locking: the unlocked null test avoids taking the lock on every call, the
     * second test stops two threads that both saw null from building two instances, and the
     * volatile field publishes the finished object.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }

        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void putInt(String key, int value) {
        ConfigStore.getInstance().putInt(key, value);
    }

    /**
     * A null list is ignored and leaves the stored value unchanged. The list is stored as a set,
     * so duplicates collapse and order is lost: ["a","b","a"] comes back from getStringList as two
     * entries in no fixed order.
     */
    public void putStringList(String key, List<String> list) {
        if (list == null) {
            return;
        }
        HashSet<String> hashSet = new HashSet<String>();
        hashSet.addAll(list);
        putStringSet(key, hashSet);
    }

    public void putLong(String key, Long value) {
        ConfigStore.getInstance().putLong(key, value);
    }

    public void putString(String key, String value) {
        ConfigStore.getInstance().putString(key, value);
    }

    public final void putStringSet(String key, HashSet<String> value) {
        ConfigStore.getInstance().putStringSet(key, value);
    }

    /**
     * The version test is lexicographic String.compareTo. With no stored version the default
     * "0.0.0" is used, so an incoming "1.0.0" is applied, while a version equal to the stored one
     * is skipped.
     */
    public void applyConfig(McsConfig mcsConfigSet) {
        // Only a config with a newer version than the stored one is applied
        boolean status = mcsConfigSet.getVersion().compareTo(getStringOrDefault("version", "0.0.0")) > 0;
        if (status) {
            applyConfigSafely(mcsConfigSet);

            // applyConfigSafely swallows its own exceptions, so this reload still runs if applying
            // failed partway.
            if (mcsConfig != null) {
                mcsConfig.loadConfig();
            }
        }
    }

    /**
     * Each value goes to ConnectStatus first so it takes effect at once, then is persisted under
     * its getter's name so it can be read back after a restart.
     */
    public final void applyConnectionSettings(McsConfig config) {
        ConnectStatus manager = ConnectStatus.getInstance();
        manager.setMaxImmediateConnectCount(config.getMaxImmediateConnectCountInBadConnectSituation());
        ConnectStatus.getInstance().setCircleTime(config.getCurrentCircleTimeOfRestartConnectImmediate());
        ConnectStatus.getInstance().setHeartBeatThreshold(config.getThresholdHeartBeatCountOfHighQuantityConnectCondition());
        ConfigStore.getInstance().putLong("currentCircleTimeOfRestartConnectImmediate", config.getCurrentCircleTimeOfRestartConnectImmediate());
        ConfigStore.getInstance().putInt("maxImmediateConnectCountInBadConnectSituation", config.getMaxImmediateConnectCountInBadConnectSituation());
        ConfigStore.getInstance().putInt("thresholdHeartBeatCountOfHighQuantityConnectCondition", config.getThresholdHeartBeatCountOfHighQuantityConnectCondition());
    }

    public void setStatisticEnabled(boolean enabled) {
        statisticEnabled = enabled;
    }

    /**
     * Only persists values; runtime objects are left alone. Ints, longs, floats and booleans keep
     * their types, so readers must use the matching getter.
     */
    public final void saveStatisticConfig(McsConfig config) {
        ConfigStore.getInstance().putInt("connection_timeout", config.getConnectionTimeout());
        ConfigStore.getInstance().putInt("reconnection_number", config.getConnectionNumber());
        ConfigStore.getInstance().putLong("beat_time_step", config.getBeatTimeStep());
        ConfigStore.getInstance().putLong("beat_time_step_success", config.getBeatTimeStepSuccess());
        ConfigStore.getInstance().putLong("beat_time_wifi", config.getBeatTimeWifi());
        ConfigStore.getInstance().putLong("beat_time_data", config.getBeatTimeData());
        ConfigStore.getInstance().putLong("beat_time_data_cm", config.getBeatTimeDataCm());
        ConfigStore.getInstance().putLong("beat_time_data_cu", config.getBeatTimeDataCu());
        ConfigStore.getInstance().putLong("beat_time_data_ct", config.getBeatTimeDataCt());
        ConfigStore.getInstance().putFloat("connect_factor", config.getConnectFactor());
        ConfigStore.getInstance().putFloat("connect_screen_factor", config.getConnectScreenFactor());
        ConfigStore.getInstance().putInt("status_mcs", config.getStatusMcs());
        ConfigStore.getInstance().putLong("connect_time_data_ct", config.getConnectTimeDataCt());
        ConfigStore.getInstance().putLong("connect_time_data_cu", config.getConnectTimeDataCu());
        ConfigStore.getInstance().putLong("connect_time_data_cm", config.getConnectTimeDataCm());
        ConfigStore.getInstance().putLong("connect_time_data", config.getConnectTimeData());
        ConfigStore.getInstance().putLong("connect_time_wifi", config.getConnectTimeWifi());
        ConfigStore.getInstance().putLong("beat_time_max_wifi", config.getBeatTimeMaxWifi());
        ConfigStore.getInstance().putLong("beat_time_max_data", config.getBeatTimeMaxData());
        ConfigStore.getInstance().putLong("beat_time_max_ct", config.getBeatTimeMaxCt());
        ConfigStore.getInstance().putLong("beat_time_max_cu", config.getBeatTimeMaxCu());
        ConfigStore.getInstance().putLong("beat_time_max_cm", config.getBeatTimeMaxCm());
        ConfigStore.getInstance().putLong("beat_time_min", config.getBeatTimeMin());
        ConfigStore.getInstance().putInt("max_spt_data_message_in_queue", config.getMaxSptDataMessageInQueue());
        ConfigStore.getInstance().putInt("max_spt_noti_message_in_queue", config.getMaxSptNotiMessageInQueue());
        if (McsLog.isLogEnabled()) {
            // Logs the value as eight zero-padded hex digits, e.g. 255 prints as 000000ff.
            McsLog.debug("mMcsStatConfig set to cache  : " + String.format("%08x", config.getMcsStatisticConfig()));
        }
        ConfigStore.getInstance().putInt("mcs_statistic_config", config.getMcsStatisticConfig());
        ConfigStore.getInstance().putInt("sms_push_state", config.getSmsPushState());
        ConfigStore.getInstance().putInt("sms_push_init_limit", config.getSmsPushInitLimit());
        ConfigStore.getInstance().putBoolean("instant_message_stat_upload", config.isInstantMessageStatUpload());
        ConfigStore.getInstance().putInt("heart_beat_timeout_seconds", config.getHeartBeatTimeoutSeconds());

        // Each app id entry is stored under its decimal string, e.g. id 1001 under "1001", sharing
        // one key space with the named keys above.
        for (Integer appId : config.getAppIdMap().keySet()) {
            ConfigStore.getInstance().putString(appId.toString(), config.getAppIdMap().get(appId));
        }
        // The version is written last, so if an earlier write throws, the stored version stays old
        // and a later applyConfig with the same config still counts as newer.
        ConfigStore.getInstance().putString("version", config.getVersion());
    }

    public void clearAll() {
        ConfigStore.getInstance().clearAll();
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return ConfigStore.getInstance().getBoolean(key, defaultValue);
    }

    /**
     * Fallback when init has not run; the ConnectConfig created here is not loaded.
     */
    public ConnectConfig getMcsConfig() {
        if (mcsConfig == null) {
            mcsConfig = new ConnectConfig();
        }

        return mcsConfig;
    }

    public float getFloat(String key) {
        return ConfigStore.getInstance().getFloat(key, 0f);
    }

    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return ConfigStore.getInstance().getInt(key, defaultValue);
    }

    /**
     * Copies the stored set into a new list, so changing the list does not touch the store.
     */
    public List<String> getStringList(String key) {
        HashSet<String> hashSet = readStringSet(key);
        List<String> result = new ArrayList<>();
        result.addAll(hashSet);
        return result;
    }

    public Long getLong(String key) {
        return getLongOrDefault(key, McsConstants.zeroLong);
    }

    public Long getLongOrDefault(String key, Long defaultValue) {
        // A null or empty key returns the default without reading the store.
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return ConfigStore.getInstance().getLong(key, defaultValue);
    }

    public boolean isStatisticEnabled() {
        return statisticEnabled;
    }

    public String getString(String key) {
        return getStringOrDefault(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return ConfigStore.getInstance().getString(key, defaultValue);
    }

    /**
     * An empty HashSet is passed as the default for a missing key.
     */
    public final HashSet<String> readStringSet(String key) {
        return (HashSet<String>) ConfigStore.getInstance().getStringSet(key, new HashSet<String>());
    }

    /**
     * Replaces mcsConfig, seeds the store when needed and restores runtime modes. An exception
     * skips the remaining steps and is logged and reported as a statistic rather than rethrown.
     */
    public void init() {
        mcsConfig = new ConnectConfig();
        try {
            // Migration runs before the version is read, so the version check sees whatever the
            // migration has stored.
            SpConfigMigrator.getInstance().transmitAllToMmkv();
            String mcsConfigVersion = getStringOrDefault("version", "");
            if (McsLog.isLogEnabled()) {
                McsLog.verbose("init--mcsConfigSet: version = " + mcsConfigVersion);
            }

            // A freshly constructed McsConfig supplies the values and version written when the
            // check below passes.
            McsConfig mcsConfigSet = new McsConfig();
            if (McsLog.logEnabled) {
                McsLog.verbose("init--mcsConfigSet:" + mcsConfigSet);
            }

            // No stored config or an older one: reset cached addresses and ids, then store the defaults
            if ("".equals(mcsConfigVersion) || mcsConfigVersion.compareTo(mcsConfigSet.version) < 0) {
                // Empty lists are stored rather than removing the keys, so later reads get empty
                // collections; max_message_id restarts at 0.
                putStringList("dns_push_ip_address_list", new ArrayList<>());
                putString("mcs_push_ip", "");

                putInt("max_message_id", 0);
                putStringList("message_id_list", new ArrayList<>());
                applyConfigSafely(mcsConfigSet);
            }

            // Runs on every start, not only after seeding, so HeartBeatMode gets the stored
            // timeout, or McsConstants.presetLevelTwo when the key is absent.
            applyHeartBeatTimeout();
            mcsConfig.loadConfig();
            AppConfigManager.getInstance().addDefaultBrowsers(BaseApplication.getAppContext());

        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorWithLineTag("init--Exception");
            }
            // Only the exception message is reported; init then returns normally.
            StatisticUtil.statisticException(BaseApplication.getAppContext(), "initConfig", Thread.currentThread(), e.getMessage());
        }

    }

    /**
     * Uses McsConstants.defaultBeatTime when the key is missing.
     */
    public final void applyConnectInterval() {
        long intervalConnectTime = ConfigStore.getInstance().getLong("key_interval_connect_time", McsConstants.defaultBeatTime);
        ConnectIntervalCalculator.getInstance().setIntervalConnectTime(intervalConnectTime);
    }

    public final void applyHeartBeatTimeout() {
        int timeoutMode = ConfigStore.getInstance().getInt("heart_beat_timeout_seconds", McsConstants.presetLevelTwo);
        HeartBeatMode.getInstance().setMode(timeoutMode);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Unlike applyHeartBeatTimeout and applyConnectInterval, this and applyConnectIntervalConfig
     * take values straight from an McsConfig instead of the store.
     */
    public final void applyHeartBeatConfig(McsConfig config) {
        HeartBeatMode.getInstance().setMode(config.getHeartBeatTimeoutSeconds());
    }

    public final void applyConnectIntervalConfig(McsConfig config) {
        ConnectIntervalCalculator.getInstance().setIntervalConnectTime(config.getKeyIntervalConnectTime());
    }

    /**
     * Persists first, then updates the runtime singletons, then the default notification switch.
     * An exception skips the later steps and is only logged, so callers cannot tell whether
     * everything was applied.
     */
    public final void applyConfigSafely(McsConfig config) {
        try {
            saveStatisticConfig(config);
            applyHeartBeatConfig(config);
            applyConnectIntervalConfig(config);
            applyConnectionSettings(config);

            AppConfigManager.getInstance().updateDefaultAppNotificationSwitch(BaseApplication.getAppContext(), config.getDefaultAppNotificationSwitch());
        } catch (Exception e) {
            McsLog.error(e);
        }
    }

    public void putBoolean(String key, boolean value) {
        ConfigStore.getInstance().putBoolean(key, value);
    }

    public void putFloat(String key, float value) {
        ConfigStore.getInstance().putFloat(key, value);
    }

    /**
     * Only changes the in-memory flag read by isConnected; nothing is persisted.
     */
    public void setConnected(boolean status) {
        connected = status;
    }
}
