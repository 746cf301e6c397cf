package tangram.cloudconfig;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.heytap.onepush.config.ChannelConfigService;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.push.channel.ChannelChecker;

/**
 * Keeps the channel check scheduled: ChannelConfigService runs every ChannelChecker.getMinCheckInterval()
 * while a network is up, and asks the server which channel, TaldaLor's or the push channel, the device
 * uses.
 */
public final class ChannelNotifier {
    public static final String TAG = "ChannelConfig";
    public static final int JOB_ID = 20230;

    /**
     * A job already pending is kept unless replace is set, as it is when the server gives a new interval.
     */
    public static void notifyChannel(Context context, boolean replace) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null || (!replace && scheduler.getPendingJob(JOB_ID) != null)) {
            return;
        }
        long interval = ChannelChecker.getMinCheckInterval();
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, ChannelConfigService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(interval)
                .build());
        Logger2.debugWithTag(TAG, "Channel check scheduled every " + interval + " ms");
    }

    public static void refreshChannels() {
        ChannelChecker.checkChannelIfNeeded(AppContextHolder.getContext(), "job");
    }
}
