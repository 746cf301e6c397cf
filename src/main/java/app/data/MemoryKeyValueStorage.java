package app.data;

import app.download4.DownloadInfo;
import app.log5.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DataStore of DownloadInfo held only in memory, so its contents are lost with the instance.
 */
public class MemoryKeyValueStorage implements DataStore {

    /**
     * ConcurrentHashMap rejects null keys and null values, so putItem or replaceItem with either
     * throws NullPointerException.
     */
    public Map<String, DownloadInfo> entries = new ConcurrentHashMap<>();

    public MemoryKeyValueStorage() {
    }

    @Override
    public Map<String, DownloadInfo> getAll() {
        // Returns the live map, not a copy, so callers' changes write straight into the store.
        return entries;
    }

    @Override
    public void putAll(Map<String, DownloadInfo> map) {
        // A null or empty map does nothing. Values are formatted with toString only when logging
        // is enabled.
        if (map != null && !map.isEmpty()) {
            if (Logger2.isEnabled()) {
                for (Map.Entry<String, DownloadInfo> entry : map.entrySet()) {
                    Logger2.log("oaps_sdk_storage", "map insert: key: " + entry.getKey() + " value: " +
                            (entry.getValue() == null ? null : entry.getValue().toString()));
                }
            }
            entries.putAll(map);
        }
    }

    @Override
    public void replaceAll(Map<String, DownloadInfo> map) {
        if (map != null && !map.isEmpty()) {
            if (Logger2.isEnabled()) {
                for (Map.Entry<String, DownloadInfo> entry : map.entrySet()) {
                    Logger2.log("oaps_sdk_storage", "map update: key: " + entry.getKey() + " value: " +
                            (entry.getValue() == null ? null : entry.getValue().toString()));
                }
            }
            // Behaves like putAll: existing keys are overwritten and new keys are added.
            entries.putAll(map);
        }
    }

    @Override
    public DownloadInfo getItem(String key) {
        // This check is needed because ConcurrentHashMap.get throws on a null key.
        if (key == null) {
            return null;
        } else {
            return entries.get(key);
        }
    }

    /**
     * Throws NullPointerException for a null key, unlike getItem.
     */
    public final boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    @Override
    public void putItem(String key, DownloadInfo value) {
        if (Logger2.isEnabled()) {
            Logger2.log("oaps_sdk_storage", "insert: key: " + key + " value: " + (value == null ? null : value.toString()));
        }
        entries.put(key, value);
    }

    @Override
    public void replaceItem(String key, DownloadInfo value) {
        if (Logger2.isEnabled()) {
            Logger2.log("oaps_sdk_storage", "update: key: " + key + " value: " + (value == null ? null : value.toString()));
        }
        entries.put(key, value);
    }

    @Override
    public DownloadInfo removeItem(String key) {
        if (Logger2.isEnabled()) {
            Logger2.log("oaps_sdk_storage", "delete: key: " + key);
        }
        // Returns the removed value, or null if the key was absent.
        return entries.remove(key);
    }

    @Override
    public Map<String, DownloadInfo> getItems(String... keys) {
        if (keys != null && keys.length != 0) {
            HashMap<String, DownloadInfo> res = new HashMap<>();
            for (String key : keys) {
                if (containsKey(key)) {
                    res.put(key, entries.get(key));
                }
            }
            return res;
        } else {
            return null;
        }
    }

    @Override
    public Map<String, DownloadInfo> removeItems(String... keys) {
        if (keys != null && keys.length != 0) {
            HashMap<String, DownloadInfo> res = new HashMap<>();
            for (String key : keys) {
                if (containsKey(key)) {
                    Logger2.log("oaps_sdk_storage", "map delete: key: " + key + " value: "
                            + (entries.get(key) == null ? null : entries.get(key).toString()));
                    res.put(key, entries.remove(key));
                }
            }
            return res;
        } else {
            return null;
        }
    }
}
