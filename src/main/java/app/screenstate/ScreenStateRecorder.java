/*
 * Keeps one shared instance whose volatile field holds the epoch milliseconds of the latest
 * onScreenOff call, or 0 before any call.
 */
package app.screenstate;

import android.content.Context;

/**
 * Records when the screen last went off.
 */
public class ScreenStateRecorder {
    private static final ScreenStateRecorder INSTANCE = new ScreenStateRecorder();
    public volatile long lastScreenOffTime;

    public static ScreenStateRecorder getInstance() {
        return INSTANCE;
    }

    public void onScreenOff(Context context) {
        lastScreenOffTime = System.currentTimeMillis();
    }
}
