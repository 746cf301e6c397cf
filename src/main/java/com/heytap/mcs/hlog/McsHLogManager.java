/*
 * Wraps a logging library behind a lazily created singleton that builds the logger from a device
 * ID, the process name and fixed settings, and gates startup on free storage and total log size.
 * initHLogSystem validates input, initializes the logger under the shared lock, then starts the
 * upload manager, and rolls everything back if either step fails. Each failure is sent as a short
 * code to a statistics callback looked up from ServiceRegistry. The logging and upload methods do
 * nothing while the logger is absent. uninitManager and uninitHLogSystem reset the state so that
 * initialization can run again.
 */
package com.heytap.mcs.hlog;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.log.Logger;
import com.heytap.log.Settings;
import com.heytap.log.log.SimpleLog;
import com.heytap.log.uploader.UploadManager;
import com.heytap.log.util.ProcessUtil;

import app.log.McsLog;

import service.api.ServiceRegistry;

import device.DeviceInfo2;

import java.io.File;
import java.util.HashMap;

public class McsHLogManager {
    private static final String TAG = "McsHLogManager";
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed object. The
     * same lock object also serializes init, uninit and destroy, so one monitor guards both the
     * singleton reference and the logger state.
     */
    private static volatile McsHLogManager sInstance;
    private static final Object sInstanceLock = new Object();
    // 初始化标志，确保只初始化一次
    private volatile boolean initialized = false;
    // 上下文
    private Context appContext;
    // 配置信息
    private Settings settings;
    // 日志对象
    private Logger logger;
    // 简单日志对象
    private SimpleLog simpleLog;
    // 统计回调实例
    private volatile HLogStatisticsCallback statisticsCallback;

    private McsHLogManager() {
    }

    /**
     * Double-checked locking: the outer null test avoids taking the lock on every call, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static McsHLogManager getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new McsHLogManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Order matters: the callback is looked up first so that even the earliest failure can be
     * reported. The context, process name and device ID are resolved before locking. Only logger
     * setup, the upload manager start and the initialized flag change under the lock. A second
     * call after success reports "already_initialized" and changes nothing.
     */
    public void initHLogSystem(Context cardContext, String duid, String ouid) {
        // 第一步：获取 HLOG统计实例（无论成功还是失败都要使用）
        HLogStatisticsCallback statisticsCallback = getStatisticsCallback();

        // 第二步：提前判断 context
        if (cardContext == null) {
            // The field is not assigned yet at this point, so the local callback from the registry
            // is used directly instead of reportInitFailed.
            if (statisticsCallback != null) {
                statisticsCallback.reportInitFailed("context_is_null");
            }
            return;
        }

        // 第三步：获取进程名称 （无论成功还是失败都要使用）
        String processName = getAndProcessName(cardContext);

        // 第四步：预处理 DUID（重要业务数据）
        String finalDuid = processDuid(cardContext, duid);
        // Empty here means both the given ID and the Android ID fallback in processDuid produced
        // nothing.
        if (TextUtils.isEmpty(finalDuid)) {
            if (statisticsCallback != null) {
                statisticsCallback.reportInitFailed("duid_not_exists");
            }
            return;
        }

        // Held across initManager and the upload manager start, so a concurrent uninitManager or
        // destroyInstance cannot interleave with a half-finished setup.
        synchronized (sInstanceLock) {
            try {
                // 第五步：检查初始化状态
                if (initialized) {
                    if (statisticsCallback != null) {
                        statisticsCallback.reportInitFailed("already_initialized");
                    }
                    McsLog.warnLogTagged(TAG, "HLog already initialized");
                    return;
                }

                // 第六步：设置统计实例
                this.statisticsCallback = statisticsCallback;

                // 第七步：初始化日志系统
                initManager(cardContext, finalDuid, ouid, processName);
                // initManager sets the flag only on full success and has already reported its own
                // failure code through the field assigned just above.
                if (!initialized) {
                    // initManager失败会内部上报，这里直接返回
                    return;
                }


                // 第八步：初始化上传管理器
                boolean uploadInitSuccess = HLogUploadManager.getInstance()
                        .init(cardContext, this, this.statisticsCallback);

                // uninitHLogSystem takes sInstanceLock again while it is held here; Java monitors
                // are reentrant, so this rolls back the logger and clears the callback without
                // deadlock.
                if (!uploadInitSuccess) {
                    if (this.statisticsCallback != null) {
                        this.statisticsCallback.reportInitFailed("other_exception");
                    }
                    McsLog.errorLogTagged(TAG, "HLogUploadManager初始化失败");
                    uninitHLogSystem();
                    return;
                }

                // 成功日志
                McsLog.infoLogTagged(TAG, "HLog系统初始化完成");

            } catch (Exception e) {
                if (McsLog.isLogEnabled()) {
                    Log.w(TAG, "HLog系统初始化异常: " + e.getMessage());
                }
                // Any exception inside the locked block lands here and execution continues to the
                // background step below, which runs only if the upload manager reports itself
                // initialized.
                reportInitFailed("other_exception");
            }
        }

        // 第九步：启动后台task（只要上面操作没报错）
        try {
            // Runs outside the lock and after every early return has been passed, so it is reached
            // on success or after a caught exception, never after a reported validation failure.
            HLogUploadManager uploadManager = HLogUploadManager.getInstance();
            if (uploadManager.isInitialized()) {
                McsLog.debugLogTagged(TAG, "HLog系统初始化完成 retryFailedTasksOnWifi()");
                uploadManager.retryFailedTasksOnWifi();
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                Log.w(TAG, "启动HLOG后台任务失败: " + e.getMessage());
            }
        }
    }

