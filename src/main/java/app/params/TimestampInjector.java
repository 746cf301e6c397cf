/*
 * Writes a timestamp string into the wrapped map under the timestamp key, returning itself for
 * chaining.
 */
package app.params;

import app.data.ParamKeys;

import java.util.Map;

public class TimestampInjector extends ParamBase {

    public TimestampInjector(Map map, int flag) {
        super(map);
    }

    public TimestampInjector injectTimestamp(String timestamp) {
        set(ParamKeys.TIMESTAMP, timestamp);
        return this;
    }
}
