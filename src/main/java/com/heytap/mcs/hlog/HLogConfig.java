/*
 * Holds constants for the log subsystem: console and file levels, byte sizes, intervals in
 * milliseconds, storage keys and tags. The private constructor stops the class from being
 * instantiated.
 */
package com.heytap.mcs.hlog;

public final class HLogConfig {
    /**
     * Only Log.ERROR and higher priorities pass this console level.
     */
    public static final int CONSOLE_LOG_LEVEL = android.util.Log.ERROR;
    public static final int FILE_LOG_LEVEL = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day; the L suffix keeps the product a
     * long.
     */
    public static final long DEFAULT_EXPIRE_TIME = 24 * 60 * 60 * 1000L;
    /** 失败任务持久化键 */
    public static final String KEY_FAILED_TASKS = "failed_upload_tasks";
    /** 上次上传成功时间键 */
    public static final String KEY_LAST_UPLOAD_SUCCESS_TIME = "last_upload_success_time";
    /**
     * Same value as the private MCS_TAG in InnerLog.
     */
    public static final String MCS_TAG = "mcs--";
    /** 日志文件过期天数 */
    public static final int FILE_EXPIRE_DAYS = 7;
    /** 本地日志输出缓冲 buffer 大小 */
    public static final int FIRST_CACHE_SIZE = 50000;
    /** 单个日志文件大小 8M */
    public static final long ONE_LOGS_FILE_SIZE = 8 * 1024 * 1024L;
    /** 所有日志文件大小 1680M */
    public static final long ALL_LOGS_FILE_SIZE = 1680 * 1024 * 1024L;
    /** 最小sdcard空间 100M */
    public static final long MINIMAL_SD_CARD_SPACE = 100 * 1024 * 1024L;
    /** mmkv存储ID */
    public static final String MMKV_ID = "hlog_failed_tasks";
    /** MDP平台用于区分不同共享日志 */
    public static final String MDP_NAME = "YOUR_MDP_NAME";
    /** MDP平台秘钥 */
    public static final String MDP_SECRET = "YOUR_MDP_SECRET";

    /** 限流间隔（一小时） */
    public static final long UPLOAD_RATE_LIMIT_INTERVAL = 60 * 60 * 1000L;

    /** 调试模式限流间隔（100秒） */
    public static final long UPLOAD_RATE_LIMIT_INTERVAL_DEBUG = 100 * 1000L;

    /** 重试防抖间隔（15秒） */
    public static final long RETRY_DEBOUNCE_INTERVAL = 15 * 1000L;

    public static final String BUSINESS = "mcs";

    /**
     * Same value as InnerLog's private TAG.
     */
    public static final String TAG = "InnerLog";

    private HLogConfig() {
    }
}
