/*
 * Holds one process-wide set of liquid task collaborators and routes calls to them. The
 * constructor runs once, through the Holder class, on the first getInstance call. It creates a
 * TaskCache and shares that instance with the TaskDispatcher, the SeedlingCardTaskHandler and the
 * LiquidTaskBatchDispatcher, then registers a receiver for the app switch change action. Most
 * methods are one-line delegations: card events go to the card handler, batches go to the batch
 * dispatcher, and lookups go to the cache. Pausing and cancelling set an exit status on a task
 * before ending or cancelling it, and pausing a group sub-task also persists that sub-task's
 * model.
 */
package liquid.dispatch;

import app.dispatch.BatchFailureCallback;
import app.liquid.task.LiquidTask;
import app.log.McsLog;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;
import com.heytap.mcs.liquid.service.download.GroupLiquidTask;
import com.heytap.mcs.liquid.switchnotify.AppDownloadLiquidSwitchCloseReceiver;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 管理流体云卡片任务的单例
 * <p>
 * 负责初始化、管理和调度流体云任务，并把卡片事件分发给对应的任务.
 */
public class LiquidTaskManager {
    public static final String TAG = "r";
    public static final int MAX_PENDING = 10;
    public final Context context;
    public final TaskCache taskStore;
    public final TaskHelper taskFilter;
    public final TaskDispatcher notifier;
    public final SeedlingCardTaskHandler cardHandler;
    public final LiquidTaskBatchDispatcher batchDispatcher;


    /**
     * The nested holder defers construction until getInstance first touches it. Because the
     * constructor reads the application context and registers a receiver with it, that first call
     * relies on BaseApplication already holding its context.
     */
    public static class Holder {
        public static LiquidTaskManager INSTANCE = new LiquidTaskManager();
    }

    public static LiquidTaskManager getInstance() {
        return Holder.INSTANCE;
    }

    public static TaskDispatcher getNotifier(LiquidTaskManager manager) {
        return manager.notifier;
    }

    public LiquidTaskManager() {
        this.context = BaseApplication.getAppContext();
        this.taskStore = new TaskCache();
        this.taskFilter = new TaskHelper(context);
        this.notifier = new TaskDispatcher(context, taskStore);
        this.cardHandler = new SeedlingCardTaskHandler(taskStore);
        // The batch dispatcher gets the same cache, helper and notifier, so tasks it dispatches
        // are found by this class's lookups.
        this.batchDispatcher = new LiquidTaskBatchDispatcher(context, taskStore, taskFilter, notifier);

        AppDownloadLiquidSwitchCloseReceiver appSwitchClose = new AppDownloadLiquidSwitchCloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.heytap.mcs.liquid.app_switch_change");
        // 注册广播
        ContextCompat.registerReceiver(context, appSwitchClose, filter, 4);
    }

    /**
     * 将任务的退出状态置为 5，
     * 分别处理组任务和下载任务.
     */
    public void pauseTaskInternal(LiquidTaskInfoModel model, boolean cancelFlag) {
        // The lookup goes through the singleton's getTaskFromCache. A model with no cached task,
        // or a task that is neither a GroupLiquidTask nor a DownloadLiquidTask, is left unchanged.
        LiquidTask task = Holder.INSTANCE.getTask(model);
        if (task != null) {
            if (task instanceof GroupLiquidTask) {
                GroupLiquidTask groupLiquidTask = (GroupLiquidTask) task;
                // For a group, only the sub-task matching the model is paused. It is marked 5,
                // persisted and removed, cancelFlag is set on the group before the removal, and
                // restartTask is then called on the group.
                LiquidTask subTask = groupLiquidTask.getSubTask(model);
                subTask.setExitStatus(5);
                // Status 5 is persisted under the sub-task's name before removal. This keeps the
                // history that shouldRejectBatchRequest and the cleanup scheduler read by that
                // name.
                cache2.TaskCache.Holder.INSTANCE.putString(subTask.getLiquidTaskName(), subTask.getTaskModel().toJsonString());
                groupLiquidTask.setCancelFlag(cancelFlag);
                groupLiquidTask.removeSubTask(subTask);
                task.restartTask();
            } else if (task instanceof DownloadLiquidTask) {
                // A download task ends as a whole, with status 5 set before onTaskEnd. Unlike the
                // group path, nothing is persisted.
                task.setExitStatus(5);
                task.onTaskEnd();
            }
        }
    }

    public void pauseTask(LiquidTaskInfoModel model) {
        pauseTaskInternal(model, false);
    }


    public int getTaskCount() {
        return taskStore.size();
    }

    /**
     * The three lookups are distinct cache calls: this one uses getOrCreateTask, findTask uses
     * getTaskByModel and getTask uses getTaskFromCache.
     */
    public LiquidTask findTaskOrNull(LiquidTaskInfoModel model) {
        return taskStore.getOrCreateTask(model);
    }

    public LiquidTask findTask(LiquidTaskInfoModel model) {
        return taskStore.getTaskByModel(model);
    }


    /**
     * 从任务缓存中查找与给定模型关联的任务
     *
     * @param model - 定义任务标识的模型
     * @return 与指定模型关联的“LiquidTask”，
     * 如果不存在这样的任务，则为 null.
     */
    public LiquidTask getTask(LiquidTaskInfoModel model) {
        return taskStore.getTaskFromCache(model);
    }

    /**
     * 返回与给定包名关联的任务列表
     */
    public List<String> listTaskNames(String serviceId) {
        return taskStore.getTaskIdsForPkgName(serviceId);
    }


    /**
     * Cancels with exit status 3, while cancelTaskByPackage uses status 2 on the same path.
     */
    public void cancelPackage(final String serviceId) {
        cancelPackageTask(serviceId, 3);
    }

