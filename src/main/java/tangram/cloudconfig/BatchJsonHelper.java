package tangram.cloudconfig;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.heytap.onepush.config.CloudConfigUpdateService;

import app.log3.Logger2;

/**
 * Keeps the config update scheduled: CloudConfigUpdateService runs every INTERVAL_MS while a network
 * is up, and asks both config products for their updates.
 */
public final class BatchJsonHelper {
    public static final String TAG = "CloudConfigManager";
    public static final int JOB_ID = 20231;

    /**
     * No setting names the update period: once a day, as the channel check's default.
     */
    public static final long INTERVAL_MS = 86400000L;

    /**
     * A job already pending is kept unless replace is set.
     */
    public static void process(Context context, boolean replace) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null || (!replace && scheduler.getPendingJob(JOB_ID) != null)) {
            return;
        }
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, CloudConfigUpdateService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(INTERVAL_MS)
                .build());
        Logger2.debugWithTag(TAG, "Config update scheduled every " + INTERVAL_MS + " ms");
    }
}
