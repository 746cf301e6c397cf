/*
 * Reports HLog fetch, file, init and upload events by building a string map for each call and
 * passing it to OplusStatistics.track under id "10001", with an event name per method. Every event
 * map gets local_time, the current epoch milliseconds. The constructor keeps the application
 * context when it can get one and falls back to the given context. If the constructor receives
 * null, every report method logs an error and returns without tracking.
 */
package com.heytap.mcs.biz.statistics.util;

import android.content.Context;

import com.heytap.mcs.biz.statistics.OplusStatistics;
import com.heytap.mcs.hlog.HLogStatisticsCallback;
import com.heytap.mcs.utils.ListJsonUtils;

import app.log.McsLog;

import java.util.HashMap;

import app.notification.StringLogHelper;

/**
 * HLog统计回调实现类
 * 负责收集和上报HLog相关的统计事件
 */
public class HLogStatisticsCallbackImpl implements HLogStatisticsCallback {

    private static final String TAG = "HLogStatisticsCallbackImpl";
    /**
     * Null only when the constructor received null. Every report method checks it first.
     */
    private final Context mContext;

    public HLogStatisticsCallbackImpl(Context context) {
        // context不为null时优先使用ApplicationContext
        if (context == null) {
            McsLog.errorLogTagged(TAG, "context null");
            mContext = null;
        } else {
            Context appContext = null;
            try {
                // The catch and the null check below cover both a thrown exception and a null
                // result, and either leads to the fallback.
                appContext = context.getApplicationContext();
            } catch (Exception e) {
                McsLog.errorLogTagged(TAG, "获取ApplicationContext时发生异常: " + e.getMessage());
            }

            if (appContext != null) {
                mContext = appContext;
            } else {
                // 如果无法获取ApplicationContext，使用原始context
                McsLog.errorLogTagged(TAG, "获取ApplicationContext失败，使用原始context");
                mContext = context;
            }
        }
        // This is logged even when the context was null.
        McsLog.debugLogTagged(TAG, "HLogStatisticsCallbackImpl init completed");
    }

    @Override
    public void reportFetchCommand(int hours, long startTime, long endTime, String reportReason,
                                   Boolean isWifiOnly, long specificId, long expireBy) {
        if (mContext == null) {
            McsLog.errorLogTagged(TAG, "mContext为null，无法上报获取命令事件");
            return;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugLogTagged(TAG, "reportFetchCommand: hours: " + hours + ", startTime: " + startTime + ", endTime: " + endTime +
                    ", reportReason: " + reportReason + ", isWIFIOnly: " + isWifiOnly + ", specificId: " + specificId + ", expireBy: " + expireBy);
        }
        
        HashMap<String, String> map = new HashMap<>();
        // A null reportReason is stored as a null map value, which HashMap allows.
        map.put("report_reason", reportReason);
        // String.valueOf on a null Boolean gives the text "null", so the key is always present.
        map.put("is_wifi_only", String.valueOf(isWifiOnly));
        map.put("specific_id", String.valueOf(specificId));
        map.put("expire_by", String.valueOf(expireBy));
        map.put("local_time", String.valueOf(System.currentTimeMillis()));
        OplusStatistics.track(mContext, "10001", "hlog_fetch_command_received", map);
    }

    @Override
    public void reportHLogFileInfo(HashMap<String, String> map) {
        if (mContext == null) {
            McsLog.errorLogTagged(TAG, "mContext为null，无法上报日志文件信息事件");
            return;
        }
        
        McsLog.debugLogTagged(TAG, "reportHLogFileInfo: " + map);
        
        HashMap<String, String> newMap = new HashMap<>();
        // The caller's whole map is turned into one JSON string, so the event carries just two
        // keys: hlog_file_info and local_time.
        newMap.put("hlog_file_info", ListJsonUtils.toJsonString(map));
        newMap.put("local_time", String.valueOf(System.currentTimeMillis()));
        OplusStatistics.track(mContext, "10001", "hlog_file_info", newMap);
    }

    @Override
    public void reportInitFailed(String reason) {
        if (mContext == null) {
            McsLog.errorLogTagged(TAG, "mContext为null，无法上报初始化失败事件");
            return;
        }

        if (McsLog.isLogEnabled()) {
            StringLogHelper.logConcatenated("reportInitFailed: ", reason, TAG);
        }

        HashMap<String, String> map = new HashMap<>();
        // A null reason is still tracked, as a null map value.
        map.put("hlog_initialization_failed_reason", reason);
        map.put("local_time", String.valueOf(System.currentTimeMillis()));

        OplusStatistics.track(mContext, "10001", "hlog_initialization_failed",  map);
    }

    @Override
    public void reportUploadFailed(String reportReason, long specificId, String failedReason) {
        if (mContext == null) {
            McsLog.errorLogTagged(TAG, "mContext为null，无法上报上传失败事件");
            return;
        }
        // specificId is not logged here but is included in the tracked map.
        McsLog.debugLogTagged(TAG, "reportUploadFailed: " + reportReason + ", failedReason: " + failedReason);

        HashMap<String, String> map = new HashMap<>();
        map.put("report_reason", reportReason);
        map.put("specific_id", String.valueOf(specificId));
        map.put("failed_reason", failedReason);
        map.put("local_time", String.valueOf(System.currentTimeMillis()));
        OplusStatistics.track(mContext, "10001", "hlog_report_upload_failed", map);
    }

    @Override
    public void reportUploadSuccess(String reportReason, long specificId) {
        if (mContext == null) {
            McsLog.errorLogTagged(TAG, "mContext为null，无法上报上传成功事件");
            return;
        }

        McsLog.debugLogTagged(TAG, "reportUploadSuccess: " + reportReason + ", specificId: " + specificId);

        HashMap<String, String> map = new HashMap<>();
        map.put("report_reason", reportReason);
        map.put("specific_id", String.valueOf(specificId));
        map.put("local_time", String.valueOf(System.currentTimeMillis()));

        OplusStatistics.track(mContext, "10001", "hlog_report_upload_success", map);
    }

}