    public final void cancelPackageTask(String packageName, int status) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "cancelPackageTask: -- packageName :" + packageName + " exitStatus:" + status);
        }
        // Only one task per package is looked up. If none is cached, the call does nothing beyond
        // optional logging.
        final LiquidTask packageTask = taskStore.getTaskByPackageName(packageName);
        if (packageTask == null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "cancelPackageTask: -- packageName :" + packageName + " exitStatus:" + status + " but liquidTask is null .");
            }
            return;
        }

        if (McsLog.isLogOrHLogEnabled()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("cancelPackageTask: -- packageName :").append(packageName).append(" exitStatus:").append(status).append(" but liquidTask is :").append(packageTask).append(" taskName:").append(packageTask.getLiquidTaskName());
            McsLog.debugLogTagged(TAG, sb.toString());
        }
        // A card type 2 task is only logged here and never cancelled. Other types get the given
        // exit status before cancelTask.
        if (packageTask.getCardType() != 2) {
            packageTask.setExitStatus(status);
            packageTask.cancelTask();
        }

    }

    /**
     * The cancel path runs with status 2 only when the package name is non-empty and the switch
     * did not change to open. In every other case nothing happens.
     */
    public void cancelTaskByPackage(String packageName, boolean appSwitchChangeToOpen) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (appSwitchChangeToOpen) {
            return;
        }
        cancelPackageTask(packageName, 2);
    }

    public void addTask(final LiquidTask task) {
        taskStore.saveTask(task);
    }

    /**
     * 从任务缓存中移除任务，并返回缓存的移除结果
     */
    public boolean removeTask(LiquidTask task) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "removeTask: taskType :" + ((task instanceof GroupLiquidTask) ? " groupTask " : " not group task:") + " exit status:" + task.getExitStatus());
        }
        return taskStore.removeTask(task);
    }

    public boolean isEmpty() {
        return taskStore.isEmpty();
    }

    public void cancelCardTask(String traceId, final String taskName) {
        cardHandler.dispatchTaskCancel(traceId, taskName);
    }

    public void pauseCardTask(String traceId, String taskName) {
        cardHandler.dispatchTaskPause(traceId, taskName);
    }

    public void dispatchCardUpdate(@NonNull final SeedlingCard card, final Bundle bundle) {
        cardHandler.dispatchCardUpdate(context, card, bundle);
    }

    public void dispatchCardCreate(final SeedlingCard card) {
        cardHandler.dispatchCardCreate(context, card);
    }

    public void dispatchCardDestroy(final SeedlingCard card) {
        if (McsLog.isLogOrHLogEnabled()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("dispatchCardDestroy: seedlingCard").append(" - ").append("instanceId: ").append(card.getServiceInstanceId());
            McsLog.debugLogTagged(TAG, sb.toString());
        }
        cardHandler.dispatchCardDestroy(context, card);
    }

    public void dispatchCardHide(final SeedlingCard card) {
        cardHandler.dispatchCardHide(context, card);
    }

    /**
     * Unlike the other card events, this one passes the caller's context rather than the
     * application context held here.
     */
    public void dispatchCardSizeChanged(@NonNull final Context context, @NonNull final SeedlingCard card,
                                        final int w, final int h) {
        cardHandler.dispatchCardSizeChanged(context, card, w, h);
    }

    public void dispatchCardShow(final SeedlingCard seedlingCard) {
        cardHandler.dispatchCardShow(context, seedlingCard);
    }

    public void updateTaskStatus(int eventType, LiquidTaskInfoModel model, boolean isDeepThink, int insertType) {
        taskFilter.notifyTaskEvent(eventType, model, isDeepThink, insertType);
    }

    public void updateTaskState(String traceId, String state) {
        taskStore.addAlias(traceId, state);
    }

    /**
     * Runs only cleanAbnormalGameTasks on the shared cache, with the application context.
     */
    public void startTasks() {
        taskStore.cleanAbnormalGameTasks(context);
    }

    /**
     * 清除已完成的流体云任务
     */
    public void clearAll() {
        taskStore.removeFinishedTasks();
    }

    /**
     * 移除与给定标识关联的任务
     */
    public void stopByTraceId(String traceId) {
        taskStore.removeTaskWhenPackageRemoved(traceId, notifier);
    }


    /**
     * 批量调度任务
     */
    public void dispatchBatch(List<LiquidTaskInfoModel> batch, BatchFailureCallback cb) {
        // A null or empty batch returns here without calling cb, the same rule dispatchTasks
        // applies.
        if ((batch == null) || batch.isEmpty()) return;

        batchDispatcher.dispatchTasks(batch, cb);
    }


    /**
     * 构造流体任务并派发
     */
    public void constructAndDispatch(final LiquidTaskInfoModel model) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "constructLiquidTaskAndDispatch -- begin ");
        }

        // This is the single-request path. Unlike the batch path, it has no package match and no
        // trace ID de-duplication, so isTaskReady gets a literal true for the trace flag.
        if (!taskFilter.isTaskPending(model)) return;
        LiquidTask task = taskStore.getTaskFromCache(model);

        if (!taskFilter.isTaskReady(model, task, false, true)) {
            return;
        }

        // The task captured here comes from the cache lookup made before updateTask. onTaskReady
        // dispatches that same reference, which is null for a model with no cached task, and
        // onTaskUpdate does nothing.
        taskFilter.updateTask(model, task, new LiquidTask.TaskListener() {
            @Override
            public void onTaskUpdate(final LiquidTaskInfoModel model, final int b) {
            }

            @Override
            public void onTaskReady(final LiquidTaskInfoModel model) {
                getNotifier(LiquidTaskManager.this).dispatchTask(task, model, true);
            }
        }, true);
    }
}