    /**
     * The context and ID checks repeat the caller's so this method can stand alone. The free space
     * check comes before anything is built, so a full device fails without touching the logger.
     * Every exit except the last success path reports exactly one code.
     */
    private void initManager(Context context, String duid, String ouid, String processName) {
        if (context == null) {
            reportInitFailed("context_is_null");
            return;
        }

        if (TextUtils.isEmpty(duid)) {
            reportInitFailed("duid_not_exists");
            return;
        }

        if (!checkSDCardFreeSpace()) {
            reportInitFailed("sd_card_free_space_not_enough");
            return;
        }

        // Keeping the application context rather than the caller's avoids holding a short-lived
        // context after init.
        this.appContext = context.getApplicationContext();
        Settings tmpSettings = buildSettings(this.appContext, duid, ouid, processName);

        // Re-checked after building settings so a second entry cannot re-init an already running
        // logger.
        if (initialized) {
            reportInitFailed("already_initialized");
            return;
        }

        try {
            this.settings = tmpSettings;

            // A logger left over from a failed attempt is reused; uninitManager nulls it, so after
            // a full uninit a fresh one is made.
            if (logger == null) {
                logger = new Logger();
            }
            logger.setDebug(McsLog.isLogEnabled());
            logger.init(settings);
            // Falls back to a SimpleLog built with null so the d/e/i/v/w methods always have a
            // target once init reaches this point.
            if (logger.getSimpleLog() != null) {
                simpleLog = (SimpleLog) logger.getSimpleLog();
            } else {
                simpleLog = new SimpleLog(null);
            }

            // 设置所有日志文件总大小为 1680M
            if (logger.getConfig() != null) {
                // 1680 × 1024 × 1024 = 1,761,607,680 bytes, set on the logger's config as the
                // total size for all log files.
                logger.getConfig().setAllLogsFileSize(1680L * 1024 * 1024);
            }

            // Compares existing files against the separate 1688 MiB limit in
            // checkTotalLogFilesSize; on failure the half-built logger is torn down before the
            // code is reported.
            boolean logSpace = checkTotalLogFilesSize();
            if (!logSpace) {
                uninitManager();
                reportInitFailed("total_log_files_size_not_enough");
                return;
            }

            // The only place the flag becomes true; every failure path above leaves it false.
            initialized = true;
            McsLog.infoLogTagged(TAG, "HLog initialization completed");
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "初始化异常: " + e.getMessage());
            // Rolls back whatever part of the logger was built so that a later init attempt starts
            // from a clean state.
            uninitManager();
            reportInitFailed("other_exception");
        }
    }


    /**
     * Limit is 1688 × 1024 × 1024 = 1,770,004,480 bytes, with a strict less-than test.
     * getTotalLogFilesSize returns -1 when the logger or its file list is missing or an error
     * occurs, and -1 is below the limit, so those cases pass.
     */
    public boolean checkTotalLogFilesSize() {
        long totalSize = getTotalLogFilesSize();
        long limitSize = 1688L * 1024 * 1024;

        boolean isWithinLimit = totalSize < limitSize;

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "日志文件总大小: " + totalSize +
                    " bytes, 限制: " + limitSize + " bytes, 符合: " + isWithinLimit);
        }

        return isWithinLimit;
    }

    /**
     * A non-empty caller ID wins unchanged; otherwise the Android ID is tried, and null is
     * returned when that is empty or throws.
     */
    private String processDuid(Context context, String duid) {
        // 如果已有duid，直接返回
        if (!TextUtils.isEmpty(duid)) {
            return duid;
        }

        // duid为空时使用降级策略获取
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "DUID为空，使用Android ID降级");
        }

        try {
            // Android ID 兜底
            String androidId = DeviceInfo2.getAndroidId(context, true);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
        } catch (Exception e) {
            McsLog.warnLogTagged(TAG, "获取Android ID失败: " + e.getMessage());
        }

        // 所有方式都失败，返回null
        McsLog.warnLogTagged(TAG, "所有设备标识获取失败");
        return null;
    }

    /**
     * Builds the library settings with fixed business values, console level 6, file level 0, a
     * 7-day file expiry and a per-process file prefix. The ID providers are created per call and
     * capture the ID values passed here.
     */
    private Settings buildSettings(Context context, String duid, String ouid, String processName) {
        ImeiProvider imeiProvider = new ImeiProvider(context);
        OpenIdProvider openIdProvider = new OpenIdProvider(ouid, duid);
        Settings tmpSettings = new Settings.Builder(context,
                "mcs",
                "237",
                "MDP_KEY_PLACEHOLDER",
                imeiProvider,
                openIdProvider)
                .consoleLogLevel(6)
                .fileLogLevel(0)
                .fileExpireDays(7)
                .logNamePrefix("mcs_" + getProcessPrefix(processName) + "_")
                .build();
        tmpSettings.setFisrtCacheSize(50000);
        return tmpSettings;
    }

    /**
     * Splits on literal dots (the regex is escaped) and keeps the last segment. For example,
     * "com.example.app.remote" gives "remote", so files are prefixed "mcs_remote_". A name made
     * only of dots such as "..." splits to an empty array and falls back to "main", and an empty
     * name yields "".
     */
    private String getProcessPrefix(String processName) {
        // 判断进程名是否为空，或者等于 "main"
        if (processName == null || TextUtils.equals(processName, "main")) {
            return "main";
        }
        // 按照 . 分隔进程名，获取最后一部分
        String[] processArr = processName.split("\\.");
        if (processArr.length == 0) {
            return "main";
        }
        return processArr[processArr.length - 1];
    }

    /**
     * Only tears down the logger through uninitManager, then drops the reference so the next
     * getInstance builds a new object.
     */
    public static void destroyInstance() {
        synchronized (sInstanceLock) {
            if (sInstance != null) {
                sInstance.uninitManager();
                sInstance = null;

                if (McsLog.isLogEnabled()) {
                    Log.i(TAG, "McsHLogManager单例已销毁");
                }
            }
        }
    }

    /**
     * Maps the package's own process to "main" so the main process gets a short file prefix, and
     * also falls back to "main" when the lookup throws.
     */
    private String getAndProcessName(Context context) {
        try {
            String processName = ProcessUtil.getProcessName(context);
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                return processName;
            } else {
                return "main";
            }
        } catch (Exception e) {
            McsLog.warnLogTagged(TAG, "获取进程名失败，使用默认值: " + e.getMessage());
            return "main";
        }
    }

    /**
     * 删除日志文件
     */
    public void deleteLogFile() {
        // Like the other logger pass-throughs below, silently does nothing before init or after
        // uninit.
        if (logger != null) {
            logger.deleteLogFile();
        }
    }

    /**
     * 刷新缓存
     *
     * @param immediately 是否立即刷新
     */
    public void flush(boolean immediately) {
        if (logger != null) {
            logger.flush(immediately);
        }
    }

    /**
     * 获取所有日志文件
     *
     * @return 日志文件数组
     */
    public File[] getAllLogFiles() {
        if (logger != null) {
            return logger.getAllFiles();
        }
        // Null, not an empty array, when no logger exists; callers must check.
        return null;
    }

    /**
     * 获取日志对象
     *
     * @return Logger对象
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * 获取日志文件总大小
     *
     * @return 日志文件总大小（字节），如果获取失败返回-1
     */
    public long getTotalLogFilesSize() {
        // -1 is a sentinel for "unknown", distinct from 0, which means files exist but are empty.
        if (logger == null) {
            return -1;
        }

        try {
            File[] allFiles = logger.getAllFiles();
            if (allFiles == null) {
                return -1;
            }

            long totalSize = 0;
            // Null entries and files that vanished since listing are skipped rather than failing
            // the whole sum.
            for (File file : allFiles) {
                if (file != null && file.exists()) {
                    totalSize += file.length();
                }
            }

            return totalSize;
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "获取日志文件总大小失败: " + e.getMessage());
            return -1;
        }
    }

    // ==================== 简单日志方法 ====================

    /**
     * 通过Logger记录日志（默认TAG）
     *
     * @param log 日志内容
     */
    public void a(String log) {
        // Reads the field into a local once so the null check and the call use the same reference
        // even if uninitManager clears the field in between.
        Logger current = logger;
        if (current != null) {
            current.a(TAG, log);
        }
    }

    /**
     * DEBUG级别日志
     *
     * @param msg 日志消息
     */
    public void d(String msg) {
        // Same single-read pattern on simpleLog; the d/e/i/v/w variants below differ only in
        // level, tag and the flag passed through.
        SimpleLog log = simpleLog;
        if (log != null) {
            log.d(TAG, msg);
        }
    }

    /**
     * ERROR级别日志
     *
     * @param msg 日志消息
     */
    public void e(String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.e(TAG, msg);
        }
    }

    /**
     * INFO级别日志
     *
     * @param msg 日志消息
     */
    public void i(String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.i(TAG, msg);
        }
    }

    /**
     * VERBOSE级别日志
     *
     * @param msg 日志消息
     */
    public void v(String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.v(TAG, msg);
        }
    }

    /**
     * WARN级别日志
     *
     * @param msg 日志消息
     */
    public void w(String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.w(TAG, msg);
        }
    }

    /**
     * 通过Logger记录日志（指定TAG）
     *
     * @param tag  日志TAG
     * @param log  日志内容
     */
    public void a(String tag, String log) {
        Logger current = logger;
        if (current != null) {
            current.a(tag, log);
        }
    }

    /**
     * DEBUG级别日志（指定TAG）
     *
     * @param tag 日志TAG
     * @param msg 日志消息
     */
    public void d(String tag, String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.d(tag, msg);
        }
    }

    /**
     * ERROR级别日志（指定TAG）
     *
     * @param tag 日志TAG
     * @param msg 日志消息
     */
    public void e(String tag, String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.e(tag, msg);
        }
    }

    /**
     * INFO级别日志（指定TAG）
     *
     * @param tag 日志TAG
     * @param msg 日志消息
     */
    public void i(String tag, String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.i(tag, msg);
        }
    }

    /**
     * VERBOSE级别日志（指定TAG）
     *
     * @param tag 日志TAG
     * @param msg 日志消息
     */
    public void v(String tag, String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.v(tag, msg);
        }
    }

    /**
     * WARN级别日志（指定TAG）
     *
     * @param tag 日志TAG
     * @param msg 日志消息
     */
    public void w(String tag, String msg) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.w(tag, msg);
        }
    }

    /**
     * DEBUG级别日志（指定TAG，带标志）
     *
     * @param tag  日志TAG
     * @param msg  日志消息
     * @param flag 传给SimpleLog的标志
     */
    public void d(String tag, String msg, boolean flag) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.d(tag, msg, flag);
        }
    }

    /**
     * ERROR级别日志（指定TAG，带标志）
     *
     * @param tag  日志TAG
     * @param msg  日志消息
     * @param flag 传给SimpleLog的标志
     */
    public void e(String tag, String msg, boolean flag) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.e(tag, msg, flag);
        }
    }

    /**
     * INFO级别日志（指定TAG，带标志）
     *
     * @param tag  日志TAG
     * @param msg  日志消息
     * @param flag 传给SimpleLog的标志
     */
    public void i(String tag, String msg, boolean flag) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.i(tag, msg, flag);
        }
    }

    /**
     * VERBOSE级别日志（指定TAG，带标志）
     *
     * @param tag  日志TAG
     * @param msg  日志消息
     * @param flag 传给SimpleLog的标志
     */
    public void v(String tag, String msg, boolean flag) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.v(tag, msg, flag);
        }
    }

    /**
     * WARN级别日志（指定TAG，带标志）
     *
     * @param tag  日志TAG
     * @param msg  日志消息
     * @param flag 传给SimpleLog的标志
     */
    public void w(String tag, String msg, boolean flag) {
        SimpleLog log = simpleLog;
        if (log != null) {
            log.w(tag, msg, flag);
        }
    }

    /**
     * 通过Logger记录日志（带参数）
     *
     * @param tag  日志TAG
     * @param log  日志内容
     * @param params 日志参数
     */
    public void a(String tag, String log, HashMap<String, String> params) {
        Logger current = logger;
        if (current != null) {
            current.a(tag, log, params);
        }
    }

    /**
     * 是否已经初始化HLOG日志系统
     *
     * @return 初始化状态
     */
    public boolean isInitialized() {
        // Both conditions are required, because uninitManager clears the logger and the flag
        // together but a reader may observe either change first.
        return initialized && logger != null;
    }

    /**
     * 上报日志
     *
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @param uid 用户ID
     * @param realReport 是否真实上报
     * @param listener 上报监听器
     * @param featureId 功能ID
     */
    public void reportUpload(long startTime, long endTime, String uid, Boolean realReport,
                             UploadManager.ReportUploaderListener listener, String featureId) {
        // 日志对象空的时候异常判断
        if (logger == null || settings == null) {
            // Settings are checked as well because the upload call reads the business name, name
            // and secret from them.
            if (McsLog.isLogEnabled()) {
                McsLog.debugLogTagged(TAG, "logger NULL or settings null");
            }
            return;
        }

        // 上报HLOG日志
        logger.setReporterListener(listener);
        logger.reportUpload(settings.getBusiness(), featureId, startTime, endTime,
                realReport.booleanValue(), "", settings.getMdpName(), uid, settings.getMdpSecret());
    }

    /**
     * 设置debug模式
     *
     * @param isDebug 是否debug
     */
    public void setDebug(boolean isDebug) {
        // Only affects an existing logger; initManager sets debug again from McsLog on each init.
        if (logger != null) {
            logger.setDebug(isDebug);
        }
    }

    /**
     * 释放整个HLOG系统
     */
    public void uninitHLogSystem() {
        // The upload manager is stopped before the logger it uses is released, and the callback is
        // cleared last so the earlier steps could still report. Safe to call while initHLogSystem
        // already holds the same lock.
        synchronized (sInstanceLock) {
            McsLog.infoLogTagged(TAG, "开始清理整个HLog系统");

            try {
                // 1. 清理上传管理器
                HLogUploadManager uploadManager = HLogUploadManager.getInstance();
                if (uploadManager != null) {
                    uploadManager.uninit();
                }

                // 2. 清理日志管理器
                uninitManager();

                // 3. 清除统计实例
                statisticsCallback = null;

                McsLog.infoLogTagged(TAG, "HLog系统清理完成");
            } catch (Exception e) {
                McsLog.errorLogTagged(TAG, "系统清理异常: " + e.getMessage());
            }
        }
    }

    /**
     * 释放McsHLogManager
     */
    public void uninitManager() {
        // Flushes pending entries before dropping the logger so buffered logs reach disk.
        // Resetting initialized to false allows initHLogSystem to run fully again. Any exception
        // skips the remaining resets.
        synchronized (sInstanceLock) {
            McsLog.infoLogTagged(TAG, "开始反初始化McsHLogManager");

            try {
                if (logger != null) {
                    McsLog.debugLogTagged(TAG, "执行日志刷新");
                    logger.flush(true);
                    logger = null;
                }

                simpleLog = null;
                settings = null;
                appContext = null;
                initialized = false;

                McsLog.infoLogTagged(TAG, "McsHLogManager反初始化完成");
            } catch (Exception e) {
                McsLog.errorLogTagged(TAG, "反初始化异常: " + e.getMessage());
            }
        }
    }

    /**
     * A registry failure is downgraded to null so initialization continues without statistics.
     */
    private HLogStatisticsCallback getStatisticsCallback() {
        try {
            return ServiceRegistry.getService(HLogStatisticsCallback.class);
        } catch (Exception e) {
            McsLog.debugLogTagged(TAG, "Failed to get statistics callback: " + e.getMessage());
            return null;
        }
    }

    /**
     * Uses the field, so it reports nothing until initHLogSystem has stored the callback, and it
     * swallows callback exceptions so reporting cannot break init.
     */
    private void reportInitFailed(String errorCode) {
        if (statisticsCallback != null) {
            try {
                statisticsCallback.reportInitFailed(errorCode);
            } catch (Exception e) {
                McsLog.errorLogTagged(TAG, "上报初始化失败异常: " + e.getMessage());
            }
        }
    }

    /**
     * Looks the callback up on every call and needs no instance, for callers that run before or
     * without the singleton.
     */
    public static void reportInitFailedStatic(String errorCode) {
        try {
            HLogStatisticsCallback callback = ServiceRegistry.getService(HLogStatisticsCallback.class);
            if (callback != null) {
                callback.reportInitFailed(errorCode);
            }
        } catch (Exception e) {
            McsLog.debugLogTagged(TAG, "静态上报初始化失败异常: " + e.getMessage());
        }
    }

    /**
     * Requires strictly more than 92 × 1024 × 1024 = 96,468,992 bytes free on external storage.
     * For example, 4096-byte blocks with 25,000 available give 102,400,000 bytes, so the check
     * passes. A null directory or any exception counts as not enough.
     */
    public boolean checkSDCardFreeSpace() {
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir == null) {
                McsLog.warnLogTagged(TAG, "External storage directory is null");
                return false;
            }

            StatFs statFs = new StatFs(sdcardDir.getAbsolutePath());
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getAvailableBlocksLong();
            long freeSpace = blockSize*availableBlocks;

            long requiredSpace = 92L * 1024 * 1024;
            boolean isSpaceSufficient = freeSpace>requiredSpace;
            McsLog.infoLogTagged(TAG, "SD卡剩余空间: " + freeSpace + " bytes, " +
                    "需要: " + requiredSpace + " bytes, 足够: " + isSpaceSufficient);

            return isSpaceSufficient;

        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "检查SD卡空间失败: " + e.getMessage());
            return false;
        }
    }

    /**
     * IMEI提供者
     */
    public static class ImeiProvider implements Settings.ICustomIDProvider {
        private final Context context;

        /**
         * Stores the application context so the provider does not keep the caller's context alive.
         */
        public ImeiProvider(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public String getCustomID() {
            // Empty string instead of null when no IMEI is available.
            String imei = identity.ImeiProvider.getImei(context);
            return TextUtils.isEmpty(imei) ? "" : imei;
        }
    }

    /**
     * Open ID提供者
     */
    public static class OpenIdProvider implements Settings.IOpenIdProvider {
        private final String ouid;
        private final String duid;

        /**
         * Values are fixed at construction; buildSettings passes the resolved device ID, so it is
         * the fallback Android ID when the caller gave none.
         */
        public OpenIdProvider(String ouid, String duid) {
            this.ouid = ouid;
            this.duid = duid;
        }

        @Override
        public String getDuid() {
            return duid;
        }

        @Override
        public String getGuid() {
            // No GUID is supplied; only the device ID and the ouid given at init are provided.
            return null;
        }

        @Override
        public String getOuid() {
            return ouid;
        }
    }
}
