package tracking;

import com.heytap.mcs.liquid.appmonitor.LiquidClickRecord;
import com.heytap.mcs.liquid.appmonitor.LiquidLaunchAppMonitorManager;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;

import java.util.Map;

import app.liquid.task.LiquidTask;
import liquid.statistic.LiquidStatisticUtil;

/**
 * Hands a card click that opened an app to the launch monitor, which reports the launch when the
 * app comes to the front in time.
 */
public final class ActionTracker {

    public static void track(LiquidTask task, Map<String, DownloadLiquidTask> downloadTasks, String launchPackageName) {
        Map<String, String> params = LiquidStatisticUtil.buildLaunchParams(task, downloadTasks, launchPackageName);
        LiquidClickRecord record = new LiquidClickRecord(task.getServiceId(), task.getTraceId(), launchPackageName,
                System.currentTimeMillis(), params);
        LiquidLaunchAppMonitorManager.setLiquidClickRecord(1, record);
    }
}
