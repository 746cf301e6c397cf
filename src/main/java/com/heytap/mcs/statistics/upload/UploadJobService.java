/*
 * Schedules itself through JobScheduler with a task type and a debug flag stored in the job
 * extras. When the job runs, it dispatches on that task type. It can toggle debug logging, switch
 * the upload-service flag on UploadThread, ask UploadManager to upload all records, or stop the
 * service. Each onStartJob does its work inline and reports the job as finished at once.
 */
package com.heytap.mcs.statistics.upload;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.heytap.mcs.statistics.upload.thread.UploadThread;
import com.heytap.mcs.log.Logger;

public class UploadJobService extends JobService {
    public static final String IS_DEBUG = "isDebug";
    private static final String TAG = "UploadJobService";
    public static final String TASK_TYPE = "taskType";
    public static final String TASK_TYPE_DEBUG = "taskTypeDebug";
    public static final String TASK_TYPE_KILL = "taskTypeKill";
    public static final String TASK_TYPE_RECORD = "taskTypeRecord";
    public static final String TASK_TYPE_UPLOAD = "taskTypeUpload";
    public static final String TASK_TYPE_UPLOAD_NOW = "taskTypeUploadNow";

    public static void startJob(Context context, String taskType) {
        startJob(context, taskType, false);
    }

    public static void startJob(Context context, String taskType, boolean isDebug) {
        Logger.log(TAG, "startJob, taskType=" + taskType + ", isDebug=" + isDebug);
        // Every job uses id 10, so scheduling again replaces any pending job with that id instead
        // of queueing a second one.
        int taskId = 10;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        JobInfo.Builder builder = new JobInfo.Builder(taskId, new ComponentName(context.getPackageName(), UploadJobService.class.getName()));
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(TASK_TYPE, taskType);
        // The flag is stored as 1 or 0 and read back with getInt in the debug branch of
        // onStartJob.
        bundle.putInt(IS_DEBUG, isDebug ? 1 : 0);
        builder.setExtras(bundle);
        // 1 is JobInfo.NETWORK_TYPE_ANY, so the job waits for any network connection.
        builder.setRequiredNetworkType(1);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        } else {
            Logger.e(TAG, "JOB_SCHEDULER_SERVICE is null");
        }
    }

    public boolean onStartJob(JobParameters jobParameters) {
        Logger.log("MCS-statistics", TAG + "--onStartJob--jobParameters:" + jobParameters);
        PersistableBundle extras = jobParameters.getExtras();
        String str = jobParameters.getExtras().getString(TASK_TYPE);
        if (str != null) {
            if (TASK_TYPE_DEBUG.equals(str)) {
                Logger.setDebug(extras.getInt(IS_DEBUG) == 1);
            } else if (TASK_TYPE_UPLOAD.equals(str)) {
                // Unlike the upload-now type, this marks UploadThread as running under the upload
                // service before uploading.
                UploadThread.setIsUploadService(true);
                UploadManager.uploadAllRecordNow(getApplicationContext());
            } else if (TASK_TYPE_UPLOAD_NOW.equals(str)) {
                UploadManager.uploadAllRecordNow(getApplicationContext());
            } else if (TASK_TYPE_RECORD.equals(str)) {
                UploadThread.setIsUploadService(false);
            } else if (TASK_TYPE_KILL.equals(str)) {
                stopSelf();
            }
        }
        // Returning false tells the system the job's work is already done, so no jobFinished call
        // follows.
        return false;
    }

    public boolean onStopJob(JobParameters jobParameters) {
        Logger.log("MCS-statistics", TAG + "--onStopJob--jobParameters:" + jobParameters);
        return false;
    }
}
