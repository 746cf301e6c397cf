/*
 * Holds one static process-wide on/off flag, false until setEnabled changes it.
 */
package evbetra;

public class MemoryWatcherSwitch {
    public static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }
    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
