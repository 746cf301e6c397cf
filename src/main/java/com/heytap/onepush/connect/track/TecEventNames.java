/*
 * Statistics event names passed to EventTracker.reportUnionEvent, one per report type, so each
 * record type arrives under its own name; the last two are key names for error message and crash
 * stack text.
 */
package com.heytap.onepush.connect.track;

public class TecEventNames {
    public static final String CONNECT_SUCCESS_TEC = "connect_success_tec";
    public static final String CONNECT_FAILURE_TEC = "connect_failure_tec";
    public static final String CONNECT_CLOSE_TEC = "connect_close_tec";
    public static final String HEARTBEAT_TEC = "heartbeat_tec";
    public static final String PROCESS_CRASH_TEC = "process_crash_tec";
    public static final String PROCESS_STARTUP_TEC = "process_startup_tec";
    public static final String RECONNECT_TEC = "reconnect_tec";
    public static final String DEVICE_INFO_TEC = "device_info_tec";
    public static final String FAULT_MONITOR_TEC = "fault_monitor_tec";
    public static final String PRIVILEGE_CONTROL_TEC = "privilege_control_tec";
    public static final String CLOUD_CONFIG_TEC = "cloud_config_tec";

    public static final String ERR_MSG_KEY = "err_msg";
    public static final String CRASH_STACKTRACE_KEY = "crash_stacktrace";
}
