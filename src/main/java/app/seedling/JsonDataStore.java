/*
 * Key-value contract that can be filled from, and written back to, a JSONObject. load may throw
 * JSONException, and by default a store reports itself disabled with no default key.
 */
package app.seedling;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonDataStore {
    boolean contains(String str);

    Object get(String str);

    Set<String> keys();

    void load(JSONObject jSONObject) throws JSONException;

    void put(String str, Object obj);

    void remove(String str);

    int size();

    JSONObject toJson();

    default boolean isEnabled() {
        return false;
    }

    default String getDefaultKey() {
        return null;
    }
}
