package app.power;

/**
 * Whether the device is shutting down, set when the shutdown broadcast arrives.
 */
public class PowerStateHolder {
    public static volatile boolean shuttingDown;

    public static void setShuttingDown(boolean value) {
        shuttingDown = value;
    }
}
