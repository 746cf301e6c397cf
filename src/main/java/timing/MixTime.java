/*
 * Immutable snapshot of three clocks taken together: wall-clock epoch milliseconds, elapsed
 * realtime and uptime. now() reads all three, of() wraps given values, and zero() returns the
 * shared ZERO instance. isZero tests identity, so of(0, 0, 0) equals ZERO under equals yet is not
 * zero. elapsedRealtimeSince subtracts realtime stamps, which, unlike epoch time, are unaffected
 * by wall-clock changes.
 */
package timing;

import android.os.SystemClock;

import androidx.annotation.NonNull;


public class MixTime {
    public static final int HASH_MULTIPLIER = 1000003;
    public static final MixTime ZERO = new MixTime(0, 0, 0);
    public final long epochMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    public MixTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    @NonNull
    public static MixTime of(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        return new MixTime(epochMillis, elapsedRealtime, uptimeMillis);
    }

    @NonNull
    public static MixTime zero() {
        return ZERO;
    }

    @NonNull
    public static MixTime now() {
        return new MixTime(System.currentTimeMillis(), SystemClock.elapsedRealtime(), SystemClock.uptimeMillis());
    }

    public long getElapsedRealtime() {
        return this.elapsedRealtime;
    }

    public long getEpochMillis() {
        return this.epochMillis;
    }

    public long getUptimeMillis() {
        return this.uptimeMillis;
    }

    public boolean isZero() {
        return this == ZERO;
    }

    /**
     * Negative when the argument was taken later; with ZERO as the argument it returns this
     * stamp's raw elapsed realtime.
     */
    public long elapsedRealtimeSince(MixTime mixTime) {
        return this.elapsedRealtime - mixTime.getElapsedRealtime();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MixTime)) {
            return false;
        }
        MixTime mixTime = (MixTime) obj;
        return this.epochMillis == mixTime.getEpochMillis() && this.elapsedRealtime == mixTime.getElapsedRealtime() && this.uptimeMillis == mixTime.getUptimeMillis();
    }

    @Override
    public int hashCode() {
        long epoch = this.epochMillis;
        long elapsed = this.elapsedRealtime;
        long uptime = this.uptimeMillis;
        // Folds each long to an int by xoring its high and low halves, so 2^32 + 5 folds to 4,
        // then mixes the three folds with the multiplier. Equal snapshots always hash alike, since
        // equals compares the same three fields.
        return ((((((int) (epoch ^ (epoch >>> 32))) ^ HASH_MULTIPLIER) * HASH_MULTIPLIER) ^ ((int) (elapsed ^ (elapsed >>> 32)))) * HASH_MULTIPLIER) ^ ((int) (uptime ^ (uptime >>> 32)));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MixTime{epochMillis=");
        builder.append(this.epochMillis);
        builder.append(", elapsedRealtime=");
        builder.append(this.elapsedRealtime);
        builder.append(", uptimeMillis=");
        return builder.append(this.uptimeMillis).append("}").toString();
    }
}
