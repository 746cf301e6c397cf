/*
 * Exposes a static logging facade over one Logger and the SimpleLog it supplies, both set up by
 * initHLog. The level methods v, d, i, w and e go to the SimpleLog, while a, flush, quit, the
 * debug flag, file access and report uploads go to the Logger. Until initHLog succeeds, level and
 * a calls are written only as Android warnings with a fixed prefix, and the remaining calls do
 * nothing or return null or false. reportUpload also reads the stored Settings for its business
 * and credential fields.
 */
package com.heytap.log;

import android.content.Context;
import android.text.TextUtils;

import android.util.Log;

import com.heytap.log.config.IDynConfig;
import com.heytap.log.log.BaseSimpleLog;
import com.heytap.log.log.SimpleLog;
import com.heytap.log.uploader.UploadManager;

import java.io.File;
import java.util.HashMap;

public class HLog {
    private static final String TAG = "NearX-HLog";
    /**
     * Null until initHLog runs; each successful initHLog replaces it, and quit leaves it in place.
     */
    private static Logger innerLog;
    /**
     * Read only by reportUpload; initHLog assigns it before innerLog, so it is non-null whenever
     * innerLog is.
     */
    private static Settings mSettings;
    /**
     * Target of all v, d, i, w and e calls; it is set either from the Logger's own simple log or
     * from a standalone fallback.
     */
    private static SimpleLog mSimpleLog;

    public static void d(String log) {
        // The field is copied to a local once, so the null check and the call use the same
        // reference even if initHLog replaces the field in between.
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            // This is the fallback before init: the message goes to the console as a warning under
            // this class's tag and is not kept by any logger.
            Log.w(TAG, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.d(TAG, log);
        }
    }

    public static void deleteLogFile() {
        Logger logger = innerLog;
        if (logger != null) {
            logger.deleteLogFile();
        }
    }

    public static void e(String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(TAG, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.e(TAG, log);
        }
    }

    public static void flush(final boolean isSync) {
        Logger logger = innerLog;
        if (logger != null) {
            logger.flush(isSync);
        }
    }

    /**
     * Returns null before initHLog; otherwise it returns whatever the Logger returns.
     */
    public static File[] getAllFiles() {
        Logger logger = innerLog;
        if (logger != null) {
            return logger.getAllFiles();
        }
        return null;
    }

    public static Logger getInnerLog() {
        return innerLog;
    }

    public static void i(String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(TAG, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.i(TAG, log);
        }
    }

    /**
     * Both arguments must be non-null, or IllegalStateException is thrown and no state changes.
     * innerLog is assigned before init(settings) runs, and the simple log is fetched only after
     * init, so it reflects the configured Logger. The cast expects getSimpleLog to return a
     * SimpleLog; any other type fails with ClassCastException.
     */
    public static void initHLog(Context app, final Settings settings) {
        if (app != null && settings != null) {
            mSettings = settings;
            if (innerLog != null) {
                innerLog = null;
            }
            Logger logger = new Logger();
            innerLog = logger;
            logger.init(settings);
            SimpleLog simpleLog;
            if (innerLog.getSimpleLog() != null) {
                simpleLog = (SimpleLog) innerLog.getSimpleLog();
            } else {
                // Fall back to a standalone simple log when the logger provides none
                simpleLog = new SimpleLog(null);
            }
            mSimpleLog = simpleLog;
            return;
        }
        throw new IllegalStateException("init log context or settings is null !");
    }

    /**
     * Reports false until initHLog has created a Logger.
     */
    public static boolean isDebug() {
        Logger logger = innerLog;
        if (logger != null) {
            return logger.isDebug();
        }
        return false;
    }

    /**
     * Unlike the level methods, a goes through the Logger itself rather than the SimpleLog.
     */
    public static void a(String action) {
        Logger logger = innerLog;
        if (logger == null) {
            Log.w(TAG, "HLog未初始化-->" + action);
        } else {
            logger.a(TAG, action);
        }
    }

