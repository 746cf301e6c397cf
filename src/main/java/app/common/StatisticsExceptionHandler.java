/*
 * Counts uncaught exceptions and reports them, and cuts reporting off once more than
 * MAX_CRASH_COUNT crashes fall inside one 24-hour window. The count and the window start are kept
 * in OplusConfigStore under crash_count and crash_time. uncaughtException writes them, while the
 * constructor and shouldReport read them against the same threshold. Construct the handler, then
 * call registerHandler; the handler that was the default at construction is called after each
 * recorded crash.
 */
package app.common;

import android.content.Context;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.push.whitelist.ClientManager;
import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import modeswitch.McsDebugger;

import java.util.Arrays;

public class StatisticsExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * A count above 20 within the window turns reporting off, so exactly 20 crashes still allow
     * it.
     */
    public static final int MAX_CRASH_COUNT = 20;
    /**
     * Starts true, and only the constructor clears it; nothing in this class sets it back.
     */
    public static boolean enabled = true;

    public final Context appContext;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public StatisticsExceptionHandler(Context ctx) {
        this.appContext = ctx.getApplicationContext();
        //get default uncaughtExceptionHandler
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        int count = OplusConfigStore.getInstance().getInt("crash_count", 0);
        long lastTime = OplusConfigStore.getInstance().getLong("crash_time", 0L);
        long now = System.currentTimeMillis();
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("StatisticsExceptionHandler:crashCount:" + count + " " + lastTime + " " + now);
        }
        // 86400000 ms is 24 hours; when crash_time is unset, its default of 0 puts now far outside
        // the window.
        if (now < lastTime + 86400000L) {
            if (count > MAX_CRASH_COUNT) {
                enabled = false;
                ClientManager.getInstance().release();
            }
        }
    }

    public static boolean shouldReport() {
        boolean isBlocked = OplusNotifyHelper.isBlockedPackage("oplus.software.carrier.ust_unify_device", "oplus.software.carrier.ust_usku_device");
        if (isBlocked) {
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("the phone is tmo so not use");
            }
            return false;
        }
        else {
            int crashCount = OplusConfigStore.getInstance().getInt("crash_count", 0);
            long crashTime = OplusConfigStore.getInstance().getLong("crash_time", 0L);
            long now = System.currentTimeMillis();
            boolean inOneDay = now < crashTime + 86400000L;
            boolean less10TImes = crashCount <= MAX_CRASH_COUNT;
            // Reporting is refused only when both conditions fail: 21 crashes in a window that
            // began 2 hours ago gives false, while the same count in a window that began 25 hours
            // ago gives true.
            boolean reportable = !inOneDay || less10TImes;
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("StatisticsExceptionHandler:crashCount:" + crashCount + " " + crashTime + " " + now + " " + inOneDay + " " + reportable);
            }
            return reportable;
        }
    }

    public void registerHandler() {
        if (this == defaultHandler) return;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("StatisticsExceptionHandler: get the uncaughtException--t:" + t + ",e:" + e);
        }

        // Nothing is counted, reported or forwarded unless both the thread and the throwable are
        // non-null.
        if (e != null && t != null) {
            int crashCount = OplusConfigStore.getInstance().getInt("crash_count", 0);
            long crashTime = OplusConfigStore.getInstance().getLong("crash_time", 0L);
            long now = System.currentTimeMillis();
            //累计exception震荡次数，crash集中在一天之内，才记录
            if (now < crashTime + 86400000L) {
                // The window stays fixed at its first crash: crashes at T and T+3h give a count of
                // 2 with crash_time still T, and a crash at T+25h resets the count to 1 with
                // crash_time T+25h.
                OplusConfigStore.getInstance().putInt("crash_count", crashCount + 1);
            } else {
                //1天后继续统计
                OplusConfigStore.getInstance().putInt("crash_count", 1);
                OplusConfigStore.getInstance().putLong("crash_time", now);
            }
            // Grows on every recorded crash and is never reset in this class.
            OplusConfigStore.getInstance().putInt("crash_count_daily", OplusConfigStore.getInstance().getInt("crash_count_daily", 0) + 1);
            if (McsLog.logEnabled) {
                McsDebugger.putStatus("client", "The app has exception..." + Arrays.toString(e.getStackTrace()));
            }

            // Runs before forwarding, so counting and reporting finish before the previous default
            // handler is called.
            StatisticUtil.statisticException(appContext, "crash", t, Arrays.toString(e.getStackTrace()));
            if (defaultHandler != null) {
                //call system default handler
                defaultHandler.uncaughtException(t, e);
            }
        }
    }


}
