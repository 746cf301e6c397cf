/*
 * Wraps LiquidTaskVerifier: each method forwards to one verifier check or report, except
 * reportTaskStatus, which adds its own gate. TaskDispatcher.handleTaskType calls reportTaskStatus
 * before creating each new task.
 */
package liquid.dispatch;

import android.content.Context;

import app.liquid.task.LiquidTask;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

import java.util.List;
import java.util.Map;

public class TaskHelper {

    /**
     * Built per TaskHelper; handleTaskType makes a new helper, and so a new verifier, on every
     * call.
     */
    public final LiquidTaskVerifier delegate;

    public TaskHelper(Context context) {
        delegate = new LiquidTaskVerifier(context);
    }

    public void updateTask(LiquidTaskInfoModel model, LiquidTask task, LiquidTask.TaskListener listener, boolean hasGravity) {
        delegate.checkLantaToStatus(model, task, listener, hasGravity);
    }

    public void dispatchMap(String packageName, Map<String, List<LiquidTaskInfoModel>> modelMap,
                               boolean hasGravity, LiquidTask.BatchTaskListener listener) {
        delegate.checkLantaToStatusBatch(packageName, modelMap, hasGravity, listener);
    }

    public boolean isTaskReady(LiquidTaskInfoModel model, LiquidTask task, boolean hasTask, boolean shouldNotify) {
        return delegate.checkByBizType(model, task, hasTask, shouldNotify);
    }

    public boolean isPackageTask(String packageName, LiquidTaskInfoModel model) {
        return delegate.checkPackageName(packageName, model);
    }

    public boolean isTaskPending(LiquidTaskInfoModel model) {
        return delegate.checkBasicInfo(model);
    }

    public boolean matchesRelated(LiquidTaskInfoModel model, Map<String, String> relatedMap) {
        return delegate.checkEntityToken(model, relatedMap);
    }

    public void notifyTaskEvent(int status, LiquidTaskInfoModel model, boolean flag, int errorCode) {
        delegate.reportVerifyFailureWithStatus(status, model, flag, errorCode);
    }

    public void reportTaskStatus(LiquidTaskInfoModel model) {
        // Reports status 34 only when LiquidTaskManager.isEmpty() is true and its holder's
        // getTaskCount() is above 10; a count of exactly 10 reports nothing.
        if (!LiquidTaskManager.getInstance().isEmpty()) {
            return;
        }
        if (LiquidTaskManager.Holder.INSTANCE.getTaskCount() > 10) {
            delegate.reportVerifyFailure(34, model, true);
        }
    }

}
