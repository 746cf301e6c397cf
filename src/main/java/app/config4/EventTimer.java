/*
 * Models a pair of long timestamps as a value: startTime is fixed at construction, and endTime can
 * be changed later. copy builds a new instance, and copy$default fills in chosen arguments from an
 * existing timer through a bit mask. equals and hashCode both use startTime and endTime, so a
 * timer kept in a hash-based collection must not have setEndTime called while it is stored.
 */
package app.config4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class EventTimer {
    public final long startTime;

    public final long getStartTime() {
        return this.startTime;
    }

    public long endTime;

    public final long getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public EventTimer(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * component1 and component2 return startTime and endTime in constructor order.
     */
    public final long component1() {
        return this.startTime;
    }

    public final long component2() {
        return this.endTime;
    }

    @NonNull
    public final EventTimer copy(long startTime, long endTime) {
        return new EventTimer(startTime, endTime);
    }

    /**
     * Bit 1 of mask replaces the startTime argument with timer.startTime, and bit 2 does the same
     * for endTime. For example, mask 3 returns a plain clone of timer, mask 2 keeps the given
     * start but copies the end, and mask 0 uses both arguments.
     */
    public static EventTimer copy$default(EventTimer timer, long startTime, long endTime, int mask, Object marker) {
        if ((mask & 1) != 0) {
            startTime = timer.startTime;
        }

        if ((mask & 2) != 0) {
            endTime = timer.endTime;
        }

        return timer.copy(startTime, endTime);
    }

    @NonNull
    @Override
    public String toString() {
        return "EventTimer(startTime=" + this.startTime + ", endTime=" + this.endTime + ')';
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(this.startTime);
        // Computes 31 * hash(startTime) + hash(endTime), so equal timers always hash alike.
        result = result * 31 + Long.hashCode(this.endTime);
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else  {
            if (other instanceof EventTimer) {
                EventTimer timer = (EventTimer)other;
                if (this.startTime == timer.startTime) {
                    if (this.endTime == timer.endTime) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
