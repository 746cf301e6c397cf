/*
 * Coordinates log uploads through one shared manager. init wires in an application context, a
 * multi-process MMKV store and a single-thread executor, and every upload path ends in the
 * six-argument reportUpload. That method checks initialization, a rate limit keyed to the last
 * successful upload and the reason format, then hands the request to McsHLogManager. The listeners
 * built here record the success time that the rate limit relies on and send success or failure
 * statistics to the optional callback. A WiFi-only request whose failure message says it needs
 * WiFi is encoded as a string and added to a semicolon-joined list in the store;
 * retryFailedTasksOnWifi later replays or expires those entries on the executor, and uninit clears
 * the shared state.
 */
package com.heytap.mcs.hlog;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.log.uploader.ResponseWrapper;
import com.heytap.log.uploader.UploadManager;
import com.tencent.mmkv.MMKV;

import app.log.McsLog;
import threading.NamedThreadFactory;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HLog 上传管理器
 * 负责处理日志上传、失败重试、统计上报等功能。
 * 通过单例访问，内部实现具体上传逻辑。
 */
public class HLogUploadManager {
    private static final String TAG = "InnerLog";
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully constructed object once
     * another thread has published it.
     */
    private volatile static HLogUploadManager sInstance;
    /**
     * Guards only creation and destruction of the singleton; the per-instance state is guarded by
     * the instance's own monitor instead.
     */
    private static final Object sLock = new Object();
    
    /**
     * A null value here marks the manager as uninitialized, and most helpers return early on it;
     * the same store also holds the last_upload_success_time key used by the rate limit.
     */
    private MMKV failedTasksMMKV;
    /**
     * A single worker thread, so retry batches run one after another and never on the caller's
     * thread.
     */
    private ExecutorService uploadExecutor;
    private McsHLogManager mcsHLogManager;
    private HLogStatisticsCallback statisticsCallback;
    private Context appContext;

    /**
     * Read and written only inside synchronized(this) in retryFailedTasksOnWifi; the starting
     * value 0 lets the first retry request through.
     */
    private volatile long lastRetryTime = 0; // 防抖机制的成员变量

    private HLogUploadManager() {
        // 私有构造函数
    }


