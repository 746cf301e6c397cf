/*
 * Times one section of work with the monotonic elapsed-realtime clock and logs the duration under
 * the given tag. start must run before stop; otherwise startTime is still 0 and the reported time
 * is the whole time since boot. A warning is logged only when a positive threshold is exceeded.
 */
package app.log3;

import android.os.SystemClock;

import java.util.Locale;

public class TimedSection {
    public long startTime;
    public final long warnThresholdMs;
    public final String label;
    public final String tag;

    public TimedSection(String tag, String label, long warnThresholdMs) {
        this.warnThresholdMs = warnThresholdMs;
        this.label = label;
        this.tag = tag;
    }

    public void start() {
        this.startTime = SystemClock.elapsedRealtime();
        Logger2.verboseWithTag(this.tag, "Timer start for " + this.label);
    }

    public void stop() {
        long elapsed = SystemClock.elapsedRealtime() - this.startTime;
        String msg = String.format(Locale.US, "Used %dms for %s", new Object[]{Long.valueOf(elapsed), this.label});
        // A threshold of zero or less turns warnings off. With a threshold of 200, 250 ms logs a
        // warning, while exactly 200 ms stays verbose.
        if (this.warnThresholdMs <= 0 || elapsed <= this.warnThresholdMs) {
            Logger2.verboseWithTag(this.tag, msg);
        } else {
            Logger2.warnWithTag(this.tag, msg);
        }
    }
}
