/*
 * Static time helpers: converting TimeUnit durations to int milliseconds with range checks,
 * formatting instants and durations as text, parsing yyyyMMdd dates, finding day boundaries in the
 * default time zone, and picking a random instant inside a window. The class keeps no state beyond
 * its constants. Each formatting or parsing call builds its own SimpleDateFormat.
 * daysAgoStartMillis builds on todayStartMillis.
 */
package timing;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import app.log3.Logger2;

import app.util2.MathUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    public static final String DATE_PATTERN = "yyyyMMdd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final long ONE_DAY = 86400000;
    public static final long ONE_HOUR = 3600000;
    public static final long ONE_MINUTE = 60000;
    public static final long ONE_SECOND = 1000;
    public static final String TAG = "TimeUtils";

    /**
     * Examples: 3 SECONDS gives 3000. 25 DAYS gives 2,160,000,000 ms, which is above
     * Integer.MAX_VALUE and throws "too large". 500 MICROSECONDS converts to 0 ms and throws "too
     * small". A duration of 0 returns 0. A null unit throws only after the negative check has
     * passed.
     */
    public static int checkedToMillis(String name, long duration, TimeUnit timeUnit) {
        if (duration < 0) {
            throw new IllegalArgumentException(name + " < 0");
        }
        if (timeUnit != null) {
            long millis = timeUnit.toMillis(duration);
            if (millis > 2147483647L) {
                throw new IllegalArgumentException(name + " too large.");
            } else if (millis == 0 && duration > 0) {
                throw new IllegalArgumentException(name + " too small.");
            } else {
                return (int) millis;
            }
        }
        throw new NullPointerException("unit == null");
    }

    // Picks a random whole second between max(start, now) and end; 0 when end has already passed.
    public static long clampTime(long start, long end) {
        long currentTimeMillis = System.currentTimeMillis();
        if (end < currentTimeMillis) {
            return 0L;
        }
        if (start < currentTimeMillis) {
            start = currentTimeMillis;
        }
        // The candidate from MathUtils.randomFloatBetween is in seconds and is truncated to a
        // whole second before scaling back to ms. Truncation can drop it below start, so it
        // replaces start only when not below it. Example: start 10,500 ms with a candidate of 10.9
        // s gives 10,000, which is rejected, so 10,500 is returned.
        long randomTime = ((long) MathUtils.randomFloatBetween(start / 1000.0f, end / 1000.0f)) * 1000L;
        if (randomTime >= start) {
            start = randomTime;
        }
        // Caps the result at end so it stays within the window.
        return start <= end ? start : end;
    }

    @SuppressLint({"SimpleDateFormat"})
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String formatDuration(long duration) {
        if (duration == 0) {
            return "0ms";
        }
        long abs = Math.abs(duration);
        // 31,622,400,000 ms is 366 days; from that magnitude on, text replaces the breakdown.
        if (abs >= 31622400000L) {
            return duration > 0 ? "too large!" : "too small!";
        }
        // Negative durations get a leading minus, and the units below are built from the absolute
        // value.
        StringBuilder sb = new StringBuilder(duration > 0 ? "" : "-");
        // Days are not wrapped, but each smaller unit is taken modulo the next larger one and
        // skipped when zero. For example, 90,061,001 gives "1d1h1m1s1ms", and 3,600,000 gives
        // "1h".
        if (abs >= ONE_DAY) {
            sb.append(abs / ONE_DAY);
            sb.append("d");
        }
        if (abs >= ONE_HOUR) {
            long hours = (abs / ONE_HOUR) % 24;
            if (hours != 0) {
                sb.append(hours);
                sb.append("h");
            }
        }
        if (abs >= ONE_MINUTE) {
            long minutes = (abs / ONE_MINUTE) % 60;
            if (minutes != 0) {
                sb.append(minutes);
                sb.append("m");
            }
        }
        if (abs >= ONE_SECOND) {
            long seconds = (abs / ONE_SECOND) % 60;
            if (seconds != 0) {
                sb.append(seconds);
                sb.append("s");
            }
        }
        long millis = abs % 1000;
        if (millis > 0) {
            sb.append(millis);
            sb.append("ms");
        }
        return sb.toString();
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Counts whole UTC days by plain division, so the local time zone is ignored and negative
     * times truncate toward zero.
     */
    public static int daysSinceEpoch(long time) {
        return (int) (time / ONE_DAY);
    }

    public static long daysAgoStartMillis(int days) {
        // days is widened to long by the multiplication with ONE_DAY, so large day counts do not
        // overflow int. It subtracts whole 24-hour spans.
        return todayStartMillis() - (days * ONE_DAY);
    }

    public static long elapsedRealtimePlus(long delay) {
        // Measured on the monotonic clock since boot, so changes to wall-clock time do not move
        // the deadline.
        return SystemClock.elapsedRealtime() + delay;
    }

    @SuppressLint({"SimpleDateFormat"})
    public static String formatDateTime(long time) {
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(time));
    }

    public static boolean isSameDay(long time) {
        // Zero, negative and future times are never the same day.
        if (time <= 0 || time > System.currentTimeMillis()) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(time);
        if (other.after(today)) {
            return false;
        }
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, compared in the default
        // time zone.
        return today.get(1) == other.get(1) && today.get(2) == other.get(2) && today.get(5) == other.get(5);
    }

    public static long parseDate(String date) {
        try {
            // The parsed value is local midnight of that date in the default time zone. A parse
            // failure returns 0 after logging.
            Date parse = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(date);
            if (parse != null) {
                return parse.getTime();
            }
            return 0L;
        } catch (ParseException e) {
            Logger2.errorWithTag(TAG, "getTimeByString e = " + e);
            return 0L;
        }
    }

    // Start of the current day, using the default time zone's offset at this moment.
    public static long todayStartMillis() {
        long currentTimeMillis = System.currentTimeMillis();
        // The offset includes daylight saving. At UTC+8, 02:00 local is 18:00 UTC, and (8h +
        // 18h) % 24h = 2h, so subtracting 2 hours reaches local midnight.
        return currentTimeMillis - ((TimeZone.getDefault().getOffset(currentTimeMillis) + currentTimeMillis) % ONE_DAY);
    }
}
