/*
 * Fills a LiquidTaskInfoModel from the caller's countdown notification fields and posts a
 * ConstructTaskJob carrying it to TaskExecutors, which builds the task. The shared dispatcher
 * comes from the nested holder class. The holder's instance is created when getInstance first
 * touches it, relying on the JVM's lazy class initialisation.
 */
package countdown;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.taldalor.model.message.ActionInfo;

import app.dispatch.ReportCallback;
import liquid.dispatch.ConstructTaskJob;
import liquid.dispatch.TaskExecutors;

/***
 * 构建流体任务模型，并提交任务构造作业
 */
public class LiquidTaskDispatcher {

    public static class SingletonHolder {
        public static LiquidTaskDispatcher INSTANCE = new LiquidTaskDispatcher();
    }

    public static LiquidTaskDispatcher getInstance() {
        return LiquidTaskDispatcher.SingletonHolder.INSTANCE;
    }

    public LiquidTaskDispatcher() {
    }

    public boolean dispatchLiquidTask(String packageName, String traceId,
                                      int status, String title, String desc, String countDownNotify,
                                      ActionInfo actionInfo, long logId, String serviceId, String policyName,
                                      String subDomain, String traceEvent, int eventCode, ReportCallback localCallback) {
        LiquidTaskInfoModel taskModel = new LiquidTaskInfoModel();
        taskModel.setTraceId(traceId);
        // packageName fills both the target entity name and the package name.
        taskModel.setTargetEntityName(packageName);
        taskModel.setCurrentStatus(status);
        // Creation and status-update times come from two separate clock reads, so they can differ
        // by a millisecond.
        taskModel.setTaskCreateTime(System.currentTimeMillis());
        taskModel.setStatusUpdateTime(System.currentTimeMillis());
        taskModel.setPackageName(packageName);
        taskModel.setTitle(title);
        taskModel.setDesc(desc);
        taskModel.setCountDown(countDownNotify);
        taskModel.setActionInfo(actionInfo);
        taskModel.setBizType(2);
        taskModel.setLocalCallback(localCallback);
        // The logId argument is stored as the intent id.
        taskModel.setIntentId(logId);
        taskModel.setServiceId(serviceId);
        taskModel.setPolicyName(policyName);
        taskModel.setSubdomain(subDomain);
        taskModel.setMetisEvent(traceEvent);
        taskModel.setEventCode(eventCode);

        // 触发任务构造作业
        ConstructTaskJob constructTaskJob = new ConstructTaskJob(BaseApplication.getAppContext(), taskModel);
        TaskExecutors.getInstance().postDispatch(constructTaskJob);
        // Returns true once the job is posted, so the result says nothing about whether
        // constructing the task succeeds.
        return true;
    }

}
