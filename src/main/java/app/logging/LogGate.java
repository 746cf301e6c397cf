/*
 * A process-wide switch: after enable() is called, isEnabled is true only while
 * LogUtil.isLoggable() is also true.
 */
package app.logging;

import app.logging.util.LogUtil;

public class LogGate
{
    public static volatile boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled && LogUtil.isLoggable();
    }
}
