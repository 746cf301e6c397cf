/*
 * Works out how long notifications are shown for each app package, using two sources: per-package
 * JSON records in an MMKV store, and experiment values from ExperimentConfigStore (a global
 * showtime config, its on/off switch, a package whitelist and local message clearing settings).
 * getCachedTtlConfig is the main lookup; it checks the whitelist, then a small LRU cache, then the
 * stored per-package record, then the global config when the switch is on. The switch, whitelist
 * and global config are static volatile fields shared by all instances. refreshConfig sets them
 * from the experiment store, and the update methods set them when new config arrives. Every path
 * that changes the stored records, the switch or the global config empties the cache afterward.
 */
package app.notification;

import android.text.TextUtils;
import android.util.LruCache;

import com.google.gson.Gson;
import com.heytap.mcs.config.ola.ExperimentConfigStore;
import com.heytap.mcs.config.ola.bean.ApplicationShowtimeConfigBean;
import com.heytap.mcs.config.ola.bean.GlobalShowTimeBean;
import com.heytap.mcs.config.ola.bean.GlobalShowtimeWhitelistBean;
import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.heytap.mcs.utils.ListJsonUtils;
import com.tencent.mmkv.MMKV;

import app.launch.PairLog;
import app.log.McsLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class NotificationTtlConfig extends MmkvStore {
    public static final String mmkvId = "mmkv_com.heytap.mcs.notification.assistant.config";
    public static final String appsConfigVersionKey = "apps_config_version";
    public static final String assistantTag = "NotificationAssistantTtlConfig";
    /**
     * Static and volatile, so all instances and threads see the set assigned last; it is replaced
     * whole and never changed in place.
     */
    public volatile static Set<String> whitelistPackages = new HashSet<>();
    public volatile static boolean showTimeSwitch = false;
    public final MMKV mmkv = MMKV.mmkvWithID(mmkvId, 2);
    /**
     * Holds up to 10 package results, including global fallbacks stored under a package name, so
     * it must be evicted whenever the per-package store, the switch or the global config changes.
     */
    public final LruCache<String, TtlConfig> ttlCache = new LruCache<>(10);
    /**
     * Stays null until loadGlobalShowtimeConfig or updateGlobalShowtimeConfig assigns it.
     */
    public volatile static TtlConfig globalShowTimeConfig = null;

    public NotificationTtlConfig() {
    }

    private void loadGlobalShowtimeConfig() {
        String globalConfigStr = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_global_showtime_config", "");
        // An empty experiment string leaves the existing static value in place.
        if (!TextUtils.isEmpty(globalConfigStr)) {
            GlobalShowTimeBean.GlobalShowTimeDataBean globalBean =
                    ListJsonUtils.parseObject(globalConfigStr, GlobalShowTimeBean.GlobalShowTimeDataBean.class);
            globalShowTimeConfig = TtlConfig.fromGlobal(globalBean);
        }
    }
    
    private boolean readShowTimeSwitch() {
        return ExperimentConfigStore.ConfigStoreHolder.getInstance().getBooleanData("key_show_time_switch", false);
    }

    @Override
    public void clearAll() {
        mmkv.clearAll();
    }

    @Override
    public void clearMem() {
        mmkv.clearMemoryCache();
    }

    @Override
    public String[] getAllCachedKeys() {
        // Returns an empty array whatever the store actually holds.
        return new String[0];
    }

    public final TtlConfig loadTtlConfig(String packageName) {
        // Package names are the MMKV keys; an absent or empty value gives null rather than an
        // empty config.
        String value = mmkv.decodeString(packageName);
        if (!TextUtils.isEmpty(value)) {
            return TtlConfig.fromJson(value);
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the experiment value is empty or parsing throws; the
     * exception is only logged.
     */
    public List<ClearTimeSlotEntity> getLocalMsgClearTimeSlots() {
        List<ClearTimeSlotEntity> clearTimeSlotEntities = null;
        try {
            String timeSlotsStr = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_local_msg_clear_time_slot", "");
            if (!TextUtils.isEmpty(timeSlotsStr)) {
                clearTimeSlotEntities = ListJsonUtils.parseByType(timeSlotsStr, ListJsonUtils.listTypeOf(ClearTimeSlotEntity.class));
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(assistantTag, e);
        }
        return clearTimeSlotEntities;
    }

    public final TtlConfig getGlobalShowtimeConfig() {
        if (globalShowTimeConfig != null) {
            return globalShowTimeConfig;
        }
        // While the static field is null, each call parses the experiment string again, and the
        // result is not stored in the field.
        String globalConfigStr = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_global_showtime_config", "");
        if (!TextUtils.isEmpty(globalConfigStr)) {
            GlobalShowTimeBean.GlobalShowTimeDataBean globalBean =
                    ListJsonUtils.parseObject(globalConfigStr, GlobalShowTimeBean.GlobalShowTimeDataBean.class);
            return TtlConfig.fromGlobal(globalBean);
        }
        return null;
    }

    public final List<GlobalShowtimeWhitelistBean.WhitelistAppItem> getGlobalShowtimeWhitelist() {
        // Starting from an empty list means an empty string or a parse failure gives an empty list
        // rather than null.
        List<GlobalShowtimeWhitelistBean.WhitelistAppItem> whitelistDataBeans = new ArrayList<>();
        try {
            String whitelistStr = ExperimentConfigStore.ConfigStoreHolder.getInstance().getStringData("key_global_showtime_whitelist", "");
            if (!TextUtils.isEmpty(whitelistStr)) {
                whitelistDataBeans = ListJsonUtils.parseByType(whitelistStr, ListJsonUtils.listTypeOf(GlobalShowtimeWhitelistBean.WhitelistAppItem.class));
            }
        } catch (Exception e) {
            McsLog.errorTaggedThrowable(assistantTag, e);
        }
        return whitelistDataBeans;
    }

    public int getLocalMsgClearFrequency() {
        // Falls back to 20 when the experiment store has no value for the key.
        return ExperimentConfigStore.ConfigStoreHolder.getInstance().getIntData("key_local_msg_clear_frequency", 20);
    }

    public boolean isLocalMsgClearEnabled() {
        return ExperimentConfigStore.ConfigStoreHolder.getInstance().getBooleanData("key_local_msg_clear_switch", false);
    }

    // Per-package config first, then the global showtime config when the switch is on.
    public TtlConfig getCachedTtlConfig(String packageName) {
        // The whitelist counts only while the switch is on; a whitelisted package gets null even
        // if it has its own stored record.
        if (isWhitelisted(packageName)) {
            return null;
        }
        TtlConfig config = ttlCache.get(packageName);
        if (config != null) {
            return config;
        }
        config = loadTtlConfig(packageName);
        if (config != null) {
            ttlCache.put(packageName, config);
            return config;
        }
        // Example: with the switch on, package "a" not whitelisted and no stored record, the
        // global config is returned and cached under "a", so the next call for "a" is served from
        // the cache.
        if (showTimeSwitch) {
            config = getGlobalShowtimeConfig();
            if (config != null) {
                ttlCache.put(packageName, config);
            }
            // Returns null when the global config is also absent; null results are not cached, so
            // the next call looks again.
            return config;
        }
        return null;
    }

    public long readTtlValue(String key, long defValue) {
        return mmkv.v(key, defValue);
    }

    public void refreshConfig() {
        showTimeSwitch = readShowTimeSwitch();
        // With the switch off, the whitelist and global config keep their old values but go
        // unused, because isWhitelisted and getCachedTtlConfig both check the switch first.
        if (showTimeSwitch) {
            refreshWhitelist();
            loadGlobalShowtimeConfig();
        }
        // Evicting after the switch is read drops global fallbacks that were cached under the old
        // state.
        ttlCache.evictAll();
    }

    public final void refreshWhitelist() {
        whitelistPackages = PackageWhitelist.fromBeanList(getGlobalShowtimeWhitelist());
    }

    public final boolean isWhitelisted(String packageName) {
        return showTimeSwitch && whitelistPackages.contains(packageName);
    }

    public void putTtlValue(String key, long value) {
        mmkv.Q(key, value);
    }

    public void updateAppsTtlConfig(List<ApplicationShowtimeConfigBean.ApplicationShowTimeDataBean> dataBeans) throws JSONException {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("update pkg ttl application_showtime_config : dataBeans = " + dataBeans);
        }
        // Replaces the whole per-package store: clearing first means a package missing from the
        // new list loses its record, and a null or empty list leaves the store empty.
        mmkv.clearAll();
        mmkv.d();
        if (dataBeans != null && dataBeans.size() > 0) {
            for (ApplicationShowtimeConfigBean.ApplicationShowTimeDataBean dataBean : dataBeans) {
                String iteProfilePackage = dataBean.getAppPackageName();
                // Entries with an empty package name are skipped, since the name is the key.
                if (!TextUtils.isEmpty(iteProfilePackage)) {
                    // Each bean is stored as its Gson JSON under its package name, the form
                    // loadTtlConfig later parses.
                    mmkv.U(iteProfilePackage, new Gson().toJson(dataBean));
                    if (McsLog.isDebugEnabled()) {
                        PairLog.logPair("updateAppsTtlKV ", iteProfilePackage);
                    }
                }
            }
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("update pkg assistant info" + new Gson().toJson(dataBeans));
            }
        }
        ttlCache.evictAll();
    }

    public void updateGlobalShowtimeConfig(boolean showTimeSwitchEnabled, GlobalShowTimeBean.GlobalShowTimeDataBean dateBean) throws JSONException {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("update pkg ttl global_showtime_config : showTimeSwitch = " + showTimeSwitchEnabled + ", dateBean = " + dateBean);
        }
        showTimeSwitch = showTimeSwitchEnabled;
        // When the flag is false, only the switch changes; the previous global config stays
        // assigned.
        if (showTimeSwitchEnabled) {
            globalShowTimeConfig = TtlConfig.fromGlobal(dateBean);
        }
        ttlCache.evictAll();
    }

    public void updateGlobalShowtimeWhitelist(List<GlobalShowtimeWhitelistBean.WhitelistAppItem> whitelistAppItems) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("update pkg ttl global_showtime_whitelist : appItemList = " + whitelistAppItems);
        }
        // The cache is not evicted here; a package cached before it joined the whitelist is still
        // filtered out, because isWhitelisted runs before the cache is read.
        whitelistPackages = PackageWhitelist.fromBeanList(whitelistAppItems);
    }
}