    /**
     * 获取 HLogUploadManager 实例
     * @return HLogUploadManager 实例
     */
    public static HLogUploadManager getInstance() {
        // The unlocked check avoids taking the lock on every call; the second check inside the
        // lock stops two racing threads from each constructing an instance.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new HLogUploadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 销毁单例实例
     */
    public static void destroyInstance() {
        // uninit runs before the reference is dropped so the old executor is shut down; the next
        // getInstance call returns a fresh, uninitialized manager that needs init again.
        synchronized (sLock) {
            if (sInstance != null) {
                sInstance.uninit();
                sInstance = null;
                McsLog.infoLogTagged(TAG, "HLogUploadManager instance destroyed");
            }
        }
    }

    /**
     * 初始化上传管理器
     * @param context 应用上下文
     * @param mcsHLogManager McsHLogManager 实例
     * @param callback 统计回调
     * @return 是否初始化成功
     */
    public boolean init(Context context, McsHLogManager mcsHLogManager, HLogStatisticsCallback callback) {
        // The early return needs the stored McsHLogManager to report itself initialized as well.
        // If it does not, execution falls through, but the locked check below still finds the
        // fields set and returns true after discarding the newly built executor.
        if (isInitialized()) {
            if(this.mcsHLogManager != null && this.mcsHLogManager.isInitialized()) {
                McsLog.warnLogTagged(TAG, "HLogUploadManager already initialized");
                return true;
            }
        }
        
        // Arguments are checked before any resource is created, so a false return leaves every
        // field untouched.
        if (mcsHLogManager == null) {
            McsLog.errorLogTagged(TAG, "Cannot init HLogUploadManager: mcsHLogManager is null");
            return false;
        }
        if (context == null) {
            McsLog.errorLogTagged(TAG, "Cannot init HLogUploadManager: context is null");
            return false;
        }

        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold on to a shorter-lived context.
        Context innerContext = context.getApplicationContext();
        MMKV localMMKV = null;
        ExecutorService localExecutor = null;

        // Resources are built into locals outside the lock and assigned to fields only when all of
        // them succeed, so any failure leaves the manager uninitialized rather than half set up.
        try {
            MMKV.initialize(innerContext);
            // Multi-process mode lets several processes share the hlog_failed_tasks store, so
            // saved tasks and the success time are visible across them.
            localMMKV = MMKV.mmkvWithID("hlog_failed_tasks", MMKV.MULTI_PROCESS_MODE);
            if (localMMKV == null) {
                McsLog.errorLogTagged(TAG, "Failed to initialize MMKV");
                return false;
            }
            localExecutor = Executors.newSingleThreadExecutor(
                new NamedThreadFactory("McsHLog")
            );
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Failed to initialize HLogUploadManager: " + e.getMessage());
            return false;
        }

        // Uses the same monitor as isInitialized and uninit, so two threads that race through the
        // unlocked part cannot both assign the fields.
        synchronized (this) {
            if (isInitializedUnsafe()) {
                // 已被其他线程初始化，关闭新创建的 executor
                if (localExecutor != null) {
                    // The executor built by the losing thread is shut down so its worker thread is
                    // not left behind.
                    localExecutor.shutdown();
                }
                McsLog.warnLogTagged(TAG, "HLogUploadManager already initialized by another thread");
                return true;
            }

            // 只有全部成功才赋值
            this.appContext = innerContext;
            this.failedTasksMMKV = localMMKV;
            this.uploadExecutor = localExecutor;
            this.mcsHLogManager = mcsHLogManager;
            // The callback may be null; every later use checks it before calling.
            this.statisticsCallback = callback;
        }

        McsLog.infoLogTagged(TAG, "HLogUploadManager initialized successfully");
        return true;
    }

    /**
     * 检查上传管理器是否已初始化
     * @return 是否已初始化
     */
    public synchronized boolean isInitialized() {
        // Only these three fields define "initialized"; statisticsCallback and appContext play no
        // part in it.
        return mcsHLogManager != null && failedTasksMMKV != null && uploadExecutor != null;
    }

    /**
     * 内部方法：检查初始化状态（非同步，避免重复加锁）
     */
    private boolean isInitializedUnsafe() {
        // Called only while this object's monitor is already held, which is why it repeats the
        // check without the synchronized modifier.
        return mcsHLogManager != null && failedTasksMMKV != null && uploadExecutor != null;
    }

    /**
     * 上报 HLog 文件信息
     */
    public void reportHLogFileInfo() {
        // Runs on the caller's thread and does nothing when no callback was supplied at init.
        if (statisticsCallback != null) {
            statisticsCallback.reportHLogFileInfo(getAllLogFileInfo());
        }
    }

    /**
     * 重试所有失败的上传任务
     * 通过防抖机制控制请求频率，避免过于频繁的重试
     */
    public void retryFailedTasksOnWifi() {
        // Returns before the debounce timestamp is touched, so calls made before init do not delay
        // the first real retry.
        if (!isInitialized()) {
            McsLog.warnLogTagged(TAG, "HLogUploadManager not initialized, cannot retry failed tasks");
            return;
        }

        // 防抖机制：在同步块中检查和更新时间戳
        synchronized (this) {
            long now = System.currentTimeMillis();
            // Example: with lastRetryTime at 100000, a call at 110000 is 10000 ms later and is
            // dropped, while a call at 116000 passes and becomes the new timestamp. The timestamp
            // is updated before submission, so even a rejected submission counts as a retry.
            if (now - lastRetryTime < 15000) { // 15秒防抖
                McsLog.debugLogTagged(TAG, "hlog重试请求被防抖过滤");
                return;
            }
            lastRetryTime = now;
        }

        try {
            // Retries run on the single worker thread, so this method returns at once and batches
            // never overlap.
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (McsLog.isLogEnabled()) {
                            McsLog.debugLogTagged(TAG, "Network switched to WiFi, retrying failed HLog upload tasks");
                        }

                        // getFailedTasks builds a new set each time, so removeFailedTask calls
                        // made during the loop do not change the collection being iterated.
                        HashSet<String> tasksCopy = getFailedTasks();
                        if (tasksCopy.isEmpty()) {
                            McsLog.debugLogTagged(TAG, "No failed tasks to retry");
                            return;
                        }

                        McsLog.infoLogTagged(TAG, "Retrying " + tasksCopy.size() + " failed upload tasks on WiFi");
                        for (String taskInfo : tasksCopy) {
                            retryFailedTask(taskInfo);
                        }

                    } catch (Exception e) {
                        McsLog.errorLogTagged(TAG, "Failed to retry failed tasks: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // execute throws once the executor has been shut down, for example by uninit, and that
            // case ends here.
            McsLog.errorLogTagged(TAG, "Failed to submit retry task to executor: " + e.getMessage());
        }
    }

    /**
     * 反初始化上传管理器，释放资源
     */
    public synchronized void uninit() {
        // The executor is shut down but its reference is kept; clearing failedTasksMMKV and
        // mcsHLogManager is what makes isInitialized return false afterwards. Work already queued
        // still runs after shutdown, but it finds failedTasksMMKV null and does nothing with
        // stored tasks.
        McsLog.infoLogTagged(TAG, "Uninitializing HLogUploadManager");
        
        try {
            // 关闭线程池
            if (uploadExecutor != null && !uploadExecutor.isShutdown()) {
                uploadExecutor.shutdown();
                McsLog.debugLogTagged(TAG, "Upload executor shutdown");
            }
            
            // 清理引用
            failedTasksMMKV = null;
            mcsHLogManager = null;
            statisticsCallback = null;
            appContext = null;
            
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Error during uninit: " + e.getMessage());
        }
    }

    /**
     * 获取所有日志文件信息。
     * @return HashMap<String, String> 返回文件名到文件大小的映射
     */
    private HashMap<String, String> getAllLogFileInfo() {
        // Maps each file name to its length in bytes as a decimal string; on any failure the map
        // returned is empty or partly filled.
        HashMap<String, String> fileInfo = new HashMap<>();
        try {
            // 通过实例访问文件信息，确保 McsHLogManager 已初始化
            McsHLogManager instance = McsHLogManager.getInstance();
            // Goes through McsHLogManager.getInstance() rather than the mcsHLogManager field, so
            // this works even if init was never called on this manager.
            if (instance == null || !instance.isInitialized()) {
                McsLog.warnLogTagged(TAG, "HLog未初始化，无法获取文件信息");
                return fileInfo;
            }
            File[] allLogFiles = instance.getAllLogFiles();
            if (allLogFiles != null) {
                for (File logFile : allLogFiles) {
                    // Skips null entries and files that were deleted after listing; a repeated
                    // name keeps the last length put.
                    if (logFile != null && logFile.exists() && logFile.getName() != null) {
                        fileInfo.put(logFile.getName(), logFile.length() + "");
                    }
                }
            }
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "获取日志文件信息失败: " + e.getMessage());
        }
        return fileInfo;
    }

    /**
     * 获取失败的上传任务集合
     * @return 失败任务的集合
     */
    private HashSet<String> getFailedTasks() {
        // Stored format: entries joined by ";", each
        // "taskId:startTime|endTime|reportReason|isWIFIOnly|specificId|expireBy". A null store
        // gives an empty set.
        HashSet<String> tasks = new HashSet<>();
        if (failedTasksMMKV == null) {
            return tasks;
        }
        
        try {
            // The string obtained for key failed_upload_tasks, with "" as the default argument, is
            // split on ";". Empty segments are dropped, and identical entries collapse into one
            // because the result is a set.
            String failedTasksString = failedTasksMMKV.z("failed_upload_tasks", "");
            if (!TextUtils.isEmpty(failedTasksString)) {
                String[] taskArray = failedTasksString.split(";");
                for (String task : taskArray) {
                    if (!TextUtils.isEmpty(task)) {
                        tasks.add(task);
                    }
                }
            }
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Failed to get failed tasks: " + e);
        }
        return tasks;
    }

    /**
     * 移除失败的上传任务
     * @param taskId 任务ID
     */
    private synchronized void removeFailedTask(String taskId) {
        // Holds the same monitor as saveFailedTask and reportUpload, so saves and removals cannot
        // interleave their rewrites of the joined string.
        if (failedTasksMMKV == null) {
            return;
        }
        
        try {
            // This is a read-modify-write of the whole joined string. It runs on the executor
            // thread during retries and on listener threads after uploads, under this object's
            // monitor, which saveFailedTask also holds.
            HashSet<String> failedTasks = getFailedTasks();
            HashSet<String> newTasks = new HashSet<>();
            
            for (String task : failedTasks) {
                // Matches on the id followed by ":", so every entry with exactly that id is
                // removed. Example: id "1000_crash" removes "1000_crash:..." but keeps
                // "1000_crash2:...".
                if (!task.startsWith(taskId + ":")) {
                    newTasks.add(task);
                }
            }
            
            // Rebuilds the list with ";" only between entries; order follows HashSet iteration,
            // not insertion. If nothing is left, "" is written under the key, which getFailedTasks
            // reads back as no tasks.
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String task : newTasks) {
                if (!first) {
                    sb.append(";");
                }
                sb.append(task);
                first = false;
            }
            
            failedTasksMMKV.U("failed_upload_tasks", sb.toString());
            
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Failed to remove failed task: " + e);
        }
    }

