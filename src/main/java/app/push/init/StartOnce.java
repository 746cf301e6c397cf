/*
 * Process-wide singleton whose start() calls McsDebugger.init() the first time and returns
 * immediately on later calls.
 */
package app.push.init;

import modeswitch.McsDebugger;

public class StartOnce {
    public volatile boolean started;

    public static class InstanceHolder {
        public static StartOnce INSTANCE = new StartOnce();

    }

    /**
     * The marker is ignored; this delegates to the no-arg constructor.
     */
    public StartOnce(AccessMarker marker) {
        this();
    }

    public static StartOnce getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void start() {
        if (this.started) {
            return;
        }
        this.started = true;
        McsDebugger.init();
    }

    public StartOnce() {
        this.started = false;
    }
}
