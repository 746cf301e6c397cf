/*
 * Runs a scheduled job that refreshes cloud configuration on a background pool. onStartJob returns
 * true so the job stays open, and runCloudConfigUpdate closes it after the refresh call returns.
 */
package com.heytap.onepush.config;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.heytap.onepush.connect.tools.ThreadPools;

import app.log3.Logger2;

import tangram.cloudconfig.CloudConfigUpdater;

/**
 * 云控配置更新JobService.
 */
public class CloudConfigUpdateService extends JobService {
    public static final String TAG = "CloudConfigManager";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.debugWithTag(TAG, "CloudConfigUpdateService.onStartJob, jobId: " + params.getJobId());
        ThreadPools.executeDefault(() -> runCloudConfigUpdate(params));
        return true; // 正在处理中
    }

    public final void runCloudConfigUpdate(JobParameters params) {
        CloudConfigUpdater.refreshCloudConfig();
        // This must follow the refresh, because the system treats the job as running until
        // jobFinished is called; passing false requests no retry.
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger2.debugWithTag(TAG, "CloudConfigUpdateService.onStopJob, jobId: " + params.getJobId());
        return false; // 不需要重新调度
    }
}
