/*
 * Collects the event names and parameter key strings used when reporting statistics about the log
 * subsystem. The keys are grouped into nested annotation types, whose String members are
 * implicitly public static final constants. Some values repeat across groups, such as
 * "local_time", "report_reason" and "specific_id", so each group can be used on its own. The
 * file-info event name and the file-info key are the same string.
 */
package com.heytap.mcs.hlog;

/**
 * HLog相关事件常量定义
 * 用于统一管理HLog埋点事件的事件名称和参数key
 */
public class HLogEventConstants {
    
    // ==================== 事件名称定义 ====================
    
    /**
     * 主动上报：HLog文件信息事件名称
     */
    public static final String EVENT_HLOG_REPORT_FILE_INFO = "hlog_file_info";
    
    /**
     * 收到拉取HLog日志命令事件名称
     */
    public static final String EVENT_HLOG_FETCH_COMMAND_RECEIVED = "hlog_fetch_command_received";
    
    /**
     * 上报结果 - 上传成功
     */
    public static final String EVENT_HLOG_REPORT_UPLOAD_SUCCESS = "hlog_report_upload_success";

    /**
     * 上报结果 - 上传失败
     */
    public static final String EVENT_HLOG_REPORT_UPLOAD_FAILED = "hlog_report_upload_failed";

    /**
     * HLog初始化失败事件
     */
    public static final String EVENT_HLOG_INITIALIZATION_FAILED = "hlog_initialization_failed";
    
    // ==================== 参数key定义 ====================
    
    /**
     * 通用参数 - 本地时间戳
     */
    public static final String KEY_LOCAL_TIME = "local_time";
    
    /**
     * HLog文件信息 - 详细信息
     */
    public static final String KEY_HLOG_FILE_INFO = "hlog_file_info";
    
    /**
     * HLog初始化失败的原因
     */
    public static final String HLOG_INITIALIZATION_FAILED_REASON = "hlog_initialization_failed_reason";

    /**
     * 拉取HLog命令 - 拉取参数key定义
     */
    public @interface HLogFetchCommandKeys {
        /**
         * Fetch-command keys: these cover the parameters of
         * HLogStatisticsCallback.reportFetchCommand, plus specific_id.
         */
        String HOUR = "hours";
        String START_TIME = "start_time";
        String END_TIME = "end_time";
        String REPORT_REASON = "report_reason";
        /**
         * The WiFi-only flag travels as a Boolean in the callback and in InnerLog.fetchHLog.
         */
        String IS_WIFI_ONLY = "is_wifi_only";
        /**
         * The key is "expire_by", while the matching callback and fetchHLog parameter is named
         * expiredBy.
         */
        String EXPIRE_BY = "expire_by";
        /**
         * Identifies one fetch task. InnerLog.fetchHLog takes it as a long, while the upload
         * callbacks take it as a String.
         */
        String SPECIFIC_ID = "specific_id";
        String LOCAL_TIME = "local_time";
    }
    
    /**
     * 上报失败原因常量定义
     */
    public @interface HLogReportUploadFailedType {
        /** Hlog未初始化 */
        String HLOG_NOT_INITIALIZED = "hlog_not_initialized";
        /** 上传命令参数错误 */
        String UPLOAD_COMMAND_PARAM_ERROR = "upload_command_param_error";
        /** 指令过期 */
        String EXPIRED = "expired";
        /** 限流 */
        String UPLOAD_RATE_LIMIT = "upload_rate_limit";
        /** 非wifi环境上传 */
        String WIFI_ONLY_CHECK_FAILED = "wifi_only_check_failed";
        /** 上报原因为空 */
        String REPORT_REASON_EMPTY = "report_reason_empty";
        /** 上报原因非法 */
        String REPORT_REASON_INVALID = "report_reason_invalid";
        /** 其他异常 */
        String OTHER_EXCEPTION = "other_exception";
    }
    
    /**
     * HLog初始化失败原因类型定义
     */
    public @interface HLogInitFailedType {
        /** 已初始化 */
        String ALREADY_INITIALIZED = "already_initialized";
        /** 未启用 */
        String NOT_ENABLED = "not_enabled";
        /** Context为空 */
        String CONTEXT_IS_NULL = "context_is_null";
        /** DUID不存在 */
        String DUID_NOT_EXISTS = "duid_not_exists";
        /** SDCard剩余空间不足 */
        String SDCARD_FREE_SPACE_NOT_ENOUGH = "sd_card_free_space_not_enough";
        /** 所有日志文件总大小不足 */
        String TOTAL_LOG_FILES_SIZE_NOT_ENOUGH = "total_log_files_size_not_enough";
        /** 其他异常 */
        String OTHER_EXCEPTION = "other_exception";
    }
    
    /**
     * 上报结果 - 上传失败参数key
     */
    public @interface HLogReportUploadFailedKeys {
        /**
         * Upload-failure keys: these are the success keys plus failed_reason.
         */
        String REPORT_REASON = "report_reason";
        /**
         * The callback's reportUploadFailed names this value failedType.
         */
        String FAILED_REASON = "failed_reason";
        String SPECIFIC_ID = "specific_id";
        String LOCAL_TIME = "local_time";
    }

    /**
     * 上报结果 - 上传成功参数key
     */
    public @interface HLogReportUploadSuccessKeys {
        /**
         * Upload-success keys: the same three strings as the matching members of the failure keys.
         */
        String REPORT_REASON = "report_reason";
        String SPECIFIC_ID = "specific_id";
        String LOCAL_TIME = "local_time";
    }
}
