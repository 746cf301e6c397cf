/*
 * Picks the reorder task by batch count: 1 gives ActionOneReorderTask and 2 gives
 * ActionTwoReorderTask. Any other count throws when logging is enabled, and otherwise falls back
 * to ActionTwoReorderTask.
 */
package reorder;

import app.log.McsLog;

import upload.batch.UploadBatch;
import upload.batch.UploadScheduler;

public class ReorderTaskFactory {
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;

    public static UploadScheduler create(UploadBatch batch) {
        int code = batch.getCount();
        switch (code) {
            case ACTION_ONE:
                return new ActionOneReorderTask();
            case ACTION_TWO:
                return new ActionTwoReorderTask();
            default:
                if (McsLog.isLogEnabled()) {
                    throw new IllegalArgumentException("unknown action");
                }
                return new ActionTwoReorderTask();
        }
    }
}
