/*
 * Declares a key/value store that loads from and exports to JSONObject; isEnabled defaults to
 * false and getDefaultKey to null.
 */
package app.seedling;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonDataStore {
    boolean contains(String key);

    Object get(String key);

    Set<String> keys();

    void load(JSONObject json) throws JSONException;

    void put(String key, Object value);

    void remove(String key);

    int size();

    JSONObject toJson();

    default boolean isEnabled() {
        return false;
    }

    default String getDefaultKey() {
        return null;
    }
}
