/*
 * Installs itself as the default uncaught-exception handler to count crashes in a persistent
 * frequency limiter. It also reports each crash to analytics before handing it to the handler that
 * was installed before it. init builds the singleton, with limit parameters from remote config;
 * the defaults are 12 crashes per 12 hours and a 12-hour block. register then restores stored
 * records and installs the handler. isCrashAllowed, resetCrashLimit and getRemainingDisableMillis
 * act on the singleton and behave as unblocked when init has not run.
 */
package frequencylimit;

import android.content.Context;
import android.util.ArrayMap;

import compat.annotations.ConstantsHolder;
import androidx.annotation.Nullable;

import app.log3.Logger2;
import app.log3.StackTraceFormatter;

import app.push.FrequencyRule;

import com.heytap.mcs.biz.statistics.agent.AgentManager;

import java.util.Map;

import app.context.AppContextHolder;

public class CrashLimitHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "FrequencyLimit";
    public static final String CRASH_TARGET = "crash";

    // 配置文件名
    public static final String CONFIG_FILE = "welsaria_mmkv_crash.ini";
    // 最大崩溃次数：12次/12小时
    public static final int MAX_CRASHES = 12;
    // 崩溃记录保存时间：12小时
    public static final long CRASH_WINDOW_MS = 12 * 60 * 60 * 1000;
    // 禁用时间：12小时
    public static final long CRASH_DISABLE_MS = 12 * 60 * 60 * 1000;

    public final PersistentFrequencyLimiter limiter;
    public static volatile CrashLimitHandler instance;

    /**
     * Captured in the constructor, before register replaces the default, so crashes still reach
     * the earlier handler.
     */
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLimitHandler(Context context) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A parsable crash_frequency_limit config string replaces all three defaults together.
        FrequencyRule params = FrequencyLimiter.loadParams(
                "crash_frequency_limit",
                new FrequencyRule(MAX_CRASHES, CRASH_WINDOW_MS, CRASH_DISABLE_MS));
        Logger2.debugWithTag(TAG, "UncaughtExceptionHandler: " + defaultHandler
                + ", CrashLimit params: " + params);
        this.limiter = new PersistentFrequencyLimiter(context,
                CONFIG_FILE, params.count, params.timeSpan, params.decayTime);
    }

    @ConstantsHolder
    public static void resetCrashLimit() {
        if (instance != null) {
            instance.limiter.reset(CRASH_TARGET);
        }
    }

    public static long getRemainingDisableMillis() {
        if (instance != null) {
            return instance.limiter.getRemainingDisableTime();
        }
        return 0;
    }

    public static void init(Context context) {
        instance = new CrashLimitHandler(context);
        instance.register();
    }

    public static boolean isCrashAllowed() {
        boolean allowed = true;
        if (instance != null) {
            allowed = instance.limiter.shouldSend(CRASH_TARGET, CRASH_TARGET);
        }
        return allowed;
    }

    public void register() {
        // Skips when the captured previous handler is this instance, so the handler never forwards
        // crashes to itself.
        if (defaultHandler == this) {
            return;
        }
        // Records are restored before installation, so a crash right after registration counts
        // against the persisted history.
        limiter.loadRecords(CRASH_TARGET);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(@Nullable Thread thread, @Nullable Throwable ex) {
        // A null thread or throwable returns at once: the crash is not counted and is not passed
        // to the previous handler.
        if (ex == null || thread == null) {
            return;
        }
        try {
            Logger2.errorWithTagPlain(TAG, "uncaughtException thread: " + thread + ", exception: " + ex);
            // Counts this crash through shouldDisplay, which also schedules an asynchronous save;
            // the boolean result is not used here.
            limiter.shouldDisplay(CRASH_TARGET, CRASH_TARGET);

            String errorStacktrace = StackTraceFormatter.formatFiltered(ex, "welsaria");
            Logger2.verboseWithTag(TAG, "uncaughtException: " + errorStacktrace);

            Map<String, String> properties = new ArrayMap<>();
            properties.put("err_msg", ex.toString());
            properties.put("crash_stacktrace", errorStacktrace);
            // Sends the exception text and the filtered stack trace as event properties.
            AgentManager.getInstance().track(AppContextHolder.getContext(), "10003", "process_crash_tec", properties);
        } catch (Throwable e) {
            Logger2.errorWithTagPlain(TAG, "handle uncaught exception error, e = " + e);
        } finally {
            // Runs in finally, so the previous handler still receives the crash even if logging or
            // tracking throws; its own failures are swallowed.
            try {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
