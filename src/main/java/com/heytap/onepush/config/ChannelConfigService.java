/*
 * Runs a scheduled job that refreshes channel configuration on a background pool. onStartJob hands
 * the work off and reports it as still running, and the worker closes the job itself once the
 * refresh call returns.
 */
package com.heytap.onepush.config;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.heytap.onepush.connect.tools.ThreadPools;

import app.log3.Logger2;

import tangram.cloudconfig.ChannelNotifier;

public class ChannelConfigService extends JobService {
    public static final String TAG = "ChannelConfig";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger2.debugWithTag(TAG, "ChannelConfigService.onStartJob, jobId: " + params.getJobId());
        ThreadPools.executeDefault(() -> runChannelConfigJob(params));
        return true; // 正在处理中
    }

    public final void runChannelConfigJob(JobParameters params) {
        ChannelNotifier.refreshChannels();
        // This call is needed because onStartJob returned true: the system counts the job as
        // running until it is made, and false asks for no reschedule.
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger2.debugWithTag(TAG, "ChannelConfigService.onStopJob, jobId: " + params.getJobId());
        return false; // 不需要重新调度
    }
}
