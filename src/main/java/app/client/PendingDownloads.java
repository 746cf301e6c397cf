/*
 * Holds a map of download tasks keyed by string, with no behavior.
 */
package app.client;

import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;

import java.util.Map;

public class PendingDownloads {
    public Map<String, DownloadLiquidTask> downloadTasks;
}
