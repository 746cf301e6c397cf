/*
 * Plain mutable pair of a string key and a string value, with an empty constructor and getters and
 * setters for both fields.
 */
package settings;

/**
 * @ClassName KeyValuePair
 * @Description kv对
 **/
public class KeyValuePair {

    public String key;
    public String value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
