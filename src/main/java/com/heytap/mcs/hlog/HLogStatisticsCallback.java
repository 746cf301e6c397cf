package com.heytap.mcs.hlog;

import java.util.HashMap;

/**
 * HLog统计回调接口
 * 定义HLog相关的埋点统计方法
 */
public interface HLogStatisticsCallback {
    
    /**
     * 上报HLog文件信息
     * 事件名称：hlog_file_info
     * 
     * @param hlogFileInfo HLog文件详细信息映射
     */
    void reportHLogFileInfo(HashMap<String, String> hlogFileInfo);
    
    /**
     * 上报收到拉取HLog命令
     * 事件名称：hlog_fetch_command_received
     *
     * @param hours 拉取hours参数
     * @param startTime 拉取start_time参数
     * @param endTime  拉取end_time参数
     * @param reportReason 上报原因
     * @param isWiFiOnly 是否仅WiFi上传
     * @param expiredBy 过期时间
     * @param localTime 本地时间戳
     */
    void reportFetchCommand(int hours, long startTime, long endTime,
                          String reportReason, Boolean isWiFiOnly, long expiredBy, long localTime);
    
    /**
     * 上报结果 - 上传成功
     * 事件名称：hlog_report_upload_success
     *
     * @param specificId 任务ID
     * @param localTime 本地时间戳
     */
    void reportUploadSuccess(String specificId, long localTime);
    
    /**
     * 上报结果 - 上传失败
     * 事件名称：hlog_report_upload_failed
     * 
     * @param failedType 失败类型
     */
    void reportUploadFailed(String specificId, long localTime, String failedType);
    
    /**
     * 上报HLog初始化失败原因
     * 事件名称：hlog_initialization_failed
     * 
     * @param failedReason HLog初始化失败原因 (使用 HLogInitFailedType 中的常量)
     */
    void reportInitFailed(String failedReason);
}
