/*
 * Schedules a one-shot elapsed alarm at a random delay when rows dated yesterday exist in the
 * app_data_collect table. The overdue-task runner calls run(), which checks the database and then
 * calls scheduleAlarm(). The volatile scheduled flag is shared between them: once it is set, later
 * runs return early. scheduleAlarm() keeps the returned PendingIntent so that the next call can
 * cancel it first.
 */
package datacollect;

import app.util.AlarmScheduler;
import app.util.MathUtils;
import app.util.TimeUtil;

import android.app.PendingIntent;
import android.content.Context;

import app.db2.AppServiceDbUtil;

import modeswitch.McsDebugger;

import app.log.McsLog;

import app.overdue.OverdueTask;

public class DataCollectAlarm implements OverdueTask {

    public PendingIntent alarmIntent;
    public volatile boolean scheduled = false;

    @Override
    public void run(Context context) {

        // yesterday's date as yyyyMMdd
        int preYesDate = Integer.parseInt(TimeUtil.formatDate(System.currentTimeMillis() - 86400000L, "yyyyMMdd"));
        // After one successful scheduling, every later run exits here without querying the table.
        if (scheduled) {
            return;
        }

        String selection = "date = ?";
        String[] selectionArgs = {"" + preYesDate};
        long count = AppServiceDbUtil.getTableCount("app_data_collect", selection, selectionArgs);
        if (count > 0) {
            scheduled = true;
            scheduleAlarm(context);
        }
    }

    public final void scheduleAlarm(Context context) {
        // Cancelling the earlier PendingIntent first leaves at most one alarm from this object
        // pending.
        if (alarmIntent != null) {
            AlarmScheduler.cancelAlarm(context, alarmIntent);
        }
        long time = 0L;
        // Env mode 1 uses a fixed 5 * 60000 = 300000 delay; any other mode uses a random value
        // bounded by 1.08E07F, in the same unit.
        if (McsDebugger.getEnvMode() == 1) {
            time = 5 * 60000;
        } else {
            time = (long) MathUtils.randomFloat(1.08E07F);
        }
        // The returned PendingIntent is stored so that the next scheduleAlarm call can cancel this
        // alarm.
        alarmIntent = AlarmScheduler.scheduleElapsedService(context, "com.heytap.mcs.action", 4111, context.getPackageName(), 266, time);
        if (McsLog.isLogEnabled()) {
            McsLog.debug("uploadAppDataCollect alarm time  : " + time);
        }
    }
}
