/*
 * Groups several download sub-tasks, keyed by liquid task name, behind a single card whose head
 * text, trace id and actions live in the group's own taskModel. Incoming models go through
 * addOrUpdateSingleTask or addOrUpdateBatchTasks, which handle status 6 as a cancel, update an
 * existing sub-task or add a new one up to a per-package cap from cloud config. onUriReady creates
 * or rebinds the card, and the two card callbacks use the manager action when several sub-tasks
 * exist and delegate to the sole sub-task when one remains. The subTasks map, targetNames and the
 * head model are shared by all these paths, with lock guarding the update and teardown sections.
 */
package com.heytap.mcs.liquid.service.download;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidTraceIdStore;
import com.heytap.mcs.liquid.model.AppTaskInfoModel;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.base.taskFactory.TaskFactoryManager;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

import actions.ActionFactory;
import androidx.annotation.NonNull;
import cache2.TaskCache;
import card.ButtonCard;
import app.launch.JumpAction;
import app.log.McsLog;
import liquid.dispatch.LiquidTaskManager;
import app.seedling.CardContentProvider;
import app.card.CardShowResult;
import liquid.statistic.LiquidStatisticUtil;
import app.liquid.task.LiquidTask;
import tracking.ActionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GroupLiquidTask extends DownloadLiquidTask implements LiquidTask.CardDataListener {
    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG4 = "a";
    /**
     * Captured once from the constructor model and returned by getLiquidTaskName, so updates to
     * taskModel's head fields never change the group's name.
     */
    public final String taskName;
    /**
     * Guards the batch and single update sections, the targetNames and pendingModel writes, and
     * the iterations in checkTimeoutAndCancel and onDestroy; other reads of subTasks rely only on
     * ConcurrentHashMap.
     */
    public final Object lock = new Object();
    /**
     * Entity names of the sub-tasks joined with no separator; checkAndRemoveCancelSubTask strips a
     * name with String.replace, which removes every occurrence of that text.
     */
    public String targetNames = "";
    /**
     * New random UUID per group instance, sent in click placeholders and click statistics so all
     * reports for one card share it.
     */
    public String groupTraceId = "";
    /**
     * Starts at -1; onUriReady treats 0 as an initial task and sets 1 once the card is created,
     * and addOrUpdateBatchTasks overwrites it only while it is not 0.
     */
    public int groupTaskType = -1;
    /**
     * Set true when a status-6 model is handled and false for any other model, then passed to
     * uiController.updateContent on each refresh.
     */
    public boolean cancelFlag = false;

    /**
     * Keyed by each sub-task's liquid task name, so a second task with the same name replaces the
     * first in put.
     */
    public final ConcurrentHashMap<String, DownloadLiquidTask> subTasks = new ConcurrentHashMap<>();

    /**
     * The group starts with the same model and name as its first request; the trace id here is
     * separate from any model trace id.
     */
    public GroupLiquidTask(final Context context, LiquidTaskInfoModel model) {
        super(context, model, false, model.getLiquidTaskName());
        taskName = model.getLiquidTaskName();
        groupTraceId = java.util.UUID.randomUUID().toString();
    }

    /**
     * Returns a snapshot copy, so callers can iterate while sub-tasks are added or removed.
     */
    public List<DownloadLiquidTask> getSubTaskList() {
        if (subTasks == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(subTasks.values());
    }

    @Override
    public String getTargetEntityName() {
        return targetNames;
    }

    /**
     * Returns false when a sub-task of the same name exists, since that is an update; otherwise
     * true when any sub-task targets the same entity but has a different trace id. Example:
     * existing entity "x" with trace "t1"; a new name for entity "x" with trace "t2" conflicts,
     * with trace "t1" it does not. TextUtils.equals counts two nulls as equal.
     */
    public boolean hasConflictingTask(LiquidTaskInfoModel taskModel1) {
        // find task which has the same liquidTaskName
        DownloadLiquidTask theSameNameTask = subTasks.get(taskModel1.getLiquidTaskName());
        if (theSameNameTask != null) {
            // it is an update operation
            return false;
        }

        // 获取 entrySet 集合的迭代器
        Iterator<Map.Entry<String, DownloadLiquidTask>> iterator = subTasks.entrySet().iterator();
        if (iterator != null) {
            // 循环取到每一个 entry
            while (iterator.hasNext()) {
                LiquidTask anEntry = iterator.next().getValue();
                if (anEntry == null) {
                    continue;
                }

                // check entityName
                String taskEntityName = anEntry.getTargetEntityName();
                // check liquidTraceId
                String taskTraceId = anEntry.getTraceId();

                if (TextUtils.equals(taskEntityName, taskModel1.getTargetEntityName())
                        && !TextUtils.equals(taskTraceId, taskModel1.getTraceId())) {
                    return true;
                }
            }
        }

        // no conflict
        return false;
    }

    /**
     * Matches by liquid task name only, unlike hasConflictingTask, which also checks entity and
     * trace id.
     */
    public boolean containsSubTask(LiquidTaskInfoModel taskModel) {
        DownloadLiquidTask theSameNameTask = subTasks.get(taskModel.getLiquidTaskName());
        return theSameNameTask != null;
    }

    /**
     * Also reports empty when the map is null, though the field is final and set at declaration.
     */
    public boolean isSubTaskMapEmpty() {
        return subTasks == null || subTasks.isEmpty();
    }

    @Override
    public int getCardType() {
        return 3;
    }

    /**
     * Removes by name; when the removed task carried the group's own name and others remain, the
     * first value from the map iterator (ConcurrentHashMap order, not insertion order) supplies
     * the new head info.
     */
    public void removeSubTask(LiquidTask finishedTask) {
        if (subTasks == null || subTasks.isEmpty()) {
            // do nothing
            return;
        }
        subTasks.remove(finishedTask.getLiquidTaskName());
        if (TextUtils.equals(taskModel.getLiquidTaskName(), finishedTask.getLiquidTaskName()) && !subTasks.isEmpty()) {
            DownloadLiquidTask newTask = subTasks.values().iterator().next();
            if (newTask != null) {
                LiquidTaskInfoModel newModel = newTask.getTaskModel();
                updateHeadInfo(newModel);
            }
        }
    }

    public void setCancelFlag(boolean flag) {
        this.cancelFlag = flag;
    }

    /**
     * Binds only the first card offered, and only when the name matches the group model's name;
     * later calls are ignored even with a different card.
     */
    public void bindSeedlingCard(String liquidTaskName, SeedlingCard seedlingCard) {
        if (this.seedlingCard != null) {
            return;
        }
        // if liquidTaskName is equals groupTask model liquidTaskName
        if (TextUtils.equals(taskModel.getLiquidTaskName(), liquidTaskName)) {
            this.seedlingCard = seedlingCard;
            // init group task model seedling id
            taskModel.setServiceId(this.seedlingCard.getServiceId());
            taskModel.setServiceCardInstanceId(this.seedlingCard.getServiceInstanceId());

            if (subTasks != null && !subTasks.isEmpty()) {
                Set<Map.Entry<String, DownloadLiquidTask>> entrySet = subTasks.entrySet();
                if (entrySet != null) {
                    // 获取 entrySet 集合的迭代器
                    Iterator<Map.Entry<String, DownloadLiquidTask>> iterator = entrySet.iterator();
                    if (iterator != null) {
                        // 循环取到每一个 entry
                        while (iterator.hasNext()) {
                            Map.Entry<String, DownloadLiquidTask> anEntry = iterator.next();
                            if (anEntry != null && anEntry.getValue() != null) {
                                // Every current sub-task shares the group card; sub-tasks added
                                // later get it in addSubTask.
                                anEntry.getValue().bindCard(this.seedlingCard);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isExitable() {
        return uiController.isFinished();
    }

    /**
     * 根据新的下载信息更新头部信息
     *
     * @param newTaskModel 下载信息
     */
    public final void updateHeadInfo(LiquidTaskInfoModel newTaskModel) {
        taskModel.setTraceId(newTaskModel.getTraceId());
        taskModel.setDesc(newTaskModel.getDesc());
        taskModel.setTitle(newTaskModel.getTitle());
    }

    /**
     * Each action is replaced only when ActionFactory reports it executable on this device,
     * otherwise the previous action is kept.
     */
    public final void updateActionInfo(LiquidTaskInfoModel newTaskModel) {
        if (ActionFactory.isExecutable(context, newTaskModel.getActionInfo())) {
            taskModel.setActionInfo(newTaskModel.getActionInfo());
        }
        if (ActionFactory.isExecutable(context, newTaskModel.getManagerActionInfo())) {
            taskModel.setManagerActionInfo(newTaskModel.getManagerActionInfo());
        }
    }

    /**
     * Counts successes plus install successes against exceptions; failed count is not used here,
     * unlike createPlaceholderParams.
     */
    @Override
    public boolean isInFinishState() {
        AppTaskInfoModel appTaskInfo = uiController.getPackageDownloadTaskInfo(subTasks);
        int taskCount = appTaskInfo.getTaskCount();
        int success = appTaskInfo.getSuccessCount();
        success += appTaskInfo.getTaskInstallSuccessCount();
        int exception = appTaskInfo.getTaskExceptionCount();
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "inFinishState : taskCount :" + taskCount + " successCount:" + success + " exceptionCount:" + exception);
        }
        // True when every task succeeded, every task excepted, or the two together cover the
        // count. Example: 3 tasks, 1 success, 1 install success, 1 exception gives 3 <= 3, true;
        // with no tasks and zero counts the first clause holds.
        return (taskCount == success || taskCount == exception || (taskCount <= success + exception));
    }

    @Override
    public boolean isCompleted() {
        return subTasks.isEmpty();
    }

    /**
     * Checks emptiness against the group model, forwards the model to the matching sub-task with
     * isBatch always false, then refreshes the group display.
     */
    @Override
    public void onNewStatusIncoming(LiquidTaskInfoModel liquidTaskInfoModel, boolean isBatch) {
        // if there are no sub task will remove group seedling card
        if (checkAndCancelGroupSeedling(taskModel)) {
            return;
        }

        // A model whose name matches no sub-task is not forwarded but still triggers the group
        // refresh.
        DownloadLiquidTask subTask = subTasks.get(liquidTaskInfoModel.getLiquidTaskName());
        if (subTask != null) {
            subTask.onNewStatusIncoming(liquidTaskInfoModel, false);
        }
        startTask(taskModel);
    }

    @Override
    public boolean isCancelStatus(int status) {
        return false;
    }

    @Override
    public void handleNewTask(LiquidTaskInfoModel liquidTaskInfoModel) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "runTaskBatch() -- liquidTaskInfoModel: " + liquidTaskInfoModel.toString());
        }

        if (checkAndCancelGroupSeedling(liquidTaskInfoModel)) {
            return;
        }

        startTask(liquidTaskInfoModel);
    }

    @Override
    public void onCardAdded(String cardId) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG4, "buttonClick -- ");
        }

        if (taskModel.getManagerActionInfo() == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG4, "bodyClick -- no jumpInfo");
            }
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), this.cardSize, seedlingCard, "open_detail_page", false,
                    "jump_info_missing", cardId, "button", groupTraceId, true);
            return;
        }

        Map<String, String> placeHolderInfo = createPlaceholderParams("1");
        // The action is built even when one sub-task remains, but only the several-sub-task branch
        // executes it.
        JumpAction action = ActionFactory.createAction(context, taskModel.getManagerActionInfo(), placeHolderInfo);
        // With several sub-tasks the tap opens the manager action; success reports a click and
        // tracks the action's primary data, failure reports the action's failure key.
        if (subTasks.size() > 1) {
            // multi-task, jump liquid
            if (action != null) {
                if (action.execute()) {
                    LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", true, null, cardId, "button", groupTraceId, true);
                    ActionTracker.track(this, getDownloadTasks(), action.getPrimaryData());
                } else {
                    LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, action.getFailureKey(), cardId, "button", groupTraceId, true);
                }
            } else {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG4, "bodyClick -- manager jump info not available");
                }
                // A null action means the factory could not build one for this manager info,
                // reported as "jump_info_not_suite".
                LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, "jump_info_not_suite", cardId, "button", groupTraceId, true);
            }

        } else if (subTasks.size() == 1) {
            // 获取 entrySet 集合的迭代器
            Iterator<Map.Entry<String, DownloadLiquidTask>> iterator = subTasks.entrySet().iterator();
            // With exactly one sub-task the tap is handed to it; with zero sub-tasks nothing
            // happens after the action is built.
            if (iterator != null && iterator.hasNext()) {
                // 循环取到每一个 entry
                Map.Entry<String, DownloadLiquidTask> anEntry = iterator.next();
                if (anEntry == null) {
                    return;
                }
                DownloadLiquidTask anTask = anEntry.getValue();
                if (anTask != null) {
                    anTask.bindCard(seedlingCard);
                    // The lone sub-task is switched to type 1 and marked started before
                    // delegating, so it handles the tap as a single task on the group card.
                    anTask.getTaskModel().setTaskType(1);
                    // for single liquid task setting
                    anTask.setStarted(true);
                    anTask.onCardAdded(cardId);
                }
            }
        }
    }

    @Override
    public void onCardRemoved(String cardId) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG4, "bodyClick -- ");
        }

        if (taskModel.getManagerActionInfo() == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG4, "bodyClick -- no manager jumpInfo");
            }
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), this.cardSize, seedlingCard, "open_detail_page", false,
                    "jump_info_missing", cardId, "body", groupTraceId, true);
            return;
        }

        Map<String, String> placeHolderInfo = createPlaceholderParams("2");
        JumpAction action = ActionFactory.createAction(context, taskModel.getManagerActionInfo(), placeHolderInfo);
        if (subTasks.size() > 1) {
            if (action != null) {
                if (action.execute()) {
                    LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", true, null, cardId, "body", groupTraceId, true);
                    ActionTracker.track(this, getDownloadTasks(), action.getPrimaryData());
                } else {
                    LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, action.getFailureKey(), cardId, "body", groupTraceId, true);
                }
            } else {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG4, "bodyClick -- manager jump info not available");
                }
                LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, "jump_info_not_suite", cardId, "body", groupTraceId, true);
            }
        } else if (subTasks.size() == 1) {
            // 获取 entrySet 集合的迭代器
            Iterator<Map.Entry<String, DownloadLiquidTask>> iterator = subTasks.entrySet().iterator();
            if (iterator != null && iterator.hasNext()) {
                // 循环取到每一个 entry
                Map.Entry<String, DownloadLiquidTask> anEntry = iterator.next();
                if (anEntry == null) {
                    return;
                }
                DownloadLiquidTask anTask = anEntry.getValue();
                if (anTask != null) {
                    anTask.onCardRemoved(cardId);
                }
            }
        }
    }

    @Override
    public void startTask(LiquidTaskInfoModel liquidTaskInfoModel) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "showLiquidInfo -- " + liquidTaskInfoModel.toString());
        }

        // update group state
        uiController.updateContent(subTasks, this, liquidTaskInfoModel, this.cancelFlag);
    }

    @Override
    public void onCardDataUpdated(String liquidTaskName, SeedlingCard seedlingCard) {
        bindSeedlingCard(liquidTaskName, seedlingCard);
    }

    @Override
    public void onUriReady(String futureUri) {
        boolean isInitTask = taskModel.getTaskType() == 0 || groupTaskType == 0;
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "LiquidCloudTag group futureTask() -- "
                    + this.getLiquidTaskName() + " is initTask:" + isInitTask
                    + "  hasRequestSeedlingCard:" + started + "  isBatchTask:" + pendingUpdate
                    + " liquidTaskName: " + taskModel.getLiquidTaskName());
        }

        // build normal canvas view entity
        ButtonCard buttonCard = new ButtonCard(
                source,
                isInitTask,
                getActionDelegate(),
                getBodyClickAction(),
                getTaskName(),
                this.uiController.isProgressing(),
                buildClickEvent());
        // An initial, unstarted group with no batch update does nothing here; any other state
        // binds the fresh ButtonCard to the existing card instance.
        if (isInitTask && !started) {
            if (pendingUpdate) {//multi-task
                // groupTaskType, the started flag and the model type are all moved off 0 or false
                // so a later onUriReady binds instead of creating a second card.
                groupTaskType = 1;
                CardShowResult showResult = cardManager.createTask(context, buttonCard, uiController.getListener(), null);
                // set hasRequestSeedlingUri to true
                setStarted(true);

                // 初始化时更新 groupTask 的 taskType
                taskModel.setTaskType(1);

                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG4, "LiquidCloudTag  group futureTask()  batch -- " + getLiquidTaskName()
                            + " showNormalCardResult:" + showResult);
                }

                // On success the returned instance id, when present, replaces the model's id; on
                // failure the group exits with code 24 and is removed from the task manager.
                if (showResult != null && showResult.success) {
                    LiquidStatisticUtil.reportSeedlingBroadcast(context, this);
                    if (!TextUtils.isEmpty(showResult.instanceId)) {
                        taskModel.setServiceCardInstanceId(showResult.instanceId);
                    }
                } else {
                    exitTask(taskModel, 24);
                    LiquidTaskManager.getInstance().removeTask(this);
                    LiquidStatisticUtil.reportBroadcastFailure(context, taskModel, 24);
                }
            }
        } else {
            cardManager.bindTaskToCard(seedlingCard, taskModel.getServiceCardInstanceId(), buttonCard, uiController.getListener());
        }

        // 检查是否已经处于结束状态，处于则开始倒计时
        if (isInFinishState()) {
            if (handler.hasMessages(4097)) {
                handler.removeMessages(4097);
            }
            handler.sendEmptyMessageDelayed(4097, 5000L);
        }
    }

    @Override
    public String getTaskName() {
        return uiController.getButtonText();
    }

    /**
     * this method is use for build placeHolder data info as body click and button click
     *
     * @param showType click area marks
     * @return placeholder info;
     */
    public final Map<String, String> createPlaceholderParams(String showType) {
        Map<String, String> placeHolderInfo = new HashMap<>();
        placeHolderInfo.put("$clickArea$", String.valueOf(showType));
        placeHolderInfo.put("$groupTraceId$", groupTraceId);
        // Always "2" here, since this path only builds group placeholders.
        placeHolderInfo.put("$liquidShowType$", "2");
        // get group task loading progress
        AppTaskInfoModel infoModel = uiController.getPackageDownloadTaskInfo(subTasks);
        int successTask = infoModel.getSuccessCount();
        successTask += infoModel.getTaskInstallSuccessCount();
        int failTask = infoModel.getTaskFailedCount();
        failTask += infoModel.getTaskExceptionCount();
        int liquidStatus;
        if (infoModel.getTaskCount() == successTask) {
            liquidStatus = 1;
        } else if (infoModel.getTaskCount() == (successTask + failTask)) {
            liquidStatus = 2;
        } else {
            liquidStatus = 3;
        }
        placeHolderInfo.put("$liquidStatus$", String.valueOf(liquidStatus));
        return placeHolderInfo;
    }

    @Override
    public int getLoadingType() {
        return taskModel.getLoadingType();
    }

    @Override
    public boolean checkTimeoutAndCancel() {
        boolean isTimeOut = true;
        synchronized (lock) {
            // check out time or not
            Set<Map.Entry<String, DownloadLiquidTask>> entrySet = subTasks.entrySet();
            // 循环取到每一个 entry
            for (Map.Entry<String, DownloadLiquidTask> anEntry : entrySet) {
                // A null entry or value is skipped and so does not hold back the timeout.
                if (anEntry != null && anEntry.getValue() != null && !anEntry.getValue().isTimeOut()) {
                    isTimeOut = false;
                }
            }

        }

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "checkTimeOutOrNot -- isTimeOut:" + isTimeOut);
        }

        // On timeout the exit status becomes 3; returns true only when no card is bound, otherwise
        // notifies the card and returns false, as it does when not timed out.
        if (isTimeOut) {
            setExitStatus(3);
            if (seedlingCard == null) {
                return true;
            }
            cardManager.notifyTaskUpdate(context, false, seedlingCard.getServiceInstanceId(), taskModel);
        }
        return false;
    }

    @Override
    public CardContentProvider getActionDelegate() {
        return this.uiController;
    }

    @Override
    public void onDestroy(@NonNull Context context, @NonNull SeedlingCard seedlingCard) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "onDestroy() -- seedlingCard -> " + seedlingCard.getServiceInstanceId()
                    + " this.seedlingCard.getServiceInstanceId():" + this.seedlingCard.getServiceInstanceId());
        }
        if (TextUtils.equals(this.seedlingCard.getServiceInstanceId(), seedlingCard.getServiceInstanceId())) {
            // report liquid task_end information
            LiquidStatisticUtil.reportCardEnd(context, this, getDownloadTasks(), cardSize);

            // With no sub-tasks left only the pending remote message for the group trace id is
            // removed.
            if (subTasks == null || subTasks.isEmpty()) {
                if (getRemoteCallback() != null) {
                    getRemoteCallback().removeMessage(getTraceId());
                }
                return;
            }

            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG4, "onDestroy -- taskExit stasus :" + exitStatus);
            }

            synchronized (lock) {
                // 获取到 map 集合的 entrySet 集合
                Set<Map.Entry<String, DownloadLiquidTask>> entrySet = subTasks.entrySet();
                // 循环取到每一个 entry
                for (Map.Entry<String, DownloadLiquidTask> anEntry : entrySet) {
                    if (anEntry == null) {
                        continue;
                    }
                    DownloadLiquidTask subTask = anEntry.getValue();
                    if (subTask != null) {
                        // Each sub-task inherits the group's exit status before being told to
                        // cancel, so its own report carries the group's reason.
                        subTask.setExitStatus(getExitStatus());
                        subTask.notifyCancel(getPackageName(), subTask.getTraceId());
                    }
                }
            }
            // Cleared after the loop, so isCompleted reports true afterwards.
            subTasks.clear();
        }
    }

    /**
     * The first sub-task gets this group as parent and may supply the group card; later ones get
     * the group card, have their model stored in TaskCache as JSON and, for batch adds, a
     * broadcast report.
     */
    public void addSubTask(DownloadLiquidTask newTask, boolean isBatch) {
        if (newTask == null) {
            return;
        }
        if (subTasks.isEmpty()) {
            newTask.setParentTask(this);
            if (newTask.getCard() != null) {
                bindSeedlingCard(newTask.getLiquidTaskName(), newTask.getCard());
            }
        } else {
            if (seedlingCard != null) {
                newTask.bindCard(seedlingCard);
            }

            // save task model to local storage
            TaskCache.Holder.INSTANCE.putString(newTask.getLiquidTaskName(), newTask.getTaskModel().toJsonString());

            if (isBatch) {
                LiquidStatisticUtil.reportSeedlingBroadcast(context, newTask);
            }
        }
        // The put happens after binding, so card propagation in bindSeedlingCard does not reach
        // the new task twice.
        subTasks.put(newTask.getLiquidTaskName(), newTask);
        synchronized (lock) {
            targetNames += newTask.getTargetEntityName();
            // The newest sub-task's model becomes pendingModel, overwriting any earlier one.
            this.pendingModel = newTask.getTaskModel();
        }
    }

    @Override
    public ConcurrentHashMap<String, DownloadLiquidTask> getDownloadTasks() {
        return subTasks;
    }

    /**
     * The inherited check runs first with isBatch false; only when it accepts the model does
     * cancel, update or add handling run under lock.
     */
    public boolean addOrUpdateSingleTask(LiquidTaskInfoModel taskModel, boolean isBatch) {
        if (!super.updateSingleTask(taskModel, false)) {
            return false;
        }

        synchronized (lock) {
            // handle cancel
            if (checkAndRemoveCancelSubTask(taskModel)) {
                return true;
            }

            // start update model info
            updateActionInfo(taskModel);
            DownloadLiquidTask task = subTasks.get(taskModel.getLiquidTaskName());
            if (task != null) {
                task.updateSingleTask(taskModel, isBatch);
            } else {
                // The cap is per package from cloud config. Example: cap 3 and 3 sub-tasks rejects
                // a new name with status 34 and returns false, while an existing name still
                // updates.
                int maxTaskCount = LiquidCloudConfigManager.ManagerHolder.instance.getMaxTaskCount(taskModel.getPackageName());
                if (subTasks.size() < maxTaskCount) {
                    addSubTask(TaskFactoryManager.getInstance().produceLiquidDownloadTask(context, taskModel, source), isBatch);
                } else {
                    LiquidTaskManager.getInstance().updateTaskStatus(34, taskModel, isBatch, -1);
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Stamps every model with the same type; result becomes true if any item was accepted.
     */
    public boolean addOrUpdateBatchTasks(@LiquidTask.TaskTypeFlag int type,
                                         final List<LiquidTaskInfoModel> taskList,
                                         boolean isBatch) {
        if (taskList == null || taskList.isEmpty()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG4, "GroupTask addOrUpdateNewTaskInfoModelAndStatusIncomingBatch -- size: 0 will return");
            }
            return false; // no data need to update;
        }

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "GroupTask addOrUpdateNewTaskInfoModelAndStatusIncomingBatch" +
                    " -- size:" + taskList.size() + "content:" + taskList.toString());
        }


        boolean result = false;
        for (LiquidTaskInfoModel liquidTaskInfoModel : taskList) {
            liquidTaskInfoModel.setTaskType(type);
            // The update runs before the OR, so every item is processed even after an earlier
            // success.
            boolean updateResult = addOrUpdateTaskInBatch(liquidTaskInfoModel, isBatch);
            //update result true or the origin result is true will return true;
            result = result || updateResult;

        }

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "GroupTask addOrUpdateNewTaskInfoModelAndStatusIncomingBatch"
                    + " -- size:" + taskList.size()
                    + "result:" + result);
        }

        // update group taskModel task Type;
        taskModel.setTaskType(type);

        // Once groupTaskType is 0 it stays 0 here, keeping the group initial for onUriReady.
        if (groupTaskType != 0) {
            groupTaskType = type;
        }
        return result;
    }

    public boolean addOrUpdateTaskInBatch(LiquidTaskInfoModel liquidTaskInfoModel, boolean isBatch) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG4, "GroupTask addOrUpdateNewTaskInfoModelAndStatusIncomingInBatchModel" +
                    " -- :" + liquidTaskInfoModel.getTraceId() + " status:" + liquidTaskInfoModel.getCurrentStatus());
        }

        // The inherited check runs before pendingUpdate is set, so a rejected model does not mark
        // the group as a batch.
        if (!super.updateSingleTask(liquidTaskInfoModel, false)) {
            return false;
        }
        // Set outside the lock; onUriReady creates the group card only when this flag is set.
        this.pendingUpdate = true; // multi task update tag
        synchronized (lock) {
            // When the trace id store reports this trace id valid, the model is exited with code
            // 41 and not added.
            if (LiquidTraceIdStore.TraceIdStoreHolder.instance.isTraceIdValid(liquidTaskInfoModel.getTraceId())) {
                exitTask(liquidTaskInfoModel, 41);
                return false;
            }
            // handle cancel
            if (checkAndRemoveCancelSubTask(liquidTaskInfoModel)) {
                return true;
            }

            // start order update
            updateActionInfo(liquidTaskInfoModel);
            DownloadLiquidTask task = subTasks.get(liquidTaskInfoModel.getLiquidTaskName());
            if (task != null) {
                // When the sub-task rejects the update it is marked exit status 5, its model is
                // saved to TaskCache and it is removed; this still returns true.
                boolean isOnUpdateResult = task.updateTaskModel(liquidTaskInfoModel, isBatch, false);
                if (!isOnUpdateResult) {
                    task.setExitStatus(5);
                    TaskCache.Holder.INSTANCE.putString(task.getLiquidTaskName(), task.getTaskModel().toJsonString());
                    removeSubTask(task);
                    return true;
                }
            } else {
                int maxTaskCount = LiquidCloudConfigManager.ManagerHolder.instance.getMaxTaskCount(liquidTaskInfoModel.getPackageName());
                if (subTasks.size() < maxTaskCount) {
                    addSubTask(TaskFactoryManager.getInstance().produceLiquidDownloadTask(context, liquidTaskInfoModel, source), isBatch);
                } else {
                    LiquidTaskManager.getInstance().updateTaskStatus(34, liquidTaskInfoModel, isBatch, -1);
                    return false;
                }
            }
        }

        // Only the task type is copied to the group model; cancel, rejected-update and cap paths
        // return before this line.
        taskModel.setTaskType(liquidTaskInfoModel.getTaskType()); // 只允许 更新 taskType
        return true;
    }

    @Override
    public String getLiquidTaskName() {
        return taskName;
    }

    /**
     * The model is only passed to the card update; emptiness of subTasks alone decides the result,
     * and a true result tells callers to stop.
     */
    public final boolean checkAndCancelGroupSeedling(LiquidTaskInfoModel taskModel) {
        if (subTasks.isEmpty()) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG4, "checkAndCancelGroupSeedling() -- sub task map is empty will do cancel action .");
            }
            if (seedlingCard != null) {
                cardManager.notifyTaskUpdate(context, false, seedlingCard.getServiceInstanceId(), taskModel);
            }
            return true;
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG4, "checkAndCancelGroupSeedling() -- sub task map is not empty will not do cancel action .");
        }
        return false;
    }

    public final boolean checkAndRemoveCancelSubTask(LiquidTaskInfoModel liquidTaskInfoModel) {
        // Any model with status 6 is handled as a cancel and consumed (returns true), even when no
        // sub-task has its name.
        if (liquidTaskInfoModel.getCurrentStatus() == 6) {
            if (McsLog.isLogOrHLogEnabled()) {
                StringLogger.appendAndLog(new StringBuilder("LiquidCard checkAndRemoveCancelSubTask -- status :").append(liquidTaskInfoModel.getCurrentStatus()).append(" cancel task will action . : targetNames :"), targetNames, TAG4);
            }
            DownloadLiquidTask subTask = subTasks.get(liquidTaskInfoModel.getLiquidTaskName());
            cancelFlag = true;
            if (subTask == null) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG4, "checkAndRemoveCancelSubTask -- bug sub task is null .");
                }
                return true;
            }
            subTask.setExitStatus(5);
            subTask.getTaskModel().setCurrentStatus(6);
            TaskCache.Holder.INSTANCE.putString(subTask.getLiquidTaskName(), subTask.getTaskModel().toJsonString());

            // Checked before removal, so when the last sub-task is cancelled the group adopts its
            // trace id, package and callback for the final notification.
            if (subTasks.size() == 1) {
                // group task will use the last task's task ID to notify app
                taskModel.setTraceId(liquidTaskInfoModel.getTraceId());
                taskModel.setPackageName(liquidTaskInfoModel.getPackageName());
                taskModel.setRemoteCallback(liquidTaskInfoModel.getRemoteCallback());
            }
            subTasks.remove(liquidTaskInfoModel.getLiquidTaskName());
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG4, "checkAndRemoveCancelSubTask -- after remove target subTask :"
                        + liquidTaskInfoModel.getLiquidTaskName() + " left sub task count is :" + subTasks.size());
            }
            // Removes the entity name from targetNames; with names "ab" and "b", removing "b" also
            // strips the "b" inside "ab".
            targetNames = targetNames.replace(liquidTaskInfoModel.getTargetEntityName(), "");
            // update group seedling card
            if (!subTasks.isEmpty()) {
                // Promotes a remaining sub-task's head info only when the cancelled task carried
                // the group's own name.
                if (liquidTaskInfoModel.getLiquidTaskName().equals(taskModel.getLiquidTaskName())) {
                    updateHeadInfo(subTasks.values().iterator().next().getTaskModel());
                }
            }
            return true;
        }

        // Any non-cancel model clears a flag set by an earlier cancel.
        cancelFlag = false;
        return false;
    }

    /**
     * Returns null for a null model or an unknown name.
     */
    public DownloadLiquidTask getSubTask(LiquidTaskInfoModel infoModel) {
        if (infoModel == null) {
            return null;
        }
        return subTasks.get(infoModel.getLiquidTaskName());
    }

}
