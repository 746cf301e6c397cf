/*
 * Keeps at most one on-screen countdown per calling package, keyed by package name and trace id.
 * It pushes each visible change to a dispatcher and reports start, end and failure events to a
 * statistics service. The public start, update, finish and interrupt methods each work out the
 * remaining time from the end timestamp in the supplied CountDownInfo, and they change the shared
 * task map while holding one lock. Each CountdownTask wraps an Android CountDownTimer: its ticks
 * refresh the display only when the shown text changes, and its finish checks game status on a
 * worker before the final update and report. A task leaves the map when it is finished,
 * interrupted or completes on its own, or when the dispatcher calls back with a state change or an
 * error.
 */
package countdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.model.message.CountDownInfo;
import com.heytap.mcs.utils.ThreadUtils;

import service.api.GameStatusProvider;
import service.api.ServiceAccessor;

import actions.ResourceIds;

import app.dispatch.ReportCallback;
import app.log.McsLog;
import app.util4.MapBuilder;
import liquid.statistic.LiquidStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountdownManager {
    public final Context context;
    public final Object lock = new Object();
    /**
     * Keys come from buildTaskKey. The map is concurrent because timer and dispatcher callbacks
     * remove entries, while the check-then-act steps in the public methods also hold lock.
     */
    public final Map<String, CountdownTask> tasks = new ConcurrentHashMap<>();
    public static final String TAG = "b";
    /**
     * Ten minutes; checkDuration rejects any remaining time above 600000 ms with a "time_exceed"
     * report.
     */
    public static final long MAX_DURATION_MS = 10 * 60 * 1000;
    /**
     * Lower bound for checkDuration: a remaining time of exactly 0 passes, and only negative
     * values are rejected.
     */
    public static final int MIN_DURATION_MS = 0;
    /**
     * Tick period given to every CountDownTimer, so onTick fires about once per second.
     */
    public static final int TICK_INTERVAL_MS = 1000;

    public static final int MAX_STATUS_CODE = 3;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_TICKING = 1;
    public static final int STATUS_INTERRUPTED = 2;
    public static final int STATUS_UNAVAILABLE = 3;

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    public static volatile CountdownManager instance;

    /**
     * The application context is captured once and used for resource strings and statistics
     * reports.
     */
    public CountdownManager() {
        this.context = BaseApplication.getAppContext();
    }

    public static CountdownManager getInstance() {
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }

    /**
     * Formats a time duration into a MM:SS format.
     *
     * @param millis The time duration in milliseconds.
     * @return A string representing the time in MM:SS format.
     */
    @SuppressLint("DefaultLocale")
    public final String formatMmSs(long millis) {
        // Whole seconds are truncated, not rounded: 125900 ms gives 125 s, which becomes 2 minutes
        // and 5 seconds, formatted as "02:05". Minutes are not capped at 59.
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Ends a countdown early at the caller's request. If a task is registered, it shows its end
     * state and is dropped from the map. The end event is reported whether or not a task was
     * found. An empty pkgName or traceId returns before anything is touched.
     */
    public void finishCountdown(String pkgName, String traceId, String bizSdkVersion, CountDownInfo countDownInfo) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(traceId)) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "结束参数无效: pkg=" + pkgName + ", traceId=" + traceId);
            }
            return;
        }
        synchronized (this.lock) {
            // The remaining time comes from the supplied end timestamp, not from the task's own
            // counter, and may be negative once that moment has passed.
            long remainingTime = getRemainingTime(countDownInfo.getEndTimeMillis());
            String taskKey = buildTaskKey(pkgName, traceId);
            CountdownTask task = tasks.get(taskKey);
            if (task != null) {
                // onEndTimer runs its status check asynchronously, so the entry is removed here
                // before that UI update lands.
                task.onEndTimer(remainingTime, countDownInfo);
                tasks.remove(taskKey);
            }
            reportCountdownEvent(context, traceId, pkgName, bizSdkVersion, "seedling_countdown_end", "end_seedling", "", remainingTime);
        }
    }

    /**
     * Joins the two parts with an underscore, e.g. "pkg.a" and "t1" give "pkg.a_t1". Task
     * callbacks rebuild the same key to remove themselves.
     */
    public final String buildTaskKey(String pkgName, String traceId) {
        return pkgName + "_" + traceId;
    }

    /**
     * Positive while the end lies ahead. At or past the end, the warning is logged and a zero or
     * negative value is returned; e.g. an end 1000 ms ago gives -1000, which checkDuration then
     * rejects.
     */
    public final long getRemainingTime(long endTimeMillis) {
        long nowMillis = System.currentTimeMillis();
        if (nowMillis >= endTimeMillis) {
            McsLog.warnTagged(TAG, "Current time is past the countdown end time.");
        }
        return endTimeMillis - nowMillis;
    }

    /**
     * Matches only the registered tasks of pkgName itself. Callers reject an empty pkgName before
     * calling this.
     */
    public final boolean hasTaskForPackage(String pkgName) {
        // Scans every task linearly and ignores traceId, so a second countdown for the same
        // package is refused even with a different trace id.
        for (CountdownTask task : tasks.values()) {
            if (task.pkgName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops a countdown at the caller's request and shows the interrupted state (status 2) on the
     * calling thread. A failure with "interrupt_seedling" is reported even when no task matched.
     * Bad input is logged whether or not logging is enabled.
     */
    public void interruptCountdown(String pkgName, String traceId, String bizSdkVersion, CountDownInfo countDownInfo) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(traceId)) {
            McsLog.errorTagged(TAG, "更新参数无效: pkg=" + pkgName + ", traceId=" + traceId);
            return;
        }
        synchronized (this.lock) {
            long remainingTime = getRemainingTime(countDownInfo.getEndTimeMillis());
            String taskKey = buildTaskKey(pkgName, traceId);
            CountdownTask task = tasks.get(taskKey);
            if (task != null) {
                task.interrupt(remainingTime, countDownInfo);
                tasks.remove(taskKey);
            }
            reportCountdownEvent(context, traceId, pkgName, bizSdkVersion, "seedling_countdown_fail", "", "interrupt_seedling", remainingTime);
        }
    }

    /**
     * Returns false and reports a broadcast failure when the value lies outside 0 to
     * MAX_DURATION_MS. For example, -5 gives "time_expire", 600001 gives "time_exceed" and 600000
     * passes. The report uses a freshly fetched application context rather than the field.
     */
    public final boolean checkDuration(String pkgName, String traceId, long duration, String bizSdkVersion) {
        Context context = BaseApplication.getAppContext();
        if (duration < MIN_DURATION_MS) {
            McsLog.warnTagged(TAG, "倒计时持续时间无效: " + duration);
            reportBroadcastFail(context, traceId, pkgName, bizSdkVersion, "time_expire");
            return false;
        }
        if (duration > MAX_DURATION_MS) {
            McsLog.warnTagged(TAG, "倒计时超过最大限制: " + duration);
            reportBroadcastFail(context, traceId, pkgName, bizSdkVersion, "time_exceed");
            return false;
        }
        return true;
    }

    /**
     * Rounds up to whole minutes: 90000 ms is 1 minute with 30000 ms left over, so 2; 120000 ms is
     * exactly 2; 0 gives 0. Both the display and the per-tick minute comparison use it.
     */
    public final int toCeilMinutes(long millis) {
        int minutes = (int) (millis / 60000);
        int remainingSeconds = (int) (millis % 60000);
        return remainingSeconds > 0 ? minutes + 1 : minutes;
    }

    /**
     * The order of checks matters: the remaining time from the end timestamp must pass
     * checkDuration before the one-per-package check, and each rejection reports its own failure
     * type. The duration argument is stored in the task and forwarded to the dispatcher, while the
     * timer runs for the computed remaining time.
     */
    public void startCountdown(String pkgName, String traceId, long duration, String bizSdkVersion, String endType, String failedType, String cacheKey, int operType, CountDownInfo countDownInfo) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(traceId)) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "Invalid parameters for countdown task: pkgName=" + pkgName + ", traceId=" + traceId);
            }
            return;
        }
        synchronized (this.lock) {
            long remainingTime = getRemainingTime(countDownInfo.getEndTimeMillis());
            if (!checkDuration(pkgName, traceId, remainingTime, bizSdkVersion)) {
                McsLog.warnTagged(TAG, "Invalid countdown duration: " + remainingTime);
                return;
            }
            if (hasTaskForPackage(pkgName)) {
                reportBroadcastFail(this.context, traceId, pkgName, bizSdkVersion, "has_same_pkg_timer_task");
                McsLog.warnTagged(TAG, "A task with the same package name already exists: " + pkgName);
                return;
            }
            String taskKey = buildTaskKey(pkgName, traceId);
            CountdownTask countdownTask = new CountdownTask(remainingTime, pkgName, traceId, duration, bizSdkVersion, endType, failedType, cacheKey, operType, countDownInfo);
            // Registering and starting under lock means a concurrent start for the same package
            // sees this entry in hasTaskForPackage and is refused.
            tasks.put(taskKey, countdownTask);
            countdownTask.start();
            reportCountdownEvent(this.context, traceId, pkgName, bizSdkVersion, "seedling_countdown_start", "", "", remainingTime);
        }
    }


    /**
     * countdown_duration is truncated to seconds, e.g. 90500 ms becomes "90". end_type and
     * failed_type are added only when non-empty, so callers pass "" to leave them out. Nothing is
     * sent when context is null.
     */
    public final void reportCountdownEvent(Context context, String trackId, String pkgName, String bizSdkVersion, String eventType, String endType, String failedType, long duration) {
        HashMap<String, String> params = MapBuilder.newPairMap("trackId", trackId, "invoke_package_name", pkgName);
        params.put("service_id", bizSdkVersion);
        params.put("countdown_duration", String.valueOf(duration / 1000));
        if (!TextUtils.isEmpty(endType)) {
            params.put("end_type", endType);
        }
        if (!TextUtils.isEmpty(failedType)) {
            params.put("failed_type", failedType);
        }
        if (context != null) {
            LiquidStatisticUtil.report(context, "10001", eventType, params);
        }
    }

    /**
     * Used for rejections before any task exists. The package name fills both the invoking and
     * target fields, and is_reminder is fixed at "0".
     */
    public void reportBroadcastFail(Context context, String traceId, String pkgName, String bizSdkVersion, String failedType) {
        HashMap<String, String> params = MapBuilder.newPairMap("trackId", traceId, "invoke_package_name", pkgName);
        params.put("target_package_name", pkgName);
        params.put("type", "game_countdown");
        params.put("failed_type", failedType);
        params.put("service_id", bizSdkVersion);
        params.put("is_reminder", "0");
        if (context != null) {
            LiquidStatisticUtil.report(context, "10001", "seedling_broadcast_fail", params);
        }
    }

    /**
     * Restarts an existing task's timer from a new end timestamp and info. Unlike startCountdown,
     * it skips the one-per-package check and reports nothing on success. A missing task is only
     * logged.
     */
    public void updateCountdown(String pkgName, String traceId, String bizSdkVersion, CountDownInfo countDownInfo) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(traceId)) {
            McsLog.errorTagged(TAG, "更新参数无效: pkg=" + pkgName + ", traceId=" + traceId);
            return;
        }
        synchronized (this.lock) {
            long remainingTime = getRemainingTime(countDownInfo.getEndTimeMillis());
            if (!checkDuration(pkgName, traceId, remainingTime, bizSdkVersion)) {
                McsLog.warnTagged(TAG, "Invalid countdown duration: " + remainingTime);
                return;
            }
            String taskKey = buildTaskKey(pkgName, traceId);
            CountdownTask task = tasks.get(taskKey);

            if (task != null) {
                task.updateTimer(remainingTime, countDownInfo);
            } else {
                McsLog.warnTagged(TAG, "更新失败: 任务不存在 - " + taskKey);
            }
        }
    }

    /**
     * One countdown for a pkgName/traceId pair. It is passed to the dispatcher as the
     * ReportCallback, so onStateChanged and onErrorReported unregister it.
     */
    public class CountdownTask implements ReportCallback {
        public final String str_bizSdkVersion;
        public final String pkgName;
        public final String traceId;
        public final String endType;
        public final String failedType;
        public final String cacheKey;
        public final int operType;
        public final long duration;
        /**
         * Remaining time at the last UI refresh. It starts at 0, so toCeilMinutes gives 0 and the
         * first tick at a minute or more always refreshes.
         */
        public long lastTickMs;
        /**
         * Overwritten on every tick, so a rebuilt timer resumes from the latest value. It is also
         * the value sent in the finish report.
         */
        public long remainingMs;
        public CountDownTimer timer;
        public CountDownInfo countDownInfo;

        public CountdownTask(long remainingMs, String pkgName, String traceId, long duration, String bizSdkVersion, String endType, String failedType, String cacheKey, int operType, CountDownInfo countDownInfo) {
            this.remainingMs = remainingMs;
            this.pkgName = pkgName;
            this.traceId = traceId;
            this.duration = duration;
            this.str_bizSdkVersion = bizSdkVersion;
            this.endType = endType;
            this.failedType = failedType;
            this.cacheKey = cacheKey;
            this.operType = operType;
            this.countDownInfo = countDownInfo;
            // Only builds the timer; it does not run until start is called.
            resetTimer();
        }

        /**
         * Nulling the field makes a later start rebuild the timer through restartTimer.
         */
        public final void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
                StringLogAppender.appendAndLog(new StringBuilder("Timer cancelled: ").append(pkgName).append("_"), traceId, TAG);
            }
        }

        /**
         * Holds the manager lock while replacing and starting the timer. The new timer is built
         * from remainingMs, so callers set that first.
         */
        public final void restartTimer() {
            synchronized (lock) {
                if (timer != null) {
                    timer.cancel();
                }
                resetTimer();
                start();
            }
        }

        public final void resetTimer() {
            if (timer != null) {
                timer.cancel();
            }
            // Each new timer counts down from the current remainingMs, not from the original
            // duration.
            timer = new CountDownTimer(remainingMs, TICK_INTERVAL_MS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "Updating UI for onTick:" + millisUntilFinished);
                    }
                    remainingMs = millisUntilFinished;
                    // For example, with a last refresh at 300000 ms (5 minutes), a tick at 299000
                    // ms (still 5) is skipped and a tick at 240000 ms (4) refreshes. Below 60000
                    // ms every tick refreshes with MM:SS text.
                    if (millisUntilFinished >= 60000) {
                        int lastMinute = toCeilMinutes(lastTickMs);
                        int currentMinutes = toCeilMinutes(millisUntilFinished);
                        // Only refresh the UI once the displayed minute changes
                        if (lastMinute == currentMinutes) {
                            if (McsLog.logEnabled) {
                                IntLogAppender.appendAndLog(new StringBuilder("Timer tick: ").append(pkgName).append("_").append(traceId).append(", remaining same min: ").append(lastMinute).append(","), currentMinutes, TAG);
                            }
                            return;
                        }
                    }
                    String timeText = formatRemaining(millisUntilFinished);
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "Timer tick: " + pkgName + "_" + traceId + ", remaining time: " + timeText);
                    }
                    lastTickMs = millisUntilFinished;
                    // Status 1 is sent with every running refresh.
                    updateUi(timeText, 1);
                }

                @Override
                public void onFinish() {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "Updating UI for onFinish");
                    }
                    // The final text is built from 0, so it reads "00:00".
                    final String timeText = formatRemaining(0);
                    // The game-status check runs on a worker rather than inside the timer
                    // callback, so the final UI update, map removal and report all happen there,
                    // in that order.
                    ThreadUtils.executeFixed(new Runnable() {
                        @Override
                        public void run() {
                            int status = checkGameStatus();
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "Game status checked: " + pkgName + "_" + traceId + ", status: " + status);
                            }
                            updateUi(timeText, status);
                            synchronized (lock) {
                                String taskKey = buildTaskKey(pkgName, traceId);
                                tasks.remove(taskKey);
                            }
                            // Chooses the report by status: 4 is reported as an end with
                            // "times_up", 2 as an interruption, and anything else as a failed
                            // status check.
                            if (status == 4) {
                                reportCountdownEvent(context, traceId, pkgName, str_bizSdkVersion, "seedling_countdown_end", "times_up", "", remainingMs);
                            } else if (status == STATUS_INTERRUPTED) {
                                reportCountdownEvent(context, traceId, pkgName, str_bizSdkVersion, "seedling_countdown_fail", "", "interrupt_seedling", remainingMs);
                            } else {
                                reportCountdownEvent(context, traceId, pkgName, str_bizSdkVersion, "seedling_countdown_fail", "", "check_status_failed", remainingMs);
                            }
                            if (McsLog.logEnabled) {
                                McsLog.debugTagged(TAG, "Timer finished: " + pkgName + "_" + traceId + ", status: " + status);
                            }
                        }
                    });
                }
            };
        }

        @SuppressLint("DefaultLocale")
        public final void updateUi(String timeText, int status) {
            // Defaults to the running content, which any status other than 4 keeps.
            ActionInfo action = countDownInfo.getAction();
            String title = countDownInfo.getTitle();
            String content = countDownInfo.getContent();
            // Status 4 means the countdown has ended, so the end content is shown
            if (status == 4) {
                action = countDownInfo.getEndAction();
                title = countDownInfo.getEndTitle();
                content = countDownInfo.getEndContent();
            }
            LiquidTaskDispatcher instance = LiquidTaskDispatcher.SingletonHolder.INSTANCE;
            // Passes this task as the ReportCallback, so the dispatcher's later callbacks can
            // cancel and unregister it.
            boolean success = instance.dispatchLiquidTask(pkgName, traceId, status, title, content, timeText, action, duration, str_bizSdkVersion, endType, failedType, cacheKey, operType, this);
            if (McsLog.isLogEnabled()) {
                String format = String.format("Updating UI for %s_%s: status=%d, time=%s, title=%s, desc=%s, success=%b", pkgName, traceId, status, timeText, title, content, success);
                McsLog.debugTagged(TAG, format);
            }
        }

        /**
         * Cancels the timer and swaps in the new info at once so no further tick can overwrite the
         * end display. The status check and UI update then run on a worker. Removing the task from
         * the map and reporting are left to finishCountdown.
         */
        public void onEndTimer(long newRemainingMs, CountDownInfo newCountDownInfo) {
            remainingMs = newRemainingMs;
            countDownInfo = newCountDownInfo;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            ThreadUtils.executeFixed(new Runnable() {
                @Override
                public void run() {
                    int status = checkGameStatus();
                    String timeText = formatRemaining(remainingMs);
                    if (McsLog.isLogEnabled()) {
                        McsLog.warnTagged(TAG, "Game status checked on end: " + pkgName + "_" + traceId + ", status: " + status);
                    }
                    updateUi(timeText, status);
                }
            });

        }

        /**
         * Cancels the same way as onEndTimer, but updates the UI with status 2 on the calling
         * thread and skips the status check.
         */
        public final void interrupt(long newRemainingMs, CountDownInfo newCountDownInfo) {
            remainingMs = newRemainingMs;
            countDownInfo = newCountDownInfo;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            updateUi(formatRemaining(remainingMs), STATUS_INTERRUPTED);
            McsLog.warnTagged(TAG, "Timer interrupted: " + pkgName + "_" + traceId);
        }

        /**
         * The old timer is cancelled and nulled before remainingMs changes, so no stale tick
         * overwrites the new value. restartTimer then builds and starts a timer for it.
         */
        public final void updateTimer(long newRemainingMs, CountDownInfo newCountDownInfo) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            remainingMs = newRemainingMs;
            countDownInfo = newCountDownInfo;
            if (McsLog.isLogEnabled()) {
                McsLog.warnTagged(TAG, "Updating timer for: " + pkgName + "_" + traceId + ", new remaining time: " + formatRemaining(newRemainingMs));
            }
            restartTimer();
        }

        /**
         * Starts the existing timer. If it was cancelled and nulled, restartTimer rebuilds it from
         * remainingMs and calls back here once the timer exists.
         */
        public final void start() {
            if (timer != null) {
                timer.start();
                StringLogAppender.appendAndLog(new StringBuilder("Timer started: ").append(pkgName).append("_"), traceId, TAG);
            } else {
                restartTimer();
            }
            if (McsLog.isLogEnabled()) {
                StringLogAppender.appendAndLog(new StringBuilder("CountDownTimerTask started for: ").append(pkgName).append("_"), traceId, TAG);
            }
        }

        /**
         * Chooses the display form at the 60000 ms boundary: 61000 ms becomes 2 minutes through
         * the localized minute string, and 59000 ms becomes "00:59".
         */
        public final String formatRemaining(long provider) {
            boolean shouldFormatTime = provider >= 60000;
            if (shouldFormatTime) {
                int minutes = toCeilMinutes(provider);
                String format = context.getResources().getString(ResourceIds.Strings.liquid_cloud_countdown_minute);
                return String.format(format, minutes);
            } else {
                return formatMmSs(provider);
            }
        }

        /**
         * Returns only 4 or 3. It gives 4 when no status check is requested or the provider
         * reports 0, and 3 for any other provider value or when no provider is available.
         */
        public final int checkGameStatus() {
            if (!countDownInfo.isCheckStatus()) {
                return 4;
            }
            GameStatusProvider gameStatusProvider = ServiceAccessor.GameStatusProviderHolder.INSTANCE;
            if (gameStatusProvider != null) {
                int gameStatus = gameStatusProvider.getGameStatus(pkgName, traceId);
                return gameStatus == 0 ? 4 : 3;
            } else {
                McsLog.errorTagged(TAG, "GameCountDownService is not available");
                return 3;
            }
        }

        @Override
        public void onStateChanged(String pkgName, String traceId, int operType) {
            // Only operTypes 21, 27 and 19 cancel the timer, but every state change removes the
            // task from the map.
            if (operType == 21 || operType == 27 || operType == 19) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            // The key uses the task's own fields, not the callback arguments, so this task's entry
            // is the one removed.
            final String taskKey = buildTaskKey(this.pkgName, this.traceId);
            try {
                tasks.remove(taskKey);
            } catch (Exception exception) {
                if (McsLog.isLogEnabled()) {
                    ErrorLogger.logException(exception, new StringBuilder("Error removing task: " + taskKey + ", exception: "), TAG);
                }
            }
            if (McsLog.isLogEnabled()) {
                StringBuilder logMsg = new StringBuilder("onFailed: packageName=").append(pkgName).append(", traceId=").append(traceId).append(", errorCode=");
                IntLogAppender.appendAndLog(logMsg, operType, TAG);
            }
        }

        @Override
        public void onRetryScheduled(String packageName, String traceId, int recognizedClass) {
            if (McsLog.isLogEnabled()) {
                StringBuilder logMsg = new StringBuilder("onShow: packageName=").append(packageName).append(", traceId=").append(traceId).append(", type=");
                IntLogAppender.appendAndLog(logMsg, recognizedClass, TAG);
            }
        }

        @Override
        public void onDetailsUpdated(String pkgName, String traceId) {
            if (McsLog.isLogEnabled()) {
                String logMessage = "onDismiss: packageName=" + pkgName + ", traceId=" + traceId;
                McsLog.debugTagged(TAG, logMessage);
            }
        }

        @Override
        public void onErrorReported(String pkgName, String traceId, String bizSdkVersion) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            String key = buildTaskKey(this.pkgName, this.traceId);
            try {
                tasks.remove(key);
            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    ErrorLogger.logException(e, new StringBuilder("Error removing task: " + key + ", exception: "), TAG);
                }
            }
            if (McsLog.isLogEnabled()) {
                StringLogAppender.appendAndLog(new StringBuilder("onDestroy: packageName=").append(pkgName).append(", traceId=").append(traceId).append(", serviceId="), bizSdkVersion, TAG);
            }
        }

    }

}
