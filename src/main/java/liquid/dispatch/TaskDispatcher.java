/*
 * Routes incoming task models either to an existing task found through TaskCache or to a newly
 * built download or game task, and then runs the result. dispatchTask and
 * constructLiquidTaskAndDispatch handle one model, upgrading a lone download task to a group when
 * a model of another name arrives. dispatchGroup and obtainTask handle a batch, parking the cached
 * task per package in pendingTasks until flushPendingTasks runs it. Both paths register a
 * replacement group in the cache under the old task's key.
 */
package liquid.dispatch;

import android.content.Context;
import android.text.TextUtils;

import app.liquid.task.LiquidTask;
import app.log.McsLog;
import card2.CardEventDispatcher;
import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.base.taskFactory.TaskFactoryManager;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;
import com.heytap.mcs.liquid.service.download.GroupLiquidTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TaskDispatcher {
    public static final String TAG = "u";

    public final Context context;
    public final TaskCache taskCache;

    public final Object lock = new Object();
    /**
     * Holds one entry per package name; a later batch for the same package replaces the earlier
     * one before the flush.
     */
    public final ConcurrentHashMap<String, LiquidTask> pendingTasks = new ConcurrentHashMap<>();

    public TaskDispatcher(Context context, TaskCache taskCache) {
        this.context = context;
        this.taskCache = taskCache;
    }

    public void dispatchGroup(String packageName, List<LiquidTaskInfoModel> models, boolean hasGravity) {
        if (models == null || models.isEmpty()) {
            return;
        }
        LiquidTaskInfoModel model = models.get(0);
        // The first model picks or creates the task and the whole list feeds it. What gets parked
        // is the cache lookup for that model, not liquidTask itself, and nothing runs until
        // flushPendingTasks.
        LiquidTask liquidTask = obtainTask(model, models, hasGravity);
        synchronized (lock) {
            if (liquidTask != null) {
                pendingTasks.put(liquidTask.getPackageName(), taskCache.getTaskFromCache(model));
            }
        }
    }

    public final LiquidTask obtainTask(LiquidTaskInfoModel model, List<LiquidTaskInfoModel> models, boolean hasGravity) {
        TaskCache.RelatedTasks relatedTasks = taskCache.getRelatedTasks(model);
        if (relatedTasks != null) {
            GroupLiquidTask groupTask = relatedTasks.groupTask;
            if (groupTask != null) {
                // An existing group takes the whole batch as updates (type 1); the result is null
                // if it refuses them.
                return groupTask.addOrUpdateBatchTasks(1, models, hasGravity) ? groupTask : null;
            }
            DownloadLiquidTask otherTask = relatedTasks.otherTask;
            if (otherTask != null) {
                return otherTask.updateBatchTasks(model.getTaskType(), models, hasGravity) ? otherTask : null;
            }
            // Same package, different name: the existing download task is wrapped in a new group,
            // which replaces it under its key and then takes this model and the batch.
            DownloadLiquidTask singleTask = relatedTasks.singleTask;
            if (singleTask != null) {
                GroupLiquidTask newTask = TaskFactoryManager.getInstance()
                        .produceGroupDownloadTask(context, singleTask.getTaskModel());
                newTask.addSubTask(singleTask, hasGravity);
                // Type 1 when the old task already has a card or has started, else 0; an unstarted
                // task with no card gives 0 for both the model and the batch.
                int taskType = (singleTask.getCard() != null || singleTask.isStarted()) ? 1 : 0;
                model.setTaskType(taskType);
                newTask.addOrUpdateTaskInBatch(model, hasGravity);
                taskCache.putTask(singleTask.getLiquidTaskName(), newTask);
                newTask.addOrUpdateBatchTasks(taskType, models, hasGravity);
                return newTask;
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            String content = model == null
                    ? " liquidTaskInfoModel null"
                    : model.getLiquidTaskName() + " - status:" + model.getCurrentStatus();
            StringLogger.appendAndLog(new StringBuilder("  checkGetCachedTaskOrCreateNewTask -- "), content, TAG);
        }
        // With no cached task, a model with status 6 gets nothing; otherwise a new download task
        // is built from the first model.
        if (model.getCurrentStatus() == 6) {
            return null;
        }
        DownloadLiquidTask newTask = new DownloadLiquidTask(context, model, true, model.getLiquidTaskName());
        newTask.pendingUpdate = true;
        // The first model built the task, so only the rest go to updateBatchTasks: for three
        // models, subList(1, 3) holds the second and third. The task is saved only on success, or
        // when there is a single model.
        if (models.size() <= 1 || newTask.updateBatchTasks(0, models.subList(1, models.size()), hasGravity)) {
            taskCache.saveTask(newTask);
            return newTask;
        }
        return null;
    }

    public void dispatchTask(LiquidTask liquidTask, LiquidTaskInfoModel model, boolean hasGravity) {
        int bizType = model.getBizType();
        // A null task is looked up by name, then by package; if none is found, the model's bizType
        // decides what to create.
        if (liquidTask == null) {
            liquidTask = taskCache.getTaskFromCache(model);
        }
        if (liquidTask != null) {
            constructLiquidTaskAndDispatch(liquidTask, model, hasGravity);
        } else {
            handleTaskType(model, bizType, hasGravity);
        }
    }

    public final void addLiquidTask(LiquidTaskInfoModel model, boolean hasGravity) {
        LiquidTask task = TaskFactoryManager.getInstance()
                .produceLiquidDownloadTask(context, model, model.getLiquidTaskName());
        // The listener is added and the task saved before run, so the task can be found by name
        // while it runs.
        CardEventDispatcher.getInstance().addListener(task);
        taskCache.saveTask(task);
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "addLiquidTask:" + task);
        }
        task.run();
    }

    public final void addGameTask(LiquidTaskInfoModel model) {
        LiquidTask task = TaskFactoryManager.getInstance().produceGameTask(context, model);
        CardEventDispatcher.getInstance().addListener(task);
        taskCache.saveTask(task);
        task.run();
    }

    public final void handleTaskType(LiquidTaskInfoModel model, int type, boolean hasGravity) {
        // Marks the model as new (type 0) and reports before creating. bizType 1 makes a download
        // task, 2 a game task, and any other value only reports.
        model.setTaskType(0);
        new TaskHelper(context).reportTaskStatus(model);
        switch (type) {
            case 1:
                addLiquidTask(model, hasGravity);
                break;
            case 2:
                addGameTask(model);
                break;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Tasks run outside the lock; only the copy and clear are locked.
     */
    public void flushPendingTasks() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        List<LiquidTask> tasks;
        synchronized (lock) {
            tasks = new ArrayList<>(pendingTasks.values());
            pendingTasks.clear();
        }
        for (LiquidTask task : tasks) {
            task.run();
        }
    }

    public final void constructLiquidTaskAndDispatch(LiquidTask task, LiquidTaskInfoModel model, boolean hasGravity) {
        // Takes the service id from the existing task and marks the model as an update (type 1).
        // The task runs only if the update is accepted: a group must accept the single model, a
        // download task is updated or upgraded, and any other type simply takes the model.
        model.setServiceId(task.getServiceId());
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "constructLiquidTaskAndDispatch -- liquidTask not null");
        }
        model.setTaskType(1);
        if (task.getCard() != null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "constructLiquidTaskAndDispatch -- liquidTask not null and update task type : newStatus.");
            }
            task.getTaskModel().setTaskType(1);
        }
        LiquidTask targetTask = null;
        if (task instanceof GroupLiquidTask) {
            if (((GroupLiquidTask) task).addOrUpdateSingleTask(model, hasGravity)) {
                targetTask = task;
            }
        } else if (task instanceof DownloadLiquidTask) {
            targetTask = upgradeToGroupTask((DownloadLiquidTask) task, model, hasGravity);
        } else {
            model.setTaskType(1);
            task.updateModel(model);
            targetTask = task;
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG, "constructLiquidTaskAndDispatch -- liquidTask Model " + targetTask.getTaskModel());
            }
        }
        if (targetTask == null) {
            return;
        }
        targetTask.run();
    }

    public final LiquidTask upgradeToGroupTask(DownloadLiquidTask task, LiquidTaskInfoModel model, boolean hasGravity) {
        // Same name: the task is updated in place, and if it has no card yet, status 31 is
        // reported through LiquidTaskManager. Different name: a new group holds the old task and
        // the new model and takes the old task's key in the cache, so later lookups by that name
        // return the group.
        if (TextUtils.equals(task.getLiquidTaskName(), model.getLiquidTaskName())) {
            task.updateSingleTask(model, hasGravity);
            if (task.getCard() == null) {
                if (McsLog.isLogEnabled()) {
                    McsLog.logTagged(TAG, "targetSeedlingCard() == null");
                }
                LiquidTaskManager.getInstance().updateTaskStatus(31, model, false, -1);
            }
            return task;
        }
        GroupLiquidTask newTask = TaskFactoryManager.getInstance()
                .produceGroupDownloadTask(context, task.getTaskModel());
        newTask.addSubTask(task, hasGravity);
        newTask.addOrUpdateSingleTask(model, hasGravity);
        taskCache.putTask(task.getLiquidTaskName(), newTask);
        return newTask;
    }

}