    /**
     * 重试失败的上传任务
     * @param taskInfo 任务信息
     */
    private void retryFailedTask(String taskInfo) {
        try {
            if (TextUtils.isEmpty(taskInfo)) {
                McsLog.warnLogTagged(TAG, "Task entry is empty or null");
                return;
            }

            // The limit of 2 splits only at the first colon. This works because the task id is
            // "millis_reason" and the reason is alphanumeric, so the id itself never contains a
            // colon.
            String[] taskEntryParts = taskInfo.split(":", 2);
            if (taskEntryParts.length != 2 || 
                TextUtils.isEmpty(taskEntryParts[0]) || 
                TextUtils.isEmpty(taskEntryParts[1])) {
                McsLog.warnLogTagged(TAG, "Invalid task entry format: " + taskInfo);
                return;
            }

            String taskId = taskEntryParts[0];
            String taskInfoStr = taskEntryParts[1];

            // Example: "1000|4600000|crash|true|42|9000" splits into six parts. A record with an
            // empty last field loses it, since split drops trailing empty strings, and then fails
            // the count check.
            String[] parts = taskInfoStr.split("\\|");
            // 约定格式：startTime|endTime|reportReason|isWIFIOnly|specificId|expireBy
            if (parts.length != 6) {
                McsLog.warnLogTagged(TAG, "Invalid task info format, removing: " + taskInfo);
                // Records with the wrong field count are removed so they are not retried on every
                // WiFi switch; entries rejected by the earlier colon check are only logged and
                // stay in place.
                removeFailedTask(taskId);
                return;
            }

            // A non-numeric field throws NumberFormatException, which the outer catch logs; the
            // entry is then kept.
            long startTime = Long.parseLong(parts[0]);
            long endTime = Long.parseLong(parts[1]);
            String reportReason = parts[2];
            Boolean isWIFIOnly = Boolean.parseBoolean(parts[3]);

            long specificId = Long.parseLong(parts[4]);
            long expireBy = Long.parseLong(parts[5]);

            McsLog.debugLogTagged(TAG, "HLOG Retry failed task: " + taskId
                    + " startTime=" + startTime
                    + " endTime=" + endTime
                    + " reportReason=" + reportReason
                    + " isWIFIOnly=" + isWIFIOnly
                    + " specificId=" + specificId
                    + " expireBy=" + expireBy);

            long now = System.currentTimeMillis();
            // expireBy is compared with wall-clock milliseconds. Example: expireBy 9000 with now
            // 8000 retries, while now 9000 or later removes the entry; an expireBy of 0 always
            // expires.
            if (expireBy > now) {
                // 未过期：按标准流程重试，携带原始ID
                reportUpload(startTime, endTime, reportReason, isWIFIOnly,
                        createRetryTaskListener(taskId, specificId, expireBy, reportReason), specificId);
            } else {
                // 已过期：记录当前状态后移除，并上报失败统计
                McsLog.debugLogTagged(TAG, "HLOG REMOVE FAILED TASK: " + taskId
                        + " startTime=" + startTime
                        + " endTime=" + endTime
                        + " reportReason=" + reportReason
                        + " isWIFIOnly=" + isWIFIOnly
                        + " specificId=" + specificId
                        + " expireBy=" + expireBy);
                // The entry is removed before the "expired" statistic is sent, so the expired task
                // is reported once.
                removeFailedTask(taskId);
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadFailed(reportReason, specificId, "expired");
                }
            }

        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Failed to parse and retry task: " + taskInfo + ", error: " + e);
        }
    }

    /**
     * 创建用于重试流程的上报监听器：
     * - 在成功时移除失败任务、记录成功上传时间并记录成功统计（携带 specificId/expireBy）
     * - 在失败时保持任务以等待下一次触发，并上报失败统计
     */
    private UploadManager.ReportUploaderListener createRetryTaskListener(final String taskId,
                                                                         final long specificId,
                                                                         final long expireBy,
                                                                         final String reportReason) {
        // On failure the entry stays stored and is tried again on later WiFi retries until
        // expireBy has passed.
        return new UploadManager.ReportUploaderListener() {
            @Override
            public void onReporterFailed(String s, UploadManager.ReportBody reportBody) {
                McsLog.warnLogTagged(TAG, "Retry upload task failed: " + taskId + ", error: " + s
                        + " specificId=" + specificId + " expireBy=" + expireBy);
                // 上报失败统计
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadFailed(reportReason, specificId, "wifi_only_check_failed");
                }
            }

            @Override
            public void onReporterSuccess(ResponseWrapper responseWrapper) {
                // 从失败任务中移除
                removeFailedTask(taskId);
                // The success time is recorded so the rate limit in reportUpload applies after a
                // successful retry as well.
                recordSuccessUploadTime();
                McsLog.infoLogTagged(TAG, "Retry upload task success, removed: " + taskId
                        + " specificId=" + specificId + " expireBy=" + expireBy);
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadSuccess(reportReason, specificId);
                }
            }
        };
    }

    /**
     * 上报日志
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param reportReason 上报原因
     * @param isWIFIOnly 是否仅 WiFi
     * @param reportUploaderListener 上传监听器
     * @param specificId 指定请求id
     */
    
    public void reportUpload(long startTime, long endTime, String reportReason, Boolean isWIFIOnly, UploadManager.ReportUploaderListener reportUploaderListener, long specificId) {
        // 写操作需要加锁保护状态读取
        synchronized (this) {
            // The whole body runs under this object's monitor. Every rejection path sends its
            // statistic first and then calls the listener directly with a null ReportBody.
            if (mcsHLogManager == null || !mcsHLogManager.isInitialized()) {
                McsLog.errorLogTagged(TAG, "HLog not initialized, cannot report upload");
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadFailed(reportReason, specificId, "hlog_not_initialized");
                }
                if (reportUploaderListener != null) {
                    reportUploaderListener.onReporterFailed("HLog not initialized", null);
                }
                return;
            }

            // 频控：距离上次成功上传时间太短，则拒绝本次上传请求
            if (!checkUploadRateLimit()) {
                McsLog.warnLogTagged(TAG, "上传频控限制：距离上次成功上传时间太短，拒绝本次上传请求");
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadFailed(reportReason, specificId, "upload_rate_limit");
                }
                if (reportUploaderListener != null) {
                    reportUploaderListener.onReporterFailed("上传频控限制：距离上次成功上传时间太短", null);
                }
                return;
            }

            // 检查 reportReason 是否有效
            if (!validateReportParams(reportReason, specificId, reportUploaderListener)) {
                return;
            }

            try {
                McsLog.debugLogTagged(TAG, "HLog upload " + reportReason + " " + isWIFIOnly);

                // Example: specificId 42 becomes "42"; a specificId of 0 or less falls back to the
                // current time in milliseconds as a string.
                final String publicRequestId = (specificId > 0) ? (specificId + "") : (System.currentTimeMillis() + "");

                mcsHLogManager.reportUpload(startTime, endTime, reportReason, isWIFIOnly, reportUploaderListener, publicRequestId);

            } catch (Exception e) {
                // Only exceptions thrown while starting the upload end here; outcomes delivered
                // later go through the listener.
                McsLog.errorLogTagged(TAG, "Failed to start report upload: " + e);
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadFailed(reportReason, specificId, "other_exception");
                }
                if (reportUploaderListener != null) {
                    reportUploaderListener.onReporterFailed("Upload failed: " + e.getMessage(), null);
                }
            }
        }
    }

    /**
     * 校验上报请求参数是否合法
     *
     * @param reportReason           上报原因
     * @param specificId             请求唯一标识
     * @param reportUploaderListener 上传结果监听
     * @return true 表示参数合法，可以继续执行上传；false 表示参数非法，调用方应直接返回
     */
    private boolean validateReportParams(String reportReason, long specificId,
                                         UploadManager.ReportUploaderListener reportUploaderListener) {
        // 1. reportReason 不能为 null
        if (reportReason == null) {
            // Checked apart from the empty case so the log message tells null and "" apart,
            // although both send report_reason_empty.
            McsLog.errorLogTagged(TAG, "Report reason cannot be null");
            if (statisticsCallback != null) {
                statisticsCallback.reportUploadFailed(reportReason, specificId, "report_reason_empty");
            }
            if (reportUploaderListener != null) {
                reportUploaderListener.onReporterFailed("Report reason cannot be null", null);
            }
            return false;
        }

        // 2. reportReason 不能为空字符串
        if (TextUtils.isEmpty(reportReason)) {
            McsLog.errorLogTagged(TAG, "Report reason cannot be empty");
            if (statisticsCallback != null) {
                statisticsCallback.reportUploadFailed(reportReason, specificId, "report_reason_empty");
            }
            if (reportUploaderListener != null) {
                reportUploaderListener.onReporterFailed("Report reason cannot be empty", null);
            }
            return false;
        }

        // 3. 不允许包含空格或特殊字符，仅允许字母和数字
        if (reportReason.contains(" ") || !reportReason.matches("^[a-zA-Z0-9]+$")) {
            McsLog.errorLogTagged(TAG, "Report reason cannot contain spaces or special characters: " + reportReason);
            if (statisticsCallback != null) {
                statisticsCallback.reportUploadFailed(reportReason, specificId, "report_reason_invalid");
            }
            if (reportUploaderListener != null) {
                reportUploaderListener.onReporterFailed("Invalid report reason format", null);
            }
            return false;
        }

        // 所有校验通过
        return true;
    }

    /**
     * 上报最近1小时的日志
     * @param reportReason 上报原因
     * @param isWIFIOnly 是否仅 WiFi
     * @param reportUploaderListener 上传监听器
     * @param specificId 指定请求id
     */
    public void reportUpload(String reportReason, Boolean isWIFIOnly, UploadManager.ReportUploaderListener reportUploaderListener, long specificId) {
        // Same as the hours overload with a window of one hour.
        reportUpload(1, reportReason, isWIFIOnly, reportUploaderListener, specificId);
    }

    /**
     * 上报日志
     * @param hours 上报时间范围，单位为小时（例如1小时、2小时...）
     * @param reportReason 上报原因
     * @param isWIFIOnly 是否仅 WiFi
     * @param reportUploaderListener 上传监听器
     * @param specificId 指定请求id
     */
    public void reportUpload(int hours, String reportReason, Boolean isWIFIOnly, UploadManager.ReportUploaderListener reportUploaderListener, long specificId) {
        // Unlike the six-argument overload, this one rejects a null listener outright, sending
        // other_exception and not contacting McsHLogManager.
        if (reportUploaderListener == null) {
            if (statisticsCallback != null) {
                statisticsCallback.reportUploadFailed(reportReason, specificId, "other_exception");
            }
            McsLog.debugLogTagged(TAG, "HLog upload listener is null");
            return;
        }

        long current = System.currentTimeMillis();
        // Hours of 0 or less are treated as 1. Example: with hours 3, startTime is now minus
        // 10800000 ms.
        long finalStartTime = current - (hours > 0 ? hours : 1) * 3600000L;
        long finalEndTime = current;
        reportUpload(finalStartTime, finalEndTime, reportReason, isWIFIOnly, reportUploaderListener, specificId);
    }

    /**
     * 上报日志
     * 开始时间和结束时间有效时以其为准，否则以小时数为准；三者均为0时默认上报最近1小时的日志。
     * @param uploadHours 上报时间范围，单位为小时（例如1小时、2小时...）
     * @param startTime 开始时间，单位为毫秒
     * @param endTime 结束时间，单位为毫秒
     * @param reportReason 上报原因
     * @param isWIFIOnly 是否仅 WiFi
     * @param specificId 指定请求id
     * @param expireBy 过期时间（毫秒时间戳）
     */
    public void fetchHLog(int uploadHours, long startTime, long endTime, String reportReason, Boolean isWIFIOnly, long specificId, long expireBy) {
        // A null listener makes createReportUploaderListener fall back to the default listener.
        fetchHLog(uploadHours, startTime, endTime, reportReason, isWIFIOnly, null, specificId, expireBy);
    }

    /**
     * 上报日志
     * 开始时间和结束时间有效时以其为准，否则以小时数为准；三者均为0时默认上报最近1小时的日志。
     * @param uploadHours 上报时间范围，单位为小时（例如1小时、2小时...）
     * @param startTime 开始时间，单位为毫秒
     * @param endTime 结束时间，单位为毫秒
     * @param reportReason 上报原因
     * @param isWIFIOnly 是否仅 WiFi
     * @param reportUploaderListener 上传监听器
     * @param specificId 指定请求id
     * @param expireBy 过期时间（毫秒时间戳）
     */
    public void fetchHLog(int uploadHours, long startTime, long endTime, String reportReason, Boolean isWIFIOnly, UploadManager.ReportUploaderListener reportUploaderListener, long specificId, long expireBy) {
        // An all-zero request is reported as a one-hour fetch command, and its window is built
        // here as the last 3600000 ms.
        if (uploadHours == 0 && startTime == 0 && endTime == 0) {
            if(statisticsCallback != null) {
                statisticsCallback.reportFetchCommand(1, startTime, endTime, reportReason, isWIFIOnly, specificId, expireBy);
            }
            // 如果小时数、开始时间和结束时间都为0，默认上报最近1小时的日志
            long currentTime = System.currentTimeMillis();
            long oneHourAgo = currentTime - 3600 * 1000L;
            reportUpload(oneHourAgo, currentTime,
                    reportReason, isWIFIOnly, createReportUploaderListener(reportUploaderListener, oneHourAgo, currentTime, reportReason, isWIFIOnly, specificId, expireBy), specificId);
        } else {
            if(statisticsCallback != null) {
                statisticsCallback.reportFetchCommand(uploadHours, startTime, endTime, reportReason, isWIFIOnly, specificId, expireBy);
            }
            // 如果开始时间和结束时间有效，以开始时间和结束时间为准
            if (startTime > 0 && endTime > 0 && startTime < endTime) {
                reportUpload(startTime, endTime, reportReason, isWIFIOnly, createReportUploaderListener(reportUploaderListener, startTime, endTime, reportReason, isWIFIOnly, specificId, expireBy), specificId);
            } else if (uploadHours > 0) {
                // 否则以小时数为准
                long currentTime = System.currentTimeMillis();
                // uploadHours is widened to long before multiplying, so large values do not
                // overflow int. This range is only stored in the listener for a possible
                // failed-task record; the hours overload works out its own window from its own
                // clock reading.
                long finalStartTime = currentTime - uploadHours * 3600000L;
                // The wrapped listener is never null, so the null check in the hours overload does
                // not reject this call.
                reportUpload(uploadHours, reportReason, isWIFIOnly, createReportUploaderListener(reportUploaderListener, finalStartTime, currentTime, reportReason, isWIFIOnly, specificId, expireBy), specificId);
            } else {
                // Example: negative hours with no valid range. No upload is started and no
                // listener is called, but the fetch command statistic has already been sent above.
                McsLog.debugLog("HLog fetch command param error");
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadFailed(reportReason, specificId, "upload_command_param_error");
                }
            }
        }
    }

    /**
     * 创建包装的上传监听器，用于统计和扩展功能。
     * 如果外部监听器为 null，则使用默认的监听器实现。
     */
    private UploadManager.ReportUploaderListener createReportUploaderListener(UploadManager.ReportUploaderListener externalListener, long startTime, long endTime, String reportReason, Boolean isWIFIOnly, long specificId, long expireBy) {
        // The default listener keeps the success-time recording and failure saving even when the
        // caller passes no listener.
        if (externalListener == null) {
            // 为 null 时设置一个默认实现，保持内部默认行为
            return createDefaultUploadListener(reportReason, specificId, startTime, endTime, isWIFIOnly, expireBy);
        }

        // 组合实现，既调用外部监听器，也执行内部默认逻辑
        return new UploadManager.ReportUploaderListener() {
            @Override
            public void onReporterSuccess(ResponseWrapper responseWrapper) {
                // The caller's listener runs first on success, then the success time is recorded
                // and the statistic sent; on failure the caller's listener also runs before
                // handleUploadFailure.
                externalListener.onReporterSuccess(responseWrapper);
                McsLog.debugLog("onReporterSuccess");

                recordSuccessUploadTime();
                // 上报成功统计
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadSuccess(reportReason, specificId);
                }
            }

            @Override
            public void onReporterFailed(String s, UploadManager.ReportBody reportBody) {
                McsLog.debugLog("onReporterFailed " + s);
                externalListener.onReporterFailed(s, reportBody);
                // 上报失败统计
                handleUploadFailure(s, reportReason, isWIFIOnly, startTime, endTime, specificId, expireBy);
            }
        };
    }

    /**
     * 创建默认的上传监听器
     */
    private UploadManager.ReportUploaderListener createDefaultUploadListener(String reportReason, long specificId, long startTime, long endTime, Boolean isWIFIOnly, long expireBy) {
        // Same bookkeeping as the wrapped listener, without forwarding to any caller.
        return new UploadManager.ReportUploaderListener() {
            @Override
            public void onReporterSuccess(ResponseWrapper responseWrapper) {
                // 业务上报结果回调处理
                McsLog.debugLog("HLog fetch command success");

                recordSuccessUploadTime();
                // 上报成功统计
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadSuccess(reportReason, specificId);
                }
            }

            @Override
            public void onReporterFailed(String s, UploadManager.ReportBody reportBody) {
                // 业务上报结果回调处理
                McsLog.debugLog("HLog fetch command failed: " + s);
                // 上报失败统计
                handleUploadFailure(s, reportReason, isWIFIOnly, startTime, endTime, specificId, expireBy);
            }
        };
    }

    // ================== 失败任务存储与处理 ==================
    /**
     * 判断是否需要记录失败任务，并在满足条件时保存
     */
    private void handleUploadFailure(String error,
                                     String reportReason,
                                     Boolean isWIFIOnly,
                                     long startTime,
                                     long endTime,
                                     long specificId,
                                     long expireBy) {
        // Only failures whose message contains this text are saved or counted here. Rejections
        // such as upload_rate_limit have already been counted in reportUpload, and their messages
        // do not match, so they are not counted twice.
        if (error != null && error.contains("upload task need wifi connect")) {
            // 仅在请求配置为 WIFI-only 时，才记录失败任务用于后续重试
            if (isWIFIOnly != null && isWIFIOnly && !TextUtils.isEmpty(reportReason) && startTime > 0 && endTime > 0) {
                saveFailedTask(startTime, endTime, reportReason, isWIFIOnly, specificId, expireBy);
                McsLog.infoLogTagged(TAG, "Saved WIFI-only failed task for retry: " + reportReason);
                if (statisticsCallback != null) {
                    statisticsCallback.reportUploadFailed(reportReason, specificId, "wifi_only_check_failed");
                }
            }
        }
    }

    /**
     * 保存失败的上传任务
     */
    private synchronized void saveFailedTask(long startTime, long endTime, String reportReason, 
                               Boolean isWIFIOnly, long specificId, long expireBy) {
        if (failedTasksMMKV == null) {
            McsLog.errorLogTagged(TAG, "Failed tasks MMKV not initialized");
            return;
        }
        
        try {
            // Example id: "1700000000000_crash". Two saves with the same reason in the same
            // millisecond share an id, and removeFailedTask then removes both.
            String taskId = System.currentTimeMillis() + "_" + reportReason;
            // 格式：startTime|endTime|reportReason|isWIFIOnly|specificId|expireBy
            String taskInfo = startTime + "|" + endTime + "|" + reportReason + "|" + isWIFIOnly + "|" + specificId + "|" + expireBy;
            
            HashSet<String> failedTasks = getFailedTasks();
            // Because the list is a set, adding an entry identical to a stored one leaves the list
            // unchanged.
            failedTasks.add(taskId + ":" + taskInfo);
            
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String task : failedTasks) {
                if (!first) {
                    sb.append(";");
                }
                sb.append(task);
                first = false;
            }
            
            failedTasksMMKV.U("failed_upload_tasks", sb.toString());
            McsLog.infoLogTagged(TAG, "Saved failed upload task: " + taskId
                    + " specificId=" + specificId + " expireBy=" + expireBy);
            
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "Failed to save failed task: " + e);
        }
    }

    // ================== 上传频控（成功记录） ==================
    /**
     * 频控限制：上次上报成功后需间隔1小时（日志开启时为100秒）方可执行下次上传
     */
    private boolean checkUploadRateLimit() {
        // 检查MMKV是否已初始化
        if (failedTasksMMKV == null) {
            McsLog.warnLogTagged(TAG, "MMKV未初始化，跳过频控检查");
            return true; // 如果MMKV未初始化，允许上传
        }

        try {
            // A lastSuccessTime of 0 is treated as "no success recorded yet" and always allows the
            // upload.
            long lastSuccessTime = failedTasksMMKV.v("last_upload_success_time", 0L);
            long now = System.currentTimeMillis();
            long timeDiff = now - lastSuccessTime;
            long oneHour = 60 * 60 * 1000L;
            // The window is 100 seconds when logging is enabled and one hour otherwise. Example
            // with logging on: last success at 1000000 and now at 1050000 gives a gap of 50000 ms,
            // so the upload is blocked and the log says 50 seconds remain.
            boolean canUpload = (lastSuccessTime == 0L) || timeDiff >= (McsLog.isLogEnabled() ? 100 * 1000L : oneHour);
            
            if (!canUpload) {
                McsLog.infoLogTagged(TAG, "上传频控限制生效，还需等待 " + ((McsLog.isLogEnabled() ? 100 * 1000L : oneHour) - timeDiff) / 1000 + " 秒");
            }
            return canUpload;
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "频控检查异常: " + e.getMessage());
            // Errors during the check let the upload go ahead rather than block it.
            return true; // 异常情况下允许上传
        }
    }

    private void recordSuccessUploadTime() {
        // 检查MMKV是否已初始化
        if (failedTasksMMKV == null) {
            McsLog.warnLogTagged(TAG, "MMKV未初始化，无法记录成功上传时间");
            return;
        }

        try {
            long now = System.currentTimeMillis();
            // This key is the one checkUploadRateLimit consults, so a success recorded here starts
            // the next rate-limit window.
            failedTasksMMKV.Q("last_upload_success_time", now);
            McsLog.debugLogTagged(TAG, "已记录成功上传时间: " + now);
        } catch (Exception e) {
            McsLog.errorLogTagged(TAG, "记录成功上传时间异常: " + e.getMessage());
        }
    }

}
