/*
 * Base for property maps that serialize to JSON. Subclasses write fixed fields through
 * load(JSONObject), and callers add free-form entries through put. toJson merges both and wraps
 * the result under INIT_DATA_KEY when isEnabled() is true. Values that are themselves
 * JsonDataStore objects are serialized recursively, so nested events become nested JSON objects.
 */
package card;

import static card.CardConstants.INIT_DATA_KEY;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.seedling.JsonDataStore;

public abstract class AbstractPropertyMap implements JsonDataStore {

    /**
     * Insertion-ordered, so entries are copied into the JSON in the order they were put.
     */
    public final Map<String, Object> properties = new LinkedHashMap<>();

    @Override
    public void put(String key, Object value) {
        // Blank keys such as "  " are rejected as well as null; null values are accepted, but
        // putOpt drops them during serialization.
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Property key cannot be null or empty");
        }
        properties.put(key, value);
    }

    @Override
    public void remove(String key) {
        properties.remove(key);
    }

    @Override
    public int size() {
        return properties.size();
    }

    @Override
    public Object get(String key) {
        return properties.get(key);
    }

    @Override
    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    @Override
    public Set<String> keys() {
        return properties.keySet();
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        JSONObject baseJson = new JSONObject();

        try {
            // Fixed fields go in first, so a custom property with the same key, for example
            // "trackId", overwrites them.
            load(baseJson);

            // 添加自定义属性
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof JsonDataStore) {
                    baseJson.putOpt(entry.getKey(), ((JsonDataStore) value).toJson());
                } else {
                    baseJson.putOpt(entry.getKey(), value);
                }
            }

            // 处理初始化数据模式
            if (isEnabled()) {
                result.putOpt(INIT_DATA_KEY, baseJson);
            } else {
                result = baseJson;
            }
            return result;
        } catch (JSONException e) {
            throw new RuntimeException("JSON serialization error", e);
        }
    }
}
