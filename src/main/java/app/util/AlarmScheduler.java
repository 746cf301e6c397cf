/*
 * Wraps AlarmManager to cancel and schedule alarms, mostly for service PendingIntents built from
 * an action, a target package and an int "message" extra. Each scheduleService* helper builds that
 * intent, wraps it with getService using the version-dependent flags from getPendingIntentFlags,
 * and passes it to one of the lower-level set* or schedule* methods. It returns the PendingIntent
 * so the caller can later pass it to cancelAlarm. Every lower-level method gets AlarmManager
 * through getAlarmManager and does nothing when the context is null. No state is kept between
 * calls.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.notify.oplus.OplusNotifyHelper;

public class AlarmScheduler {
    public static final int FLAG_WINDOW = 8192;
    public static final int FLAG_DEFAULT = 16384;
    public static final int FLAG_MAX = 24576;
    public static final int FLAG_LONG = 20480;
    public static final int FLAG_EXACT = 4096;

    /**
     * scheduleServiceByType uses this value to choose scheduleExactAlarm, and scheduleExactAlarm
     * passes it to AlarmManager as the alarm type.
     */
    public static final int TYPE_NONE = 0;

    /**
     * Window length in ms for the windowed calls that are not given an explicit length; the alarm
     * may fire anywhere in the 10 s after its start time.
     */
    public static final int WINDOW_10S_MS = 10000;

    public static final int OP_SYNC_ALARM = 259;
    public static final int OP_DISPATCH_ALARM = 269;
    public static final int OP_CHECK_ALARM = 268;
    public static final int OP_REPEAT_ALARM = 267;
    public static final int OP_DELAY_ALARM = 266;
    public static final int OP_WAKEUP_ALARM = 265;
    public static final int OP_STOP_ALARM = 264;
    public static final int OP_START_ALARM = 263;
    public static final int OP_REMOVE_ALARM = 262;
    public static final int OP_UPDATE_ALARM = 261;
    public static final int OP_QUERY_ALARM = 260;
    public static final int OP_RESET_ALARM = 258;
    public static final int OP_CANCEL_ALARM = 257;
    public static final int OP_ADD_ALARM = 256;

    /**
     * Cancels alarms registered with a PendingIntent equal to this one, and does nothing when the
     * context or the intent is null.
     */
    public static void cancelAlarm(final Context context, final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null && intent != null) {
            am.cancel(intent);
        }
    }

    /**
     * Behaves like cancelAlarm, which makes the same null check on the intent.
     */
    public static void cancelAlarmSafe(final Context context, final PendingIntent intent) {
        if (intent != null) {
            cancelAlarm(context, intent);
        }
    }

    /**
     * Returns null for a null context, which is why every caller checks the result before using
     * it.
     */
    public static AlarmManager getAlarmManager(final Context context) {
        return (context != null) ? ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)) : null;
    }

    // FLAG_UPDATE_CURRENT, plus FLAG_MUTABLE from API 31
    public static int getPendingIntentFlags() {
        return (Build.VERSION.SDK_INT >= 31) ? 167772160 : 134217728;
    }

    // FLAG_UPDATE_CURRENT, plus FLAG_MUTABLE on API 31-33 and FLAG_IMMUTABLE from API 34
    public static int getPendingIntentFlagsFull() {
        int sdk = Build.VERSION.SDK_INT;
        // The API 34 check has to come first, because those levels also pass the API 31 test
        // below.
        if (sdk >= 34) {
            return 201326592;
        }
        return (sdk >= 31) ? 167772160 : 134217728;
    }

    /**
     * Fires the service once, delay ms from now on the elapsed-realtime clock, within the 10 s
     * window; for example, delay 30000 lets it fire between 30 s and 40 s from now. The context
     * must not be null, because getApplicationContext is called on it directly.
     */
    public static PendingIntent scheduleElapsedService(final Context context, final String action,
                                                       final int message, final String packageName,
                                                       final int requestCode, final long delay) {
        final Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.putExtra("message", message);
        // The flags include FLAG_UPDATE_CURRENT, so a second call with the same action, package
        // and requestCode returns the same PendingIntent with its message extra replaced.
        // Scheduling that intent again replaces the earlier alarm instead of adding a second one.
        final PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), requestCode, intent,
                getPendingIntentFlags());
        scheduleWindow(context, SystemClock.elapsedRealtime() + delay, pendingIntent);
        return pendingIntent;
    }

    /**
     * One-shot exact alarm that is allowed to fire while the device is idle. scheduleServiceAuto
     * passes it a wall-clock triggerAt built from System.currentTimeMillis.
     */
    public static void scheduleExactAlarm(final Context context, final long triggerAt,
                                          final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null) {
            am.setExactAndAllowWhileIdle(TYPE_NONE, triggerAt, intent);
        }
    }

    /**
     * Repeats every interval ms on the elapsed-realtime clock, so triggerAt must be based on
     * SystemClock.elapsedRealtime, not on wall time.
     */
    public static void scheduleRepeatingElapsed(final Context context,
                                                final long triggerAt,
                                                final long interval,
                                                final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null) {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, interval, intent);
        }
    }

    /**
     * The first run comes one interval from now, then one every interval ms on the wall clock; for
     * example, interval 3600000 fires first an hour from now and hourly after that.
     */
    public static PendingIntent scheduleRepeatingService(final Context context,
                                                         final String action, final int message,
                                                         final String packageName, final int requestCode,
                                                         final long interval) {
        final Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.putExtra("message", message);
        final PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), requestCode,
                intent, getPendingIntentFlags());
        scheduleRepeatingRtc(context, System.currentTimeMillis() + interval, interval, pendingIntent);
        return pendingIntent;
    }

    /**
     * RTC_WAKEUP counterpart of scheduleRepeatingElapsed. triggerAt is a System.currentTimeMillis
     * value, so changes to the wall clock move the firing times.
     */
    public static void scheduleRepeatingRtc(final Context context, final long triggerAt, final long interval,
                                            final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, intent);
        }
    }

    /**
     * triggerAt is absolute, and the elapsed flag sets its clock: true reads it as elapsed
     * realtime with a 10 s window, false as wall-clock time with a zero-length window.
     */
    public static PendingIntent scheduleServiceAlarm(final Context context,
                                                     final String action,
                                                     final int message,
                                                     final String packageName,
                                                     final int requestCode,
                                                     final long triggerAt,
                                                     final boolean elapsed) {
        final Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.putExtra("message", message);
        final PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), requestCode,
                intent, getPendingIntentFlags());
        if (elapsed) {
            setWindowAlarm(context, triggerAt, WINDOW_10S_MS, pendingIntent);
        } else {
            setWindowAlarmRtc(context, triggerAt, 0L, pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * delay is relative to now; the branch below only chooses the clock and the kind of alarm, so
     * both paths fire about delay ms from now.
     */
    public static PendingIntent scheduleServiceAuto(final Context context,
                                                    final String action,
                                                    final int message,
                                                    final String packageName,
                                                    final int requestCode,
                                                    final long delay) {
        final Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.putExtra("message", message);
        final PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), requestCode,
                intent, getPendingIntentFlags());
        // On legacy ROMs an exact wall-clock alarm is used; otherwise a windowed elapsed alarm is
        // used, which may fire up to 10 s after its start.
        if (!OplusNotifyHelper.isLegacyRom()) {
            setWindowAlarm(context, SystemClock.elapsedRealtime() + delay, WINDOW_10S_MS, pendingIntent);
        } else {
            scheduleExactAlarm(context, System.currentTimeMillis() + delay, pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * type is an AlarmManager alarm type that sets how triggerAt is read. TYPE_NONE takes the
     * exact path; any other value gets a 10 s window of that type.
     */
    public static PendingIntent scheduleServiceByType(final Context context,
                                                      final String action,
                                                      final int message,
                                                      final String packageName,
                                                      final int requestCode,
                                                      final long triggerAt,
                                                      final int type) {
        final Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.putExtra("message", message);
        final PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), requestCode,
                intent, getPendingIntentFlags());
        if (type == TYPE_NONE) {
            scheduleExactAlarm(context, triggerAt, pendingIntent);
        } else {
            setWindowWithType(context, triggerAt, pendingIntent, type);
        }
        return pendingIntent;
    }

    /**
     * Unlike setWindowAlarm, this returns early for a null intent and always uses the 10 s window;
     * triggerAt is in elapsed realtime.
     */
    public static void scheduleWindow(final Context context, final long triggerAt, final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null && intent != null) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, WINDOW_10S_MS, intent);
        }
    }

    public static void scheduleWindowRealtime(final Context context, final long triggerAtRtc,
                                              final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null && intent != null) {
            // convert the wall-clock time into the elapsed-realtime base
            final long targetElapsed = triggerAtRtc - (System.currentTimeMillis() - SystemClock.elapsedRealtime());
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, targetElapsed, WINDOW_10S_MS, intent);
        }
    }

    /**
     * triggerAt is on the elapsed-realtime clock, and windowLength sets how many ms past it the
     * alarm may be delayed.
     */
    public static void setWindowAlarm(final Context context,
                                      final long triggerAt,
                                      final long windowLength,
                                      final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, windowLength, intent);
        }
    }

    /**
     * Wall-clock version of setWindowAlarm; scheduleServiceAlarm passes it a zero window.
     */
    public static void setWindowAlarmRtc(final Context context,
                                         final long triggerAt,
                                         final long windowLength,
                                         final PendingIntent intent) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null) {
            am.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, windowLength, intent);
        }
    }

    /**
     * The caller's type replaces the fixed clock used by the other window methods, so triggerAt
     * must use that type's time base.
     */
    public static void setWindowWithType(final Context context, final long triggerAt,
                                         final PendingIntent intent, final int type) {
        final AlarmManager am = getAlarmManager(context);
        if (am != null) {
            am.setWindow(type, triggerAt, WINDOW_10S_MS, intent);
        }
    }
}
