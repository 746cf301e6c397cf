package app.params;

import app.data.ParamKeys;

import java.util.Map;

/**
 * Reads the request's key and id, which the provider query logs.
 */
public class ParamReader extends AppIdInjector {

    public ParamReader(Map map, int flag) {
        super(map, flag);
    }

    public String getRequestKey() {
        return getString("key");
    }

    public int getRequestId() {
        return (int) getLong(ParamKeys.ID, -1);
    }
}
