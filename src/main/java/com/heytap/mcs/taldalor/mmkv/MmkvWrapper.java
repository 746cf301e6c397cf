/*
 * Wraps an MMKV instance opened with a caller-given ID and mode, passing each typed get, set and
 * remove straight to it. Getters return the caller's default when a key is absent, and unlike
 * MessageProcessStore the setters encode without removing the key first.
 */
package com.heytap.mcs.taldalor.mmkv;

import com.tencent.mmkv.MMKV;

public class MmkvWrapper extends MmkvStore {
    /**
     * Opened once in the constructor; every method below reads or writes through it.
     */
    protected final MMKV mKV;

    public MmkvWrapper(String name, int mode) {
        mKV = MMKV.mmkvWithID(name, mode);
    }

    @Override
    public void clearAll() {
        mKV.clearAll();
    }

    @Override
    public void clearMem() {
        mKV.clearMemoryCache();
    }

    public boolean contains(String key) {
        return mKV.contains(key);
    }

    @Override
    public String[] getAllCachedKeys() {
        // Lists every key currently stored in this instance, whereas MessageProcessStore always
        // returns an empty array.
        return mKV.allKeys();
    }

    public boolean getBooleanData(String key, boolean defaultValue) {
        return mKV.decodeBool(key, defaultValue);
    }

    public int getIntData(String key, int defaultValue) {
        return mKV.decodeInt(key, defaultValue);
    }

    public long getLongData(String key, long defaultValue) {
        return mKV.decodeLong(key, defaultValue);
    }

    public String getStringData(String key, String defaultValue) {
        return mKV.decodeString(key, defaultValue);
    }

    public void remove(String key) {
        mKV.remove(key);
    }

    public void removeValueForKey(String key) {
        mKV.removeValueForKey(key);
    }

    public void setBooleanData(String key, boolean value) {
        mKV.encode(key, value);
    }

    public void setIntData(String key, int value) {
        mKV.encode(key, value);
    }

    public void setLongData(String key, long value) {
        mKV.encode(key, value);
    }

    public void setStringData(String key, String value) {
        mKV.encode(key, value);
    }
}