    public static void quit() {
        Logger logger = innerLog;
        if (logger != null) {
            logger.quit();
        }
    }

    /**
     * Uses a one-hour window ending at the current time.
     */
    public static void reportUpload(String reporUseage, UploadManager.ReportUploaderListener reportUploaderListener) {
        reportUpload(1, reporUseage, reportUploaderListener);
    }

    public static void setDebug(boolean debug) {
        Logger logger = innerLog;
        if (logger != null) {
            logger.setDebug(debug);
        }
    }

    /**
     * The body is empty, so both arguments are ignored and no configuration changes.
     */
    @Deprecated
    public static void setNxLogConfig(String type, IDynConfig customNxLogDto) {
    }

    public static void v(String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(TAG, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.v(TAG, log);
        }
    }

    public static void w(String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(TAG, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.w(TAG, log);
        }
    }

    public static void a(String tag, String action) {
        Logger logger = innerLog;
        if (logger == null) {
            Log.w(tag, "HLog未初始化-->" + action);
        } else {
            logger.a(tag, action);
        }
    }

    /**
     * The two-argument variants use the caller's tag both for the SimpleLog and for the
     * uninitialized fallback.
     */
    public static void d(String tag, String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.d(tag, log);
        }
    }

    public static void e(String tag, String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.e(tag, log);
        }
    }

    public static void i(String tag, String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.i(tag, log);
        }
    }

    public static void v(String tag, String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.v(tag, log);
        }
    }

    public static void w(String tag, String log) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.w(tag, log);
        }
    }

    /**
     * A null listener returns at once without uploading, and before initHLog nothing happens
     * either. The window ends at the current time. hour is cast to long before multiplying so
     * large values do not overflow int, and zero or negative hours count as one. Example: hour 3
     * gives 3 * 60 * 60 * 1000 = 10,800,000 ms, so start is end minus three hours.
     */
    public static void reportUpload(int hour, String reporUseage, UploadManager.ReportUploaderListener reportUploaderListener) {
        if (reportUploaderListener == null) {
            return;
        }
        long end = System.currentTimeMillis();
        long start = end - ((((long) (hour <= 0 ? 1 : hour)) * 60) * 60) * 1000;
        Logger logger = innerLog;
        if (logger != null) {
            // The listener is registered before the upload starts so the Logger already has it
            // when the upload reports back. The end time is also passed as a string in the second
            // argument.
            logger.setReporterListener(reportUploaderListener);
            logger.reportUpload(mSettings.getBusiness(), String.valueOf(end), start, end, true, "", mSettings.getMdpName(), reporUseage, mSettings.getMdpSecret());
        }
    }

    /**
     * Before init, the fallback warning uses the class tag rather than the given tag, and
     * dataAction is not written anywhere.
     */
    public static void a(String tag, String action, HashMap<String, String> dataAction) {
        Logger logger = innerLog;
        if (logger == null) {
            Log.w(TAG, "HLog未初始化-->" + action);
        } else {
            logger.a(tag, action, dataAction);
        }
    }

    /**
     * The three-argument variants forward needPrintConsole unchanged. It has no effect on the
     * uninitialized fallback, which always writes to the console.
     */
    public static void d(String tag, String log, boolean needPrintConsole) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.d(tag, log, needPrintConsole);
        }
    }

    public static void e(String tag, String log, boolean needPrintConsole) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.e(tag, log, needPrintConsole);
        }
    }

    public static void i(String tag, String log, boolean needPrintConsole) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.i(tag, log, needPrintConsole);
        }
    }

    public static void v(String tag, String log, boolean needPrintConsole) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.v(tag, log, needPrintConsole);
        }
    }

    public static void w(String tag, String log, boolean needPrintConsole) {
        BaseSimpleLog baseSimpleLog = mSimpleLog;
        if (baseSimpleLog == null) {
            Log.w(tag, "HLog未初始化-->" + log);
        } else {
            baseSimpleLog.w(tag, log, needPrintConsole);
        }
    }

}
