package app.store;

import com.heytap.mcs.utils.DebugLog;

/**
 * Records the receivers' package events in the service's debug log.
 */
public class LogStore {
    public void recordInstall(String packageName) {
        DebugLog.record("client", "install:" + packageName);
    }
}
