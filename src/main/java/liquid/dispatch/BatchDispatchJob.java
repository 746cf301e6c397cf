/*
 * Wraps a batch of task models and a failure callback as a job. Its run hands both to the
 * LiquidTaskManager singleton's dispatchBatch, which ignores a null or empty batch.
 */
package liquid.dispatch;

import app.dispatch.BatchFailureCallback;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

import java.util.List;

/**
 * 批量调度任务
 */
public class BatchDispatchJob implements LiquidJob {
    public static final String TAG = "m";
    public List<LiquidTaskInfoModel> taskModels;
    public BatchFailureCallback callback;

    public BatchDispatchJob(List<LiquidTaskInfoModel> models, BatchFailureCallback cb) {
        this.taskModels = models;
        this.callback = cb;
    }

    @Override
    public void run() {
        LiquidTaskManager.getInstance().dispatchBatch(taskModels, callback);
    }
}
