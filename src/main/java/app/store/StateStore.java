package app.store;

import com.heytap.mcs.utils.DebugLog;

/**
 * The receivers' view of the service state: debug mode is on while a debug mode is set.
 */
public class StateStore {
    public boolean isDebugMode() {
        return DebugLog.getDebugMode() != 0;
    }
}
