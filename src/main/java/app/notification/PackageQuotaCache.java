/*
 * Maps package names to quota entities kept in an MMKV store, with a small in-memory LRU in front
 * and a default quota plus an ignore list held in static volatile fields. getQuota resolves a
 * package through the ignore list, the LRU, the stored per-package entry and then the default.
 * updateQuota rewrites the whole store under the write lock, then applyDefaults refreshes the
 * statics and empties the LRU. Per-package and version reads go through readLocked so they wait
 * while an update runs. init loads the statics from the store.
 */
package app.notification;

import android.text.TextUtils;
import android.util.LruCache;

import app.log.McsLog;

import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageQuotaCache extends MmkvStore {
    public static final String KEY_CONFIG_VERSION = "config_version";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String QUOTA_MMKV_ID = "mmkv_com.heytap.mcs.notification.local.quota";
    /**
     * Holds at most 10 resolved entries; a package that fell back to the default is stored here
     * under its own name with the default entity, so later calls skip the store until it is
     * evicted.
     */
    public final LruCache<String, QuotaEntity> cache = new LruCache<>(10);
    public final MMKV mmkv;
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Shared by all instances; init and applyDefaults set these, while getQuota and isIgnored read
     * them without taking the lock.
     */
    public static volatile boolean defaultEffect = false;
    public static volatile QuotaEntity defaultConfig = null;
    public static volatile Set<String> ignoreApps = new HashSet<>();

    {
        this.mmkv = MMKV.A0(QUOTA_MMKV_ID, 2);
    }

    @Override
    public void clearAll() {
        this.mmkv.clearAll();
    }

    @Override
    public void clearMem() {
        this.mmkv.clearMemoryCache();
    }

    @Override
    public String[] getAllCachedKeys() {
        return new String[0];
    }

    public long getVersion() {
        return ((Long) readLocked(new Supplier<Long>() {
            @Override
            public Long get() {
                return Long.valueOf(mmkv.v(PackageQuotaCache.KEY_CONFIG_VERSION, 0L));
            }
        })).longValue();
    }

    public final QuotaEntity getCachedQuota(final String packageName) {
        return (QuotaEntity) readLocked(new Supplier<QuotaEntity>() {
            @Override
            public QuotaEntity get() {
                return QuotaEntity.parseEntity(mmkv.y(packageName));
            }
        });
    }

    public final QuotaEntity getDefaultQuota() {
        QuotaEntity quotaEntity = defaultConfig;
        // Prefers the parsed default held in memory; when neither init nor applyDefaults has set
        // it, parses the stored default config on every call without keeping the result.
        return quotaEntity != null ? quotaEntity : QuotaEntity.parseDefault(this.mmkv.y("key_default_assistant_quota_config"));
    }

    public final String getDefaultIgnoreConfig() {
        return this.mmkv.y("key_default_assistant_quota_ignore_config");
    }

    /**
     * Order is ignore list, LRU, stored entry for this package, then the default when
     * defaultEffect is set; null means no quota applies, and with the default off an unknown
     * package returns null and nothing is cached.
     */
    public QuotaEntity getQuota(String packageName) {
        if (isIgnored(packageName)) {
            return null;
        }
        QuotaEntity quota = this.cache.get(packageName);
        if (quota != null) {
            return quota;
        }
        QuotaEntity quota2 = getCachedQuota(packageName);
        if (quota2 != null) {
            this.cache.put(packageName, quota2);
            return quota2;
        }
        // Packages without their own quota fall back to the default one when it is in effect
        if (defaultEffect) {
            QuotaEntity defaultQuota = getDefaultQuota();
            if (defaultQuota != null) {
                // A null default is not cached, so the next call for this package tries the store
                // and the default again.
                this.cache.put(packageName, defaultQuota);
            }
            return defaultQuota;
        }
        return null;
    }

    /**
     * Reads the stored flag into the statics; when it is false, ignoreApps and defaultConfig keep
     * whatever values they already had.
     */
    public void init() {
        defaultEffect = isDefaultEffect();
        if (defaultEffect) {
            loadIgnoreApps();
            loadDefaultTtlConfig();
        }
    }

    public final void loadDefaultTtlConfig() {
        defaultConfig = QuotaEntity.parseDefault(this.mmkv.y("key_default_assistant_ttl_config"));
    }

    public final void loadIgnoreApps() {
        ignoreApps = PackageWhitelist.parseWhitelist(getDefaultIgnoreConfig());
    }

    public final boolean isDefaultEffect() {
        return this.mmkv.l("key_is_assistant_default_effect", false);
    }

    public final boolean isIgnored(String packageName) {
        // With the default off no package counts as ignored, even if ignoreApps still holds names
        // from an earlier update.
        return defaultEffect && ignoreApps.contains(packageName);
    }

    /**
     * Readers share the read lock, so they run alongside each other but block while updateQuota
     * holds the write lock.
     */
    public final <T> T readLocked(Supplier<T> supplier) {
        Lock readLock = this.lock.readLock();
        readLock.lock();
        try {
            return supplier.get();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Replaces the whole stored configuration: every key is cleared first, so packages absent from
     * array lose their entries. A JSONException from an element without packageName leaves the
     * lock released by finally and skips applyDefaults.
     */
    public void updateQuota(JSONArray array, boolean isDefaultEffect, String defaultConfigStr, String ignoreString, long version) throws JSONException {
        if (McsLog.isLogEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("update pkg quota: ");
            builder.append(array);
            builder.append(", defaultEffect = ");
            builder.append(isDefaultEffect);
            builder.append(", default config = ");
            builder.append(defaultConfigStr);
            builder.append(", ignoreApps = ");
            builder.append(ignoreString);
            builder.append(", version = ");
            builder.append(version);
            McsLog.debug(builder.toString());
        }
        Lock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            this.mmkv.clearAll();
            this.mmkv.d();
            this.mmkv.Q(KEY_CONFIG_VERSION, version);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String packageName = obj.getString(KEY_PACKAGE_NAME);
                    // Entries with an empty package name are skipped; each kept entry is stored as
                    // its full JSON text under its package name, which getCachedQuota later
                    // parses.
                    if (!TextUtils.isEmpty(packageName)) {
                        this.mmkv.U(packageName, obj.toString());
                    }
                }
                McsLog.debug("update pkg quota success");
            }
            this.mmkv.Y("key_is_assistant_default_effect", isDefaultEffect);
            // With the default off or an empty default string, the default config key stays
            // cleared after clearAll.
            if (isDefaultEffect && !TextUtils.isEmpty(defaultConfigStr)) {
                this.mmkv.U("key_default_assistant_quota_config", defaultConfigStr);
            }
            this.mmkv.U("key_default_assistant_quota_ignore_config", ignoreString);
        } finally {
            writeLock.unlock();
        }
        // Runs after the write lock is released, so the statics and the LRU change outside the
        // lock.
        applyDefaults(isDefaultEffect, defaultConfigStr, ignoreString);
    }

    /**
     * When the default is off, only the flag changes and the memory cache is dropped. getQuota
     * then stops falling back to the default.
     */
    public final void applyDefaults(boolean isDefaultEffect, String defaultConfigStr, String ignoreString) {
        defaultEffect = isDefaultEffect;
        if (isDefaultEffect) {
            ignoreApps = PackageWhitelist.parseWhitelist(ignoreString);
            defaultConfig = QuotaEntity.parseDefault(defaultConfigStr);
        }
        // Drops cache entries resolved under the previous quotas, defaults or ignore list.
        this.cache.evictAll();
    }
}
