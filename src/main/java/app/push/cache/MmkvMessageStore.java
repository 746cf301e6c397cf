/*
 * Key-value store backed by one multi-process MMKV instance, used in this package to persist the
 * global message id set. A single instance is created lazily through SingletonHolder with the
 * application context. Each put removes the key before encoding the new value. Objects are stored
 * as JSON strings through GsonHelper and read back by target class.
 */
package app.push.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.Set;

import app.context.AppContextHolder;
import app.storage2.StorageInitializer;
import app.util6.GsonHelper;

public class MmkvMessageStore extends StorageInitializer {
    public static final String MMKV_NAME = "welsaria_message_process";
    public static final String GLOBAL_ID_SET_KEY = "global_id_set";
    public final MMKV store;
    
    private MmkvMessageStore(Context context) {
        super(context);
        // MULTI_PROCESS_MODE lets several processes of the app open the same named store.
        this.store = MMKV.mmkvWithID(MMKV_NAME, MMKV.MULTI_PROCESS_MODE);
    }
    
    public static MmkvMessageStore getInstance() {
        return SingletonHolder.getInstance();
    }
    
    public void putInt(String key, int value) {
        if (store != null) {
            store.remove(key);
            store.encode(key, value);
        }
    }
    
    public void putLong(String key, long value) {
        if (store != null) {
            store.remove(key);
            store.encode(key, value);
        }
    }
    
    public <T> void putObject(String key, T value) {
        if (store != null) {
            store.remove(key);
            store.encode(key, GsonHelper.toJson(value));
        }
    }
    
    public void putStringSet(String key, Set<String> value) {
        if (store != null) {
            store.remove(key);
            store.putStringSet(key, value);
        }
    }
    
    public int getInt(String key, int defaultValue) {
        if (store != null) {
            return store.decodeInt(key, defaultValue);
        }
        // When store is null, this returns -1 rather than defaultValue; getLong does the same with
        // -1L.
        return -1;
    }
    
    public long getLong(String key, long defaultValue) {
        if (store != null) {
            return store.decodeLong(key, defaultValue);
        }
        return -1L;
    }
    
    public <T> T getObject(String key, Class<T> clazz) {
        String json = store != null ? store.getString(key, null) : null;
        // A missing key or an empty string yields null without any parse attempt.
        if (!TextUtils.isEmpty(json)) {
            return GsonHelper.fromJson(json, clazz);
        }
        return null;
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        if (store != null) {
            return store.getStringSet(key, defaultValue);
        }
        return defaultValue;
    }
    
    public static class SingletonHolder {
        /**
         * The instance is built when SingletonHolder is first initialized, which the JVM does once
         * under its class-initialization lock. AppContextHolder must already hold a context at
         * that point.
         */
        public static final MmkvMessageStore INSTANCE = new MmkvMessageStore(AppContextHolder.getContext());
        
        public static MmkvMessageStore getInstance() {
            return INSTANCE;
        }
    }
}
