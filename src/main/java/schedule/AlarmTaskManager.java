/*
 * Keeps at most one scheduled alarm that drives TimedAlarmTask, and starts or stops it depending
 * on whether the database holds matching messages. triggerCircleTimedTask schedules the alarm and
 * stores its PendingIntent, and cancelCircleTimedTask cancels it and clears the field. Both hold
 * lockObj so the field and the scheduler stay in step. doTimedTask cancels the current alarm and
 * runs the task on a worker thread. The task refreshes ranking materials, hides a showing
 * heart-beat top message, re-checks the database, and reports back through onTaskStatus, which
 * either re-arms the alarm or leaves it cancelled.
 */
package schedule;

import android.app.PendingIntent;
import android.content.Context;

import app.context.AppContextHolder;
import app.log.McsLog;
import app.notification.LogHelper;
import app.util.AlarmScheduler;
import com.heytap.mcs.topmessage.CircularTopMessageUtils;
import com.heytap.mcs.utils.ThreadUtils;
import circular.HeartBeatMessages;
import push.task2.PushRunnable;
import ranking.RankingMaterialUpdater;

public class AlarmTaskManager implements TaskStatusListener {

    public static final String TAG = "c";

    /**
     * The holder class is initialised only on the first getInstance call, and class initialisation
     * makes that single creation thread-safe.
     */
    public static class SingletonHolder {
        public static AlarmTaskManager sInstance = new AlarmTaskManager();
    }

    public static AlarmTaskManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Guards every read-modify-write of pendingIntent.
     */
    public final Object lockObj = new Object();

    /**
     * Null means no alarm is scheduled; a non-null value is the handle needed to cancel it.
     */
    public PendingIntent pendingIntent = null;

    /**
     * Read once when the singleton is built, so AppContextHolder must already hold a context
     * before the first getInstance call.
     */
    public final Context context = AppContextHolder.getContext();

    public final TimedAlarmTask alarmTask = new TimedAlarmTask(context, this);

    @Override
    public void onTaskStatus(boolean complete) {
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("onTaskStatus -- needTimedAlarm:", complete, TAG);
        }
        // True re-arms the alarm; false cancels it.
        if (complete) {
            triggerCircleTimedTask(context);
        } else {
            cancelCircleTimedTask(context);
        }
    }

    public void cancelCircleTimedTask(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "cancelCircleTimedTask -- ");
        }
        synchronized (lockObj) {
            if (pendingIntent != null) {
                // Cancels through the manager's own context field, not the parameter.
                AlarmScheduler.cancelAlarm(this.context, pendingIntent);
                pendingIntent = null;
            }
        }
    }

    public void doTimedTask() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "doTimedTask -- ");
        }
        // reset cancel first.
        cancelCircleTimedTask(context);
        // Cancelling first leaves pendingIntent null, so when the task reports true,
        // triggerCircleTimedTask schedules a fresh alarm instead of skipping it at its null check.
        ThreadUtils.executeFixed(alarmTask);
    }

    public void scheduleAndDispatchTimedTask(boolean justDispatch) {
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("scheduleAndDispatchTimedTask -- needJudgeCondition:", justDispatch, TAG);
        }
        // When justDispatch is false and an alarm is already set, the method returns without
        // querying the database; true forces a re-check.
        if (justDispatch || pendingIntent == null) {
            boolean alarmTask = ScheduleDatabaseUtil.judgeNeedAlarmTask(context);
            if (alarmTask) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "scheduleAndDispatchTimedTask -- will trigger circle Time task .");
                }
                triggerCircleTimedTask(context);
            } else {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "scheduleAndDispatchTimedTask -- will cancel circle Time task .");
                }
                cancelCircleTimedTask(context);
            }
            return;
        }

        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "scheduleAndDispatchTimedTask -- needJudgeCondition:"
                    + justDispatch + " but mTimedTaskPendingIntent not null will return .");
        }

    }

    public void triggerCircleTimedTask(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "triggerCircleTimedTask -- ");
        }
        synchronized (lockObj) {
            // An existing intent skips scheduling, so repeated triggers do not stack alarms.
            if (pendingIntent == null) {
                pendingIntent = AlarmScheduler.scheduleServiceAuto(context,
                        "com.heytap.mcs.action", 4121,
                        context.getPackageName(), 269,
                        285000L);
            }
        }
    }

    public static class TimedAlarmTask implements PushRunnable {

        public final TaskStatusListener listener;

        public final Context context;

        public TimedAlarmTask(Context context, TaskStatusListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "TimedAlarmTask -- run:");
            }
            // update ranking materials;
            RankingMaterialUpdater.updateRankingMaterials(context);

            if (HeartBeatMessages.getInstance().isShowing()) {
                CircularTopMessageUtils.cancelForScene(context.getApplicationContext(),
                        CircularTopMessageUtils.Scene.HEART_BEAT);
            }

            boolean needTimedAlarm = ScheduleDatabaseUtil.judgeNeedAlarmTask(context);
            if (McsLog.logEnabled) {
                LogHelper.logFlag("TimedAlarmTask -- run needTimedAlarm :", needTimedAlarm, TAG);
            }
            // With a null listener the result is only logged, and nothing is scheduled or
            // cancelled.
            if (listener != null) {
                listener.onTaskStatus(needTimedAlarm);
            }
        }
    }

}
