/*
 * Wraps one MMKV store, opened by name, and hands it out as a single shared instance built on
 * first use through a nested holder class. Callers read and write strings, string sets and a
 * stored index through this one store. clearAll drops the in-memory cache before it clears the
 * persisted entries.
 */
package com.heytap.mcs.taldalor.mmkv;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

public class ShortIpCache extends MmkvStore {

    /**
     * Key for the stored index; getShortIpIndex falls back to 0 while nothing has been written
     * under it.
     */
    public static final String shortIpIndexKey = "cur_short_ip_index";

    public static final String storeName = "mmkv_com.heytap.mcs.short";

    public final MMKV store;

    public ShortIpCache() {
        store = MMKV.mmkvWithID(storeName, 2);
    }

    public static ShortIpCache getInstance() {
        return ShortIpCacheHolder.instance;
    }

    /**
     * Drops the memory cache through clearMem first, then clears the persisted entries through an
     * editor committed with apply(), then calls the store's own clearAll, then V0.
     */
    @Override
    public void clearAll() {
        clearMem();
        store.clear().apply();
        store.clearAll();
        store.V0();
    }

    @Override
    public void clearMem() {
        store.clearMemoryCache();
    }


    /**
     * Unlike getAllKeys, this checks for a null store and returns an empty array instead of
     * calling b on it.
     */
    @Override
    public String[] getAllCachedKeys() {
        return store == null ? new String[0] : store.b();
    }

    public void putStringValue(String key, String value) {
        store.U(key, value);
    }

    public String[] getAllKeys() {
        return store.b();
    }

    public Set<String> getStringSet(String key, HashSet<String> defValue) {
        return store.decodeStringSet(key, defValue);
    }

    public String getStringValue(String key, String defValue) {
        return store.getString(key, defValue);
    }

    public int getShortIpIndex() {
        return store.decodeInt(shortIpIndexKey, 0);
    }

    /**
     * Writes the index with encode and then calls V0 on the store, as clearAll also does after
     * clearing.
     */
    public void setShortIpIndex(int index) {
        store.encode(shortIpIndexKey, index);
        store.V0();
    }

    /**
     * The holder class is initialised on its first access, normally the first getInstance call,
     * and the JVM initialises a class only once, so the constructor and mmkvWithID run then.
     */
    public static class ShortIpCacheHolder {
        public static ShortIpCache instance = new ShortIpCache();
    }
}
