package app.push;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Sliding-window limiter: at most maxCount events within windowMs. The event that reaches the
 * count disables the limiter for disableMs; while disabled every check is refused.
 */
public class BaseFrequencyLimiter implements MessageFilter {

    /**
     * Used where no rule is set: it never limits.
     */
    public static final MessageFilter DEFAULT_LIMITER = new MessageFilter() {
    };

    public final long maxCount;
    public final long windowMs;
    public final long disableMs;
    public final LinkedList<Long> records = new LinkedList<>();
    public long disableTime = -1;

    public BaseFrequencyLimiter(long maxCount, long windowMs) {
        this(maxCount, windowMs, windowMs);
    }

    public BaseFrequencyLimiter(long maxCount, long windowMs, long disableMs) {
        this.maxCount = maxCount;
        this.windowMs = windowMs;
        this.disableMs = disableMs;
    }

    /**
     * Records the event and tells whether it may go on.
     */
    @Override
    public boolean shouldDisplay(String target, String filterTag) {
        return check(target, filterTag, true);
    }

    /**
     * Tells whether an event may go on, without recording it.
     */
    @Override
    public boolean shouldSend(String target, String filterTag) {
        return check(target, filterTag, false);
    }

    public synchronized boolean check(String target, String filterTag, boolean record) {
        long now = currentTime();
        if (disableTime > 0) {
            if (now - disableTime < disableMs) {
                return false;
            }
            disableTime = -1;
            records.clear();
        }
        while (!records.isEmpty() && now - records.getFirst() >= windowMs) {
            records.removeFirst();
        }
        if (!record) {
            return records.size() < maxCount;
        }
        records.addLast(now);
        if (records.size() >= maxCount) {
            setDisableTime(now);
        }
        return true;
    }

    public synchronized void reset(String filterTag) {
        records.clear();
        disableTime = -1;
    }

    public long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    public synchronized void setDisableTime(long disableTime) {
        this.disableTime = disableTime;
    }

    public synchronized long getDisableTime() {
        return disableTime;
    }

    /**
     * Milliseconds left until the limiter allows again, 0 when it is not disabled.
     */
    public synchronized long getRemainingDisableTime() {
        if (disableTime <= 0) {
            return 0;
        }
        return Math.max(0, disableMs - (currentTime() - disableTime));
    }

    public synchronized Collection<Long> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized void restoreRecords(String target, List<Long> restored) {
        records.clear();
        records.addAll(restored);
    }

    public synchronized void restoreDisableTime(String target, long disableTime) {
        this.disableTime = disableTime;
    }

    @Override
    public String toString() {
        return "{maxCount=" + maxCount + ", windowMs=" + windowMs + ", disableMs=" + disableMs + '}';
    }
}
