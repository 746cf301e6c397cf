/*
 * Key-value store of notification settings backed by one MMKV file opened under a fixed ID and
 * reached through a single holder instance. The getters and setters pass straight through to
 * MMKV's decode and encode calls, and a getter returns the given default when its key is missing.
 */
package notify.storage;

import com.heytap.mcs.taldalor.mmkv.MmkvStore;
import com.tencent.mmkv.MMKV;

public class MmkvNotificationStore extends MmkvStore {
    public static final String STORE_NAME = "mmkv_com.heytap.mcs.notification.addition";
    /**
     * Opened once, when the holder's INSTANCE is first created.
     */
    public final MMKV store = MMKV.mmkvWithID(STORE_NAME, 2);

    /**
     * 单例
     */
    public static MmkvNotificationStore getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean getBooleanData(String key, boolean defaultValue) {
        return store.decodeBool(key, defaultValue);
    }

    public int getIntData(String key, int defaultValue) {
        return store.decodeInt(key, defaultValue);
    }

    public long getLongData(String key, long defaultValue) {
        return store.decodeLong(key, defaultValue);
    }

    public void setBooleanData(String key, boolean value) {
        store.encode(key, value);
    }

    public void setIntData(String key, int value) {
        store.encode(key, value);
    }

    public void setLongData(String key, long value) {
        store.encode(key, value);
    }

    /**
     * The clearing overrides and getAllCachedKeys are empty here: the MMKV file is left untouched
     * and no keys are reported.
     */
    @Override
    public void clearAll() {
    }

    @Override
    public void clearMem() {
    }

    @Override
    public String[] getAllCachedKeys() {
        return new String[0];
    }

    /**
     * INSTANCE is built when this holder class is first loaded, which the first getInstance call
     * triggers.
     */
    public static class InstanceHolder {
        public final static MmkvNotificationStore INSTANCE = new MmkvNotificationStore();

        public static MmkvNotificationStore getInstance() {
            return INSTANCE;
        }
    }
}
