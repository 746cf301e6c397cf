/*
 * Exposes the 10000 ms idle delay from ProcessIdleConstants.
 */
package com.heytap.mcs.base.process;

public class ProcessIdleTimeUtil {
    public static final String TAG = "ProcessIdleTimeUtil";

    public static long getIdleDelay() {
        return ProcessIdleConstants.IDLE_DELAY;
    }

}
