/*
 * Keeps the live liquid tasks in a map keyed by task name, mirrors each saved task's model as JSON
 * into cache2.TaskCache.Holder.INSTANCE, and finds tasks by exact name or by a package name
 * embedded in the key. Most writes and the compound lookups synchronize on lock, while
 * removeFinishedTasks, the package scans and size work on the ConcurrentHashMap without it.
 * TaskDispatcher uses getRelatedTasks, getTaskFromCache, saveTask and putTask while building and
 * updating tasks, and removeTask drops a download task from every group that holds it.
 * cleanAbnormalGameTasks compares the JSON copies against the live map to find game tasks with no
 * live entry.
 */
package liquid.dispatch;

import android.content.Context;
import android.text.TextUtils;


import app.liquid.task.LiquidTask;
import app.log.McsLog;
import app.seedling.LiquidTaskHandler;
import com.heytap.mcs.liquid.card.manager.LiquidCardManagerFactory;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.DownloadLiquidTask;
import com.heytap.mcs.liquid.service.download.GroupLiquidTask;
import countdown.GameLiquidTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class TaskCache {
    public static final String TAG = "t";

    public final Object lock = new Object();
    /**
     * Keys are task names, or, for groups built by TaskDispatcher, the name of the download task
     * they replaced; addAlias can add more keys that lead to one task. Volatile, and size
     * tolerates null.
     */
    public volatile ConcurrentHashMap<String, LiquidTask> tasks = new ConcurrentHashMap<>();
    /**
     * Only handed out by getAliases; addAlias writes into tasks, not here.
     */
    public final ConcurrentHashMap<String, String> aliases = new ConcurrentHashMap<>();

    /**
     * Game-countdown card manager; cleanAbnormalGameTasks uses it to send a false update for game
     * tasks that have no live entry.
     */
    public final LiquidTaskHandler cardManager = LiquidCardManagerFactory.createManager(
            LiquidCardManagerFactory.ManagerType.GAME_COUNTDOWN
    );

    /**
     * Writes the JSON model and the map entry under one lock, both keyed by the task's own name,
     * so a reader holding the lock never sees one without the other. Null tasks are ignored.
     */
    public void saveTask(LiquidTask liquidTask) {
        if (liquidTask == null) {
            return;
        }
        synchronized (lock) {
            cache2.TaskCache.Holder.INSTANCE.putString(
                    liquidTask.getLiquidTaskName(),
                    liquidTask.getTaskModel().toJsonString()
            );
            tasks.put(liquidTask.getLiquidTaskName(), liquidTask);
        }
    }

    /**
     * Walks every stored JSON model and, for game models (bizType 2) that have a service id but no
     * live entry under their name, notifies the card manager with false. Blank or unparsable
     * entries are skipped. Example: stored models A and B, both bizType 2, with tasks holding only
     * A: only B's card gets the update.
     */
    public void cleanAbnormalGameTasks(Context context) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "cleanGameTaskWhenMCSExitAbnormal:");
        }
        synchronized (lock) {
            List<String> modelList = cache2.TaskCache.Holder.INSTANCE.getAllValues();
            if (modelList == null || modelList.isEmpty()) {
                return;
            }
            for (String model : modelList) {
                if (TextUtils.isEmpty(model)) {
                    continue;
                }
                LiquidTaskInfoModel taskInfoModel = LiquidTaskInfoModel.fromJson(model);
                if (taskInfoModel == null) {
                    continue;
                }
                if (taskInfoModel.getBizType() != 2
                        || tasks.containsKey(taskInfoModel.getLiquidTaskName())) {
                    continue;
                }
                if (!TextUtils.isEmpty(taskInfoModel.getServiceId())) {
                    cardManager.notifyTaskUpdate(context, false, taskInfoModel.getServiceId(), taskInfoModel);
                }
            }
        }
    }

    /**
     * Runs without the lock; the ConcurrentHashMap iterator allows concurrent changes. An entry is
     * dropped only when its task's checkTimeoutAndCancel returns true.
     */
    public void removeFinishedTasks() {
        Iterator<Map.Entry<String, LiquidTask>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LiquidTask> entry = iterator.next();
            if (entry != null && entry.getValue() != null) {
                if (entry.getValue().checkTimeoutAndCancel()) {
                    iterator.remove();
                }
            }
        }
    }

    public int size() {
        return tasks == null ? 0 : tasks.size();
    }

    public final ConcurrentHashMap<String, LiquidTask> getTaskMap() {
        return tasks;
    }

    /**
     * Returns the task stored under the model's exact name. Otherwise it looks up by package name
     * and, if that finds a group, returns the group's sub task for the model. A non-group or
     * missing package match gives null, and nothing is created or stored.
     */
    public LiquidTask getOrCreateTask(LiquidTaskInfoModel model) {
        synchronized (lock) {
            LiquidTask existingTask = tasks.get(model.getLiquidTaskName());
            if (existingTask != null) {
                return existingTask;
            }
            LiquidTask task = getTaskByModel(model);
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(
                        TAG,
                        "getLiquidTaskWithTaskName -- end " + model.getLiquidTaskName()
                                + " task is null :" + (task == null)
                );
            }
            if (!(task instanceof GroupLiquidTask)) {
                return null;
            }
            return ((GroupLiquidTask) task).getSubTask(model);
        }
    }

    /**
     * Never returns null. An exact-name hit goes to groupTask or otherTask; a package-name hit
     * goes to groupTask or singleTask. TaskDispatcher.obtainTask relies on this split: otherTask
     * is updated in place, while singleTask has another name in the same package and gets wrapped
     * into a new group.
     */
    public RelatedTasks getRelatedTasks(LiquidTaskInfoModel model) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "getRelatedTasksFromCache -- " + model.getLiquidTaskName());
        }
        synchronized (lock) {
            LiquidTask existingTask = tasks.get(model.getLiquidTaskName());
            if (existingTask != null) {
                if (existingTask instanceof GroupLiquidTask) {
                    return new RelatedTasks((GroupLiquidTask) existingTask, null, null);
                } else if (existingTask instanceof DownloadLiquidTask) {
                    // The second constructor argument is otherTask.
                    return new RelatedTasks(null, (DownloadLiquidTask) existingTask, null);
                } else {
                    return new RelatedTasks(null, null, null);
                }
            }
            LiquidTask task = getTaskByModel(model);
            if (task instanceof GroupLiquidTask) {
                return new RelatedTasks((GroupLiquidTask) task, null, null);
            } else if (task instanceof DownloadLiquidTask) {
                // The third constructor argument is singleTask.
                return new RelatedTasks(null, null, (DownloadLiquidTask) task);
            } else {
                return new RelatedTasks(null, null, null);
            }
        }
    }

    public static class RelatedTasks {
        public final GroupLiquidTask groupTask;
        public final DownloadLiquidTask singleTask;
        public final DownloadLiquidTask otherTask;

        /**
         * Arguments come in the order group, other, single, which differs from the field order.
         */
        public RelatedTasks(GroupLiquidTask groupTask, DownloadLiquidTask otherTask, DownloadLiquidTask singleTask) {
            this.groupTask = groupTask;
            this.singleTask = singleTask;
            this.otherTask = otherTask;
        }

    }

    public ConcurrentHashMap<String, String> getAliases() {
        return aliases;
    }

    public LiquidTask getTaskByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (lock) {
            return tasks.get(name);
        }
    }

    public LiquidTask getTaskByModel(LiquidTaskInfoModel model) {
        if (model == null) {
            return null;
        }
        return getTaskByPackageName(model.getPackageName());
    }

    /**
     * The package must sit between dashes in the key: package com.x matches key a-com.x-1 but not
     * a-com.xy-1. The first match in the map's iteration order wins, so when one package has
     * several tasks, which one comes back is not fixed.
     */
    public LiquidTask getTaskByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String taskName = "";
        String clue = "-" + packageName + "-";
        Set<String> taskNames = tasks.keySet();
        for (String key : taskNames) {
            if (!TextUtils.isEmpty(key) && key.contains(clue)) {
                taskName = key;
                break;
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "getTaskForPkgName -- " + packageName);
        }
        return tasks.get(taskName);
    }

    /**
     * Tries the exact name first, then a package-name match. Unlike getRelatedTasks, it returns
     * whatever task it finds, of any type.
     */
    public LiquidTask getTaskFromCache(LiquidTaskInfoModel model) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "getTaskFromCache -- " + model.getLiquidTaskName());
        }
        synchronized (lock) {
            LiquidTask task = tasks.get(model.getLiquidTaskName());
            if (task == null) {
                task = getTaskByModel(model);
            }
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(
                        TAG,
                        "getTaskFromCache -- end " + model.getLiquidTaskName()
                                + " task is null :" + (task == null)
                );
            }
            return task;
        }
    }

    /**
     * Unlike getTaskByPackageName, this matches pkgName anywhere in the key, without dashes. A
     * group contributes one trace id per sub task; any other task contributes its own trace id.
     */
    public List<String> getTaskIdsForPkgName(String pkgName) {
        Set<String> taskNames = tasks.keySet();
        List<String> taskIdList = new ArrayList<>();
        for (String key : taskNames) {
            if (!TextUtils.isEmpty(key) && key.contains(pkgName)) {
                LiquidTask liquidTask = tasks.get(key);
                if (liquidTask instanceof GroupLiquidTask) {
                    List<String> subTaskIds = ((GroupLiquidTask) liquidTask).getSubTaskList().stream()
                            .map(DownloadLiquidTask::getTraceId)
                            .collect(Collectors.toList());
                    taskIdList.addAll(subTaskIds);
                } else {
                    taskIdList.add(liquidTask.getTraceId());
                }
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "getTaskIdListForPkgName -list- " + taskIdList);
        }
        return taskIdList;
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    /**
     * The map key is the caller's, but the JSON copy is still stored under the task's own name, so
     * the two stores can hold one task under different keys.
     */
    public void putTask(String key, LiquidTask liquidTask) {
        if (liquidTask == null) {
            return;
        }
        synchronized (lock) {
            cache2.TaskCache.Holder.INSTANCE.putString(
                    liquidTask.getLiquidTaskName(),
                    liquidTask.getTaskModel().toJsonString()
            );
            tasks.put(key, liquidTask);
        }
    }

    /**
     * Returns true in every branch. Group and game tasks are removed under their own name only, a
     * download task goes through the scan below, and any other type changes nothing.
     */
    public boolean removeTask(LiquidTask liquidTask) {
        if (liquidTask == null) {
            return true;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "removeTask -- will remove :" + liquidTask.getLiquidTaskName());
        }
        synchronized (lock) {
            if (liquidTask instanceof GroupLiquidTask) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "removeTask groupTask");
                }
                tasks.remove(liquidTask.getLiquidTaskName());
            } else if (liquidTask instanceof GameLiquidTask) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "removeTask game task ");
                }
                tasks.remove(liquidTask.getLiquidTaskName());
            } else if (liquidTask instanceof DownloadLiquidTask) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "removeTask single task :" + liquidTask.getLiquidTaskName());
                }
                // A download task may sit inside groups keyed by its name or its package, so every
                // non-game entry is checked rather than one key. A group left empty goes too, unless
                // it has a card: the card's destroy finds it by name, ends it and removes it.
                Iterator<Map.Entry<String, LiquidTask>> iterator = tasks.entrySet().iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, LiquidTask> next = iterator.next();
                        if (next == null) {
                            continue;
                        }
                        LiquidTask value = next.getValue();
                        if (value instanceof GameLiquidTask) {
                            continue;
                        }
                        String key = next.getKey();
                        if (TextUtils.equals(key, liquidTask.getLiquidTaskName())) {
                            if (value instanceof GroupLiquidTask) {
                                ((GroupLiquidTask) value).removeSubTask(liquidTask);
                                if (((GroupLiquidTask) value).getSubTaskList().isEmpty() && value.getCard() == null) {
                                    iterator.remove();
                                }
                            } else if (value instanceof DownloadLiquidTask) {
                                iterator.remove();
                            }
                        } else if (key.contains(liquidTask.getPackageName())) {
                            if (value instanceof GroupLiquidTask) {
                                ((GroupLiquidTask) value).removeSubTask(liquidTask);
                                if (((GroupLiquidTask) value).getSubTaskList().isEmpty() && value.getCard() == null) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Only tasks whose cancelTask returns false are removed and destroyed. Removal comes before
     * onDestroy. Mutating the map while iterating its key set is tolerated by ConcurrentHashMap.
     */
    public void removeTaskWhenPackageRemoved(String packageName, TaskDispatcher dispatcher) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "removeTaskWhenPackageRemoved -- packageName: " + packageName);
        }
        Set<String> taskNames = tasks.keySet();
        for (String key : taskNames) {
            // This is a plain substring match, so package com.a also hits the tasks of com.ab.
            if (!TextUtils.isEmpty(key) && key.contains(packageName)) {
                LiquidTask task = tasks.get(key);
                if (task != null && !task.cancelTask()) {
                    removeTask(task);
                    task.onDestroy(dispatcher.getContext(), task.getCard());
                }
            }
        }
    }

    /**
     * The alias goes into tasks, not aliases, so both names reach one task object. Removing a
     * group or game task by its own name leaves the alias key in place.
     */
    public void addAlias(String fromAlias, String reAlias) {
        if (TextUtils.isEmpty(fromAlias) || TextUtils.isEmpty(reAlias)) {
            return;
        }
        synchronized (lock) {
            LiquidTask task = tasks.get(fromAlias);
            tasks.put(reAlias, task);
        }
    }

}
