/*
 * Stores the app-register switch and any boolean flags in one MMKV instance, which the constructor
 * opens. The shared instance comes from InstanceHolder and is created when getInstance first loads
 * that class.
 */
package com.heytap.mcs.taldalor.mmkv;

import com.tencent.mmkv.MMKV;

public class AppRegisterStore extends MmkvStore {

    public static final String KEY_APP_REGISTER_SWITCH = "key_app_register_switch";
    public final MMKV mmkv;
    public final String mmkvName;

    /**
     * The tag only selects this overload; it builds the same store as the no-argument constructor.
     */
    public AppRegisterStore(AppRegisterStoreCtorTag tag) {
        this();
    }

    public AppRegisterStore() {
        mmkvName = "mmkv_com.heytap.mcs.appservice";
        mmkv = MMKV.mmkvWithID(mmkvName, 2);
    }

    public static AppRegisterStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void clearAll() {
        clearMem();
        mmkv.clearAll();
    }

    @Override
    public void clearMem() {
        mmkv.clearMemoryCache();
    }

    @Override
    public String[] getAllCachedKeys() {
        if (mmkv == null) {
            return new String[0];
        }
        return mmkv.allKeys();
    }

    public boolean isAppRegisterEnabled() {
        // When no value is stored, the switch counts as enabled.
        return mmkv.getBoolean(KEY_APP_REGISTER_SWITCH, true);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mmkv.getBoolean(key, defaultValue);
    }

    public void removeAppRegisterSwitch() {
        mmkv.removeValueForKey(KEY_APP_REGISTER_SWITCH);
    }

    public void setAppRegisterSwitch(boolean enable) {
        // The old entry is removed before the new value is written.
        removeAppRegisterSwitch();
        mmkv.encode(KEY_APP_REGISTER_SWITCH, enable);
    }

    public void setBooleanValue(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public static class InstanceHolder {
        /**
         * Class initialisation runs once, so every getInstance call shares this single store.
         */
        public static AppRegisterStore INSTANCE = new AppRegisterStore();
    }
}
