/*
 * Two ways to arm an alarm that starts a service. schedule fires once after a delay, and
 * scheduleRepeating fires about once per interval. Both run on the elapsed-time clock, which keeps
 * counting in deep sleep and wakes the device. Both build their PendingIntent through buildIntent,
 * so a new alarm with the same action, package and request code replaces the earlier one instead
 * of adding a second.
 */
package com.heytap.mcs.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Alarms that start a service of the given package with the given action, carrying the message
 * type as the "message" extra. The request code tells the alarms of one action apart.
 */
public class AlarmScheduler {

    public static void schedule(Context context, String action, int message, String packageName, int requestCode, long delay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no AlarmManager, no alarm is set and no error is raised.
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
                    buildIntent(context, action, message, packageName, requestCode));
        }
    }

    public static void scheduleRepeating(Context context, String action, int message, String packageName, int requestCode, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // The first firing comes one interval from now, not at once. Being inexact, each
            // firing may shift as the system batches it with other alarms.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                    interval, buildIntent(context, action, message, packageName, requestCode));
        }
    }

    private static PendingIntent buildIntent(Context context, String action, int message, String packageName, int requestCode) {
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        intent.putExtra("message", message);
        // Extras don't tell two intents apart, so FLAG_UPDATE_CURRENT writes the new "message"
        // extra into a matching existing PendingIntent.
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
