/*
 * Tries the static b_2.a tracker first and falls back to StatisticsTracker when that field is null
 * or its call returns false.
 */
package telemetry;

import com.oplus.nearx.track.b_2;

import tracking.ExceptionEvent;

public class FallbackTracker extends b_2 {

    public FallbackTracker() {
        super(0);
    }

    @Override
    public boolean a(ExceptionEvent event) {
        b_2 tracker = b_2.a;
        if (tracker != null) {
            // Use the configured tracker first.
            boolean success = tracker.a(event);
            if (success) {
                return true;
            }
        }

        // Otherwise,use the fail safe Tracker.
        return StatisticsTracker.instance().a(event);
    }

    /**
     * Both constructors pass 0 upward, so the argument has no effect.
     */
    public FallbackTracker(int i) {
        super(0);
    }
}
