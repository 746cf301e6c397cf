/*
 * Job that first removes finished tasks from the manager's cache and then clears expired trace ids
 * from the trace id store.
 */
package liquid.dispatch;

import com.heytap.mcs.liquid.config.LiquidTraceIdStore;

public class ClearTasksJob implements LiquidJob {
    public ClearTasksJob() {
    }

    @Override
    public void run() {
        LiquidTaskManager.getInstance().clearAll();
        LiquidTraceIdStore.TraceIdStoreHolder.instance.clearExpiredTraceIds();
    }

    public ClearTasksJob(int unused) {
    }
}
