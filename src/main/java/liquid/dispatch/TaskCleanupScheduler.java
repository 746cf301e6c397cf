/*
 * Singleton that posts two prepared jobs to the TaskExecutors dispatcher and runs a background
 * sweep of task histories kept in the cache2.TaskCache holder. The sweep runs through
 * ThreadUtils.executeFixed and parses each stored JSON entry. It removes entries whose creation
 * time is older than the app's maximum display time, which is never taken as less than 21600
 * seconds.
 */
package liquid.dispatch;

import android.text.TextUtils;

import com.heytap.mcs.liquid.config.LiquidAppInfo;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.utils.ThreadUtils;

import java.util.Iterator;
import java.util.List;

import push.task2.PushRunnable;

public class TaskCleanupScheduler {
    public static final String TAG = "q";
    public final ClearTasksJob clearTasksJob = new ClearTasksJob(0);
    public final StartTasksJob startTasksJob = new StartTasksJob(0);
    /**
     * With the initial -1, the interval check sees an elapsed time of the current epoch time plus
     * one, far beyond the interval, so the sweep proceeds.
     */
    public volatile long lastCleanupTime;
    /**
     * 28,800,000 ms is eight hours.
     */
    public static final int CLEANUP_INTERVAL_MS = 28800000;

    public static class Holder {
        public static TaskCleanupScheduler INSTANCE = new TaskCleanupScheduler();
    }

    public TaskCleanupScheduler() {
        lastCleanupTime = -1L;
    }

    public static TaskCleanupScheduler getInstance() {
        return Holder.INSTANCE;
    }

    public void cleanupExpiredTasks() {
        ThreadUtils.executeFixed(new PushRunnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - getLastCleanup(TaskCleanupScheduler.this) > CLEANUP_INTERVAL_MS) {
                    final List<String> allValues = cache2.TaskCache.Holder.INSTANCE.getAllValues();
                    if (allValues != null && !allValues.isEmpty()) {
                        Iterator<String> iterator = allValues.iterator();

                        // The inner loop skips empty entries, and the sweep ends when the iterator
                        // is exhausted.
                        while (true) {
                            String jsonStr;
                            do {
                                if (!iterator.hasNext()) {
                                    return;
                                }
                                jsonStr = iterator.next();
                            } while (TextUtils.isEmpty(jsonStr));
                            final LiquidTaskInfoModel tmpObj = LiquidTaskInfoModel.fromJson(jsonStr);
                            // Entries that do not parse to a model stay in the store.
                            if (tmpObj != null) {
                                final LiquidAppInfo appInfo = LiquidCloudConfigManager.ManagerHolder.instance.getCachedAppInfo(tmpObj.getPackageName());

                                // maxDisplay is in seconds and is raised to at least 21600.
                                // Example: an app value of 3600 becomes 21600, so a history is
                                // removed once it is over 21,600,000 ms (six hours) old, while
                                // 43200 allows twelve hours.
                                int maxDisplay = 21600;
                                if (appInfo != null) {
                                    maxDisplay = appInfo.getMaxDisplay();
                                }
                                if (maxDisplay < 21600) {
                                    maxDisplay = 21600;
                                }
                                if (System.currentTimeMillis() - tmpObj.getTaskCreateTime() > (maxDisplay * 1000)) {
                                    // Removes by task name, the same key shouldRejectBatchRequest
                                    // reads histories under.
                                    cache2.TaskCache.Holder.INSTANCE.remove(tmpObj.getLiquidTaskName());
                                }
                            }
                        }

                    } else {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Posts the single clearTasksJob created with this scheduler, and postStartTasks does the same
     * with startTasksJob.
     */
    public void postClearTasks() {
        TaskExecutors.getInstance().postDispatch(clearTasksJob);
    }

    public void postStartTasks() {
        TaskExecutors.getInstance().postDispatch(startTasksJob);
    }

    public static long getLastCleanup(TaskCleanupScheduler scheduler) {
        return scheduler.lastCleanupTime;
    }
}
