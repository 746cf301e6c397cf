/*
 * Wraps Android's AlarmManager so callers can schedule, repeat or cancel a PendingIntent on either
 * the elapsed-since-boot clock (type 2, ELAPSED_REALTIME_WAKEUP) or the wall clock (type 0,
 * RTC_WAKEUP). Each setter returns silently when the PendingIntent is null and otherwise looks up
 * the system service anew. scheduleByType turns a relative delay into an absolute start on both
 * clocks, sizes a delivery window from that delay, and routes to one setter by an integer code.
 */
package app.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import app.log3.Logger2;
import timing.TimeUtils;

public class AlarmScheduler {
    public static final long DEFAULT_WINDOW_MILLIS = 10000L;

    public static final long MAX_WINDOW_MILLIS = 600000L;

    public static final String TAG = "AlarmUtil";

    /**
     * Elapsed-realtime start times keep counting during deep sleep and ignore wall-clock changes,
     * so the alarm is unaffected if the user changes the time.
     */
    public static void setExactWakeup(Context context, PendingIntent pendingIntent, long millis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setExact(2, millis, pendingIntent);
    }

    public static void setExactWakeupWhileIdle(Context context, PendingIntent pendingIntent, long millis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setExactAndAllowWhileIdle(2, millis, pendingIntent);
    }

    /**
     * The Android API treats the third argument of setRepeating as the interval between repeats,
     * so windowLengthMillis sets the repeat period here.
     */
    public static void setRepeatingWakeup(Context context, PendingIntent pendingIntent, long millis, long windowLengthMillis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setRepeating(2, millis, windowLengthMillis, pendingIntent);
    }

    public static void setWindowWakeup(Context context, PendingIntent pendingIntent, long millis, long windowLengthMillis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setWindow(2, millis, windowLengthMillis, pendingIntent);
    }

    // Converts a wall-clock start time to elapsed-realtime before scheduling.
    public static void setWindowWallClockWakeup(Context context, PendingIntent pendingIntent, long millis, long windowLengthMillis) {
        if (pendingIntent == null)
            return;
        // The subtraction removes the boot instant expressed in wall-clock time. Example: wall
        // clock 1,000,000, elapsed 200,000, requested 1,060,000 gives 1,060,000 − 800,000 =
        // 260,000, which is 60 s from now on the elapsed clock.
        long startClock = millis - (System.currentTimeMillis() - SystemClock.elapsedRealtime());
        getAlarmManager(context).setWindow(2, startClock, windowLengthMillis, pendingIntent);
    }

    public static void setExactRtc(Context context, PendingIntent pendingIntent, long millis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setExact(0, millis, pendingIntent);
    }

    public static void setExactRtcWhileIdle(Context context, PendingIntent pendingIntent, long millis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setExactAndAllowWhileIdle(0, millis, pendingIntent);
    }

    public static void setRepeatingRtc(Context context, PendingIntent pendingIntent, long millis, long windowLengthMillis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setRepeating(0, millis, windowLengthMillis, pendingIntent);
    }

    public static void setWindowRtc(Context context, PendingIntent pendingIntent, long millis, long windowLengthMillis) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).setWindow(0, millis, windowLengthMillis, pendingIntent);
    }

    /**
     * Both starts are computed up front from the same delay, so any branch gets an absolute time
     * on its own clock. Elapsed and wall-clock readings are taken a few instructions apart and may
     * differ by a millisecond.
     */
    public static void scheduleByType(Context context, PendingIntent intent, int alarmType, long delayMs) {
        long elapsedStart = SystemClock.elapsedRealtime() + delayMs;
        long rtcStart = System.currentTimeMillis() + delayMs;
        long windowLengthMillis = computeWindowLength(delayMs);
        Logger2.debugWithTag("AlarmUtil", "Alarm windowLengthMillis: " + TimeUtils.formatDuration(windowLengthMillis) + ", delayMs: " + TimeUtils.formatDuration(delayMs) + ", alarmType: " + alarmType);
        // Codes 10, 9, 11, 12 and 15 land on the elapsed clock, and 21, 20, 23 and 22 on the wall
        // clock. Case 15 hands the wall-clock start to a setter that converts it back to elapsed
        // time.
        switch (alarmType) {
            case 10:
                setExactWakeup(context, intent, elapsedStart);
                return;
            case 9:
                setExactWakeupWhileIdle(context, intent, elapsedStart);
                return;
            case 11:
                setWindowWakeup(context, intent, elapsedStart, windowLengthMillis);
                return;
            case 12:
                setRepeatingWakeup(context, intent, elapsedStart, windowLengthMillis);
                return;
            case 15:
                setWindowWallClockWakeup(context, intent, rtcStart, windowLengthMillis);
                return;
            case 21:
                setExactRtc(context, intent, rtcStart);
                return;
            case 20:
                setExactRtcWhileIdle(context, intent, rtcStart);
                return;
            case 23:
                setRepeatingRtc(context, intent, rtcStart, windowLengthMillis);
                return;
            case 22:
                setWindowRtc(context, intent, rtcStart, windowLengthMillis);
                return;
        }
        // Any unlisted code falls through to an elapsed-clock window of the fixed 10 s, ignoring
        // the computed window.
        setWindowWakeup(context, intent, elapsedStart, DEFAULT_WINDOW_MILLIS);
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        if (pendingIntent == null)
            return;
        getAlarmManager(context).cancel(pendingIntent);
    }

    /**
     * "alarm" is the value of Context.ALARM_SERVICE.
     */
    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService("alarm");
    }

    // Longer delays tolerate a wider delivery window, capped at ten minutes.
    public static long computeWindowLength(long delayMillis) {
        // Above 12 minutes the window is 1/72 of the delay, reaching the cap at 12 hours. For
        // example, 3,600,000 (1 h) gives 50,000, and 720,001 gives 10,000 through integer
        // division, which matches the tier below.
        if (delayMillis > 720000L)
            return Math.min(delayMillis / 72L, MAX_WINDOW_MILLIS);
        // Between 4 and 12 minutes the window is 10 s. At 4 minutes or less it is 0, which asks
        // for delivery at the start time itself.
        if (delayMillis > 240000L)
            return DEFAULT_WINDOW_MILLIS;
        return 0L;
    }
}
