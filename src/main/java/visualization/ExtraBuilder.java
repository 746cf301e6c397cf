/*
 * Mutable collector of extra key-value pairs plus an optional KvProperties target. put and
 * setTarget return this, so calls chain, and getExtras hands out the live map rather than a copy.
 */
package visualization;

import java.util.HashMap;
import java.util.Map;

public class ExtraBuilder {
    public final Map<String, Object> extras = new HashMap<>();
    public KvProperties target = null;

    public Map<String, Object> getExtras() {
        return this.extras;
    }

    public KvProperties getTarget() {
        return this.target;
    }

    public ExtraBuilder setTarget(KvProperties properties) {
        this.target = properties;
        return this;
    }

    public ExtraBuilder put(String key, Object value) {
        this.extras.put(key, value);
        return this;
    }
}
