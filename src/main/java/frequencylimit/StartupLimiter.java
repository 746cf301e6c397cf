/*
 * Counts process startups in a persistent limiter: by default 60 per hour with a one-hour block,
 * or the values from the startup_frequency_limit config string. init creates the singleton,
 * restores stored records and then counts the current startup. isStartupAllowed reports the
 * limiter's verdict through shouldSend and returns true when init has not run. The reset and
 * remaining-time helpers do nothing or return 0 without init.
 */
package frequencylimit;

import android.content.Context;

import compat.annotations.ConstantsHolder;

import app.log3.Logger2;

import app.push.FrequencyRule;

public class StartupLimiter {
    public static final String STARTUP_TARGET = "startup";

    // 配置文件名
    public static final String CONFIG_FILE = "welsaria_mmkv_startup.ini";
    // 最大重启次数：60次/小时
    public static final int MAX_STARTUPS = 60;
    // 启动记录保存时间：1小时
    public static final long WINDOW_MS = 60 * 60 * 1000;
    // 禁用时间：1小时
    public static final long DISABLE_MS = 60 * 60 * 1000;

    public final PersistentFrequencyLimiter limiter;
    public static volatile StartupLimiter instance;

    public StartupLimiter(Context context) {
        FrequencyRule params = FrequencyLimiter.loadParams(
                "startup_frequency_limit",
                new FrequencyRule(MAX_STARTUPS, WINDOW_MS, DISABLE_MS));
        Logger2.debugWithTag("FrequencyLimit", "StartupLimit params: " + params);
        this.limiter = new PersistentFrequencyLimiter(context,
                CONFIG_FILE, params.count, params.timeSpan, params.decayTime);
    }

    @ConstantsHolder
    public static void resetStartupLimit() {
        if (instance != null) {
            instance.limiter.reset(STARTUP_TARGET);
        }
    }

    public static long getRemainingDisableMillis() {
        if (instance != null) {
            return instance.limiter.getRemainingDisableTime();
        }
        return 0;
    }

    public static void init(Context context) {
        instance = new StartupLimiter(context);
        // Stored records are restored before this startup is counted, so the window also covers
        // startups of earlier processes.
        instance.limiter.loadRecords(STARTUP_TARGET);
        // The result is ignored; this call counts the current startup and schedules the save.
        instance.limiter.shouldDisplay(STARTUP_TARGET, STARTUP_TARGET);
    }

    public static boolean isStartupAllowed() {
        boolean allowed = true;
        if (instance != null) {
            allowed = instance.limiter.shouldSend(STARTUP_TARGET, STARTUP_TARGET);
        }
        return allowed;
    }
}
