package app.push.channel;

import android.content.SharedPreferences;

import com.heytap.onepush.config.connect.ConfigKeys;
import com.heytap.onepush.config.connect.ConfigUploader;
import com.heytap.welsaria.constant.Env;

import java.util.Map;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.push.SharedPrefs;
import app.util2.ParseUtils;
import app.util3.OsUtils;
import tangram.cloudconfig.CloudConfigKeys;
import welsaria.ConnectionListener;

/**
 * The push service's common cloud config ("common_config"): each entry is kept in its own store
 * under its key, with the version it came with. Also holds the blacklisted client version.
 */
public class PushConfigManager {

    public static final String TAG = "PushConfig";
    public static final String CONFIG_FILE_NAME = "welsaria_mmkv_push_config.ini";
    public static final String KEY_CONFIG_VERSION = "common_config_version";

    public final SharedPrefs storage = SharedPrefs.openMmkv(AppContextHolder.getContext(), getConfigFileName(), 2);

    public volatile ConnectionListener listener;

    public static class InstanceHolder {
        public static final PushConfigManager INSTANCE = new PushConfigManager();
    }

    public static PushConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getConfigFileName() {
        return Env.isRelease() ? CONFIG_FILE_NAME : "test_" + CONFIG_FILE_NAME;
    }

    public void setListener(ConnectionListener connectionListener) {
        this.listener = connectionListener;
    }

    public String getString(String key, String defValue) {
        return storage.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return ParseUtils.parseLongWithRadix(storage.getString(key, null), defValue, 10);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = storage.getString(key, null);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    /**
     * Reads the stored config, then asks the cloud config for a newer one.
     */
    public void loadConfig() {
        Logger2.debugWithTag(TAG, "loadConfig version: " + storage.getInt(KEY_CONFIG_VERSION, -1));
        refresh();
    }

    /**
     * Fetches only when the cloud version is newer than the stored one.
     */
    public void refresh() {
        ConfigUploader.uploadStringConfig(CloudConfigKeys.COMMON_CONFIG, storage.getInt(KEY_CONFIG_VERSION, -1),
                false, true, this::syncConfig);
    }

    /**
     * Fetches at once, as after a channel change.
     */
    public void refreshConfig() {
        ConfigUploader.uploadStringConfig(CloudConfigKeys.COMMON_CONFIG, storage.getInt(KEY_CONFIG_VERSION, -1),
                true, false, this::syncConfig);
    }

    /**
     * Replaces the stored entries by the given ones; the blacklisted version stays as it is.
     */
    public final void syncConfig(Map<String, String> config, int version) {
        final SharedPreferences.Editor editor = storage.edit();
        for (String key : storage.getAll().keySet()) {
            if (!ConfigKeys.BLACKLISTED_VERSION_CODE.equals(key)) {
                editor.remove(key);
            }
        }
        for (Map.Entry<String, String> entry : config.entrySet()) {
            if (ConfigKeys.BLACKLISTED_VERSION_CODE.equals(entry.getKey())) {
                editor.putLong(entry.getKey(), ParseUtils.parseLongWithRadix(entry.getValue(), 0L, 10));
            } else {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        editor.putInt(KEY_CONFIG_VERSION, version);
        editor.apply();
        Logger2.fatalWithTag(TAG, "syncConfig version: " + version + ", size: " + config.size());
    }

    /**
     * The long link is used while the push channel is the selected one.
     */
    public boolean isLongLinkEnabled() {
        return ChannelManager.getInstance().isPushChannelEnabled();
    }

    public boolean isConnectionAllowed() {
        return !isBlacklistedVersion();
    }

    public boolean isBlacklisted() {
        return isBlacklistedVersion();
    }

    /**
     * Blocked only when the installed code is positive and equals the stored one.
     */
    public boolean isBlacklistedVersion() {
        long blacklistedCode = storage.getLong(ConfigKeys.BLACKLISTED_VERSION_CODE, 0L);
        if (blacklistedCode <= 0) {
            return false;
        }
        int currentVersionCode = OsUtils.getAppVersionCode(AppContextHolder.getContext());
        return currentVersionCode > 0 && currentVersionCode == blacklistedCode;
    }

    /**
     * Stores the running version as blacklisted; the listener learns that the TaldaLor channel
     * takes over.
     */
    public void blacklistCurrentVersion() {
        int currentVersionCode = OsUtils.getAppVersionCode(AppContextHolder.getContext());
        storage.edit().putLong(ConfigKeys.BLACKLISTED_VERSION_CODE, currentVersionCode).apply();
        Logger2.fatalWithTag(TAG, "blacklistCurrentVersion: " + currentVersionCode);
        if (listener != null) {
            listener.onStatusChanged(true);
        }
    }
}
