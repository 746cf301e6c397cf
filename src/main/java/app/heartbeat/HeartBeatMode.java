/*
 * Holds one process-wide heartbeat mode int, starting at a preset constant. The private holder
 * class creates the single shared instance on first use, and the volatile field makes each write
 * visible to other threads.
 */
package app.heartbeat;

import app.config8.McsConstants;

public class HeartBeatMode {
    private volatile int mode = McsConstants.presetLevelTwo;

    public static HeartBeatMode getInstance() {
        return InstanceHolder.getInstance();
    }

    private static class InstanceHolder {
        private static final HeartBeatMode instance = new HeartBeatMode();

        private static HeartBeatMode getInstance() {
            return instance;
        }

    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
