/*
 * Shared timing values and the message code for the idle-exit message.
 */
package com.heytap.mcs.base.process;

public class ProcessIdleConstants {
    public static final int MSG_IDLE_TYPE = 0x1001;
    public static final long IDLE_DELAY = 10000L;
    public static final long PROCESS_EXIT_TIMEOUT = 45 * 1000;
}
