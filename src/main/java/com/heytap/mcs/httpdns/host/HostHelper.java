package com.heytap.mcs.httpdns.host;

/**
 * The statistics host name; ModeSwitcher and McsDebugger may reassign it in HostConstants.
 */
public class HostHelper {

    public static String getDefaultHost() {
        return HostConstants.STAT_PUSH_HOST;
    }
}
