/*
 * Keeps one MMKV store, connectRuntimeConfigKV, behind a lazily created process-wide instance. It
 * offers string reads and writes that skip empty keys, plus a prepend-style append that builds
 * comma-joined histories. Clearing and memory-cache eviction are passed straight to the store.
 */
package com.heytap.mcs.config.runtime;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.tencent.mmkv.MMKV;

public class ConnectRuntimeConfigMMKVManager extends MmkvStore {
    private static final String connectRuntimeConfigKvName = "connectRuntimeConfigKV";
    private final MMKV kv;

    /**
     * Class loading creates INSTANCE once, the first time getInstance touches this holder, with no
     * explicit locking.
     */
    public static class ConnectRuntimeConfigMMKVManagerHolder {
        public static final ConnectRuntimeConfigMMKVManager INSTANCE = new ConnectRuntimeConfigMMKVManager();
    }

    public static ConnectRuntimeConfigMMKVManager getInstance() {
        return ConnectRuntimeConfigMMKVManagerHolder.INSTANCE;
    }

    private ConnectRuntimeConfigMMKVManager() {
        kv = MMKV.mmkvWithID(connectRuntimeConfigKvName);
    }

    @Override
    public void clearAll() {
        kv.clearAll();
        kv.V0();
    }

    @Override
    public void clearMem() {
        kv.clearMemoryCache();
    }

    @Override
    public String[] getAllCachedKeys() {
        return kv.b();
    }
    /**
     * Puts path and a comma in front of the stored value, so the newest entry comes first. For
     * example, an empty store gives "a," and a later "b" gives "b,a,". An empty key or path writes
     * nothing.
     */
    public void appendValue(final String key, final String path) {
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(path)){
            return;
        }
        String current = this.getString(key, "");
        current = path+","+current;
        putString(key, current);
    }
    /**
     * A null or empty key is skipped silently, so nothing is stored.
     */
    public void putString(final String key, final String value) {
        if (!TextUtils.isEmpty(key)) {
            kv.encode(key, value);
        }
    }
    /**
     * A null or empty key returns defaultValue without reading the store.
     */
    public String getString(final String key, final String defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return kv.decodeString(key, defaultValue);
        }
        return defaultValue;
    }
}
