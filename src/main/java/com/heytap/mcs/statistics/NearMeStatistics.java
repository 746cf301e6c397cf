package com.heytap.mcs.statistics;

import com.heytap.mcs.log.Logger;

/**
 * Entry of the statistics module that the application start calls.
 */
public class NearMeStatistics {

    /**
     * Switches the module's debug output on or off.
     */
    public static void onDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }
}
