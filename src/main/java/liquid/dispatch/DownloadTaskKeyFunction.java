/*
 * Function that reduces a download task to its trace id, so such tasks can be keyed or compared by
 * trace id.
 */
package liquid.dispatch;

import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;

import java.util.function.Function;

public final class DownloadTaskKeyFunction implements Function<DownloadLiquidTask, String> {
    public DownloadTaskKeyFunction() {
    }

    @Override
    public final String apply(DownloadLiquidTask task) {
        return task.getTraceId();
    }

    public DownloadTaskKeyFunction(int unused) {
    }
}
