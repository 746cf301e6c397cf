/*
 * Holds Object values under String keys in one public HashMap; get returns null for an absent key.
 */
package datastore;

import java.util.HashMap;

public class KeyValueStore {

    public HashMap<String, Object> map = new HashMap<>();

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public void clear() {
        map.clear();
    }

    public Object get(String key) {
        return map.get(key);
    }
}
