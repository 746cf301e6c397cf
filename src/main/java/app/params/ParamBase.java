package app.params;

import com.fenrenia.oaps.exception.NotContainsKeyException;

import java.util.Map;

/**
 * A view over a request or result map: every setter writes into the wrapped map, so several views
 * over one map see each other's values.
 */
public class ParamBase {

    public final Map<String, Object> params;

    public ParamBase(Map<String, Object> params) {
        this.params = params;
    }

    public ParamBase set(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Object get(String key) throws NotContainsKeyException {
        if (!params.containsKey(key)) {
            throw new NotContainsKeyException(key);
        }
        return params.get(key);
    }

    /** The value as a string, or "" when the key is missing. */
    public String getString(String key) {
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }

    /** The value as a long; a missing or unreadable value gives the default. */
    public long getLong(String key, long defaultValue) {
        Object value = params.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
