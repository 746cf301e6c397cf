/*
 * Keeps message-processing data in one MMKV instance opened under the ID "message_process_content"
 * and shared through one holder-created object. Readers return 0 or an empty set when a key is
 * absent. The int, long and string-set writers remove a key before encoding its new value. String
 * lists are stored as sets, so list order and duplicates are not kept across a put and a get.
 */
package com.heytap.mcs.taldalor.mmkv;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageProcessStore extends MmkvStore {
    public static final String KEY_MESSAGE_PROCESS_CONTENT = "message_process_content";
    public static final String TAG = "o";
    public final MMKV mmkv;

    public MessageProcessStore() {
        mmkv = MMKV.mmkvWithID(KEY_MESSAGE_PROCESS_CONTENT, 2);
    }

    /**
     * Returns the object built when InstanceHolder is first initialized, which this call triggers,
     * so every caller gets the same store.
     */
    public static MessageProcessStore getInstance() {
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
        return new String[0];
    }

    public void replaceStringSet(String key, Set<String> values) {
        if (mmkv != null) {
            mmkv.remove(key);
            mmkv.encode(key, values);
        }
    }

    public int getInt(String key) {
        if (mmkv != null) {
            return mmkv.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Converts the stored set to a list; a missing key yields an empty list, and element order
     * follows the set's iteration order.
     */
    public List<String> getStringList(String key) {
        Set<String> resultSet = getStringSet(key);
        ArrayList<String> resultList = new ArrayList<>();
        resultList.addAll(resultSet);
        return resultList;
    }

    public long getLong(String key) {
        if (mmkv != null) {
            return mmkv.getLong(key, 0);
        }
        return 0;
    }

    public final HashSet<String> getStringSet(String key) {
        if (mmkv != null) {
            return (HashSet) mmkv.getStringSet(key, new HashSet<>(0));
        }
        return new HashSet<>(0);
    }

    public void putStringList(String key, List<String> stringList) {
        if (stringList == null) {
            return;
        }
        // Copying into a set drops duplicates, for example [a, a, b] is stored as {a, b}.
        HashSet<String> setParam = new HashSet<>();
        setParam.addAll(stringList);
        mmkv.encode(key, setParam);
    }

    public void putStringSet(String key, Set<String> values) {
        if (values == null) {
            return;
        }
        if (mmkv == null) {
            return;
        }
        mmkv.removeValueForKey(key);
        mmkv.encode(key, values);
    }

    public void setIntData(String key, int value) {
        if (mmkv != null) {
            mmkv.remove(key);
            mmkv.encode(key, value);
        }
    }

    public void setLongData(String key, long value) {
        if (mmkv != null) {
            mmkv.remove(key);
            mmkv.encode(key, value);
        }
    }

    public static class InstanceHolder {
        public static MessageProcessStore INSTANCE = new MessageProcessStore();
    }
}
