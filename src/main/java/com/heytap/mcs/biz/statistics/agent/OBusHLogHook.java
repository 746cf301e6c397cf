/*
 * Log hook passed to the tracking SDK config in OBusTrackApiService, sending the SDK's debug,
 * error, info, verbose and warning messages to the app's own loggers with an "OBUS LOG " prefix.
 * Each method first checks a process-wide switch: when it is on and McsLog allows log or hlog
 * output, the message takes the hlog-capable call; otherwise it falls back to plain logging, but
 * only if McsLog logging is enabled. A throwable contributes only its message, empty when null,
 * and every method returns true.
 */
package com.heytap.mcs.biz.statistics.agent;

import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.oplus.nearx.track.internal.utils.i_2;

import app.log.McsLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 这是OBUS的hLog的hook类
 */
public class OBusHLogHook implements i_2 {

    /**
     * Volatile so a switch flipped on one thread is seen by logging calls on others; it starts
     * off.
     */
    private static volatile boolean sIsObusHlogEnabled = false;

    public static boolean isObusHlogEnabled() {
        return sIsObusHlogEnabled;
    }

    public static void setIsObusHlogEnabled(boolean isObusHlogEnabled) {
        sIsObusHlogEnabled = isObusHlogEnabled;
    }

    @Override
    public boolean d(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr, @NonNull Object... input) {
        // With both checks true the message goes through StringLogger; with only plain logging on,
        // through StringLogAppender; otherwise nothing is written.
        if (sIsObusHlogEnabled && McsLog.isLogOrHLogEnabled()) {
            StringLogger.appendAndLog(new StringBuilder("OBUS LOG ").append(msg), null == tr ? "" : tr.getMessage(), tag);
        } else if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("OBUS LOG ").append(msg), null == tr ? "" : tr.getMessage(), tag);
        }
        return true;
    }


    @Override
    public boolean e(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr, @NonNull Object... input) {
        if (sIsObusHlogEnabled && McsLog.isLogOrHLogEnabled()) {
            // In this branch error, info, verbose and warn use McsLog's Log-tagged variants, with
            // the throwable message appended straight to the text.
            McsLog.errorLogTagged(tag, new StringBuilder("OBUS LOG ").append(msg).append(null == tr ? "" : tr.getMessage()).toString());
        } else if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("OBUS LOG ").append(msg), null == tr ? "" : tr.getMessage(), tag);
        }

        return true;
    }

    @Override
    public boolean i(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr, @NonNull Object... input) {
        if (sIsObusHlogEnabled && McsLog.isLogOrHLogEnabled()) {
            McsLog.infoLogTagged(tag, new StringBuilder("OBUS LOG ").append(msg).append(null == tr ? "" : tr.getMessage()).toString());
        } else if (McsLog.isLogEnabled()) {
            // info and verbose fall back to McsLog's plain tagged calls, while d, e and w fall
            // back to StringLogAppender.
            McsLog.infoTagged(tag, new StringBuilder("OBUS LOG ").append(msg).append(null == tr ? "" : tr.getMessage()).toString());
        }

        return true;
    }

    @Override
    public boolean v(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr, @NonNull Object... input) {
        if (sIsObusHlogEnabled && McsLog.isLogOrHLogEnabled()) {
            McsLog.verboseLogTagged(tag, new StringBuilder("OBUS LOG ").append(msg).append(null == tr ? "" : tr.getMessage()).toString());
        } else if (McsLog.isLogEnabled()) {
            McsLog.verboseTagged(tag, new StringBuilder("OBUS LOG ").append(msg).append(null == tr ? "" : tr.getMessage()).toString());
        }
        return true;
    }

    @Override
    public boolean w(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr, @NonNull Object... input) {
        if (sIsObusHlogEnabled && McsLog.isLogOrHLogEnabled()) {
            McsLog.warnLogTagged(tag, new StringBuilder("OBUS LOG ").append(msg).append(null == tr ? "" : tr.getMessage()).toString());
        } else if (McsLog.isLogEnabled()) {
            StringLogAppender.appendAndLog(new StringBuilder("OBUS LOG ").append(msg), null == tr ? "" : tr.getMessage(), tag);
        }
        return true;
    }
}
