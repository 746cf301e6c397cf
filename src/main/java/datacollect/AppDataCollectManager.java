/*
 * Holds a process-wide enabled switch and a two-level map of AppDataCollectBean records, shared
 * through a singleton. Nothing in this class fills or reads the map, and both fields are public,
 * so callers can change them without going through the accessors.
 */
package datacollect;

import com.heytap.mcs.opush.model.appconfig.AppDataCollectBean;

import java.util.HashMap;
import java.util.Map;

public class AppDataCollectManager {

    public boolean enabled = false;
    public Map<String, Map<String, AppDataCollectBean>> dataCollectMap;

    /**
     * The nested holder creates INSTANCE on the first getInstance call, through normal JVM class
     * initialisation.
     */
    public static class SingletonHolder {
        public static final AppDataCollectManager INSTANCE =  new AppDataCollectManager();

        public static AppDataCollectManager getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static AppDataCollectManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public AppDataCollectManager() {
        if (dataCollectMap == null) {
            dataCollectMap = new HashMap<>();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
