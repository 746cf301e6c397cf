/*
 * Filters and groups a batch of liquid task requests for one package, then hands the groups to the
 * shared TaskDispatcher. dispatchTasks first reads a per-package int flag from the
 * cache2.TaskCache holder. When that flag is 1 and no live task blocks it,
 * shouldRejectBatchRequest compares the batch against persisted task histories and may reject and
 * report the whole batch. Requests that get through must pass TaskHelper checks. They are then
 * de-duplicated by trace ID and target entity and grouped by task name, and TaskHelper.dispatchMap
 * drives the notifier through a listener.
 */
package liquid.dispatch;

import app.dispatch.BatchFailureCallback;
import app.liquid.task.LiquidTask;
import app.log.McsLog;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiquidTaskBatchDispatcher {
    public static final String TAG = "b";
    public final Context context;
    /**
     * LiquidTaskManager passes its own TaskCache, TaskHelper and TaskDispatcher instances here, so
     * tasks cached or dispatched by either class are visible to both.
     */
    public final TaskCache taskStore;
    public final TaskHelper taskFilter;
    public final TaskDispatcher notifier;

    /**
     * 构造函数 - 接收所有组装好的依赖
     *
     * @param context  上下文
     * @param store    任务缓存
     * @param filter   任务过滤
     * @param notifier  事件派发
     */
    public LiquidTaskBatchDispatcher(Context context, TaskCache store, TaskHelper filter, TaskDispatcher notifier) {
        this.context = context;
        this.taskStore = store;
            this.taskFilter = filter;
            this.notifier = notifier;
    }

    public static List<LiquidTaskInfoModel> newTaskList(final String s) {
        return new ArrayList<>();
    }

    /**
     * Static accessor that the anonymous listener in dispatchTasks uses to reach the notifier of
     * the enclosing instance.
     */
    public static TaskDispatcher getNotifier(final LiquidTaskBatchDispatcher liquidTaskBatchDispatcher) {
        return liquidTaskBatchDispatcher.notifier;
    }

    public static List<LiquidTaskInfoModel> emptyTaskList(final String s) {
        return new ArrayList<>();
    }

    /**
     * A null or empty batch returns without calling mapper. Every other exit path does call
     * mapper.onFailedBatch(). The package name comes from the first request, and requests
     * that fail isPackageTask for that package are skipped.
     */
    public void dispatchTasks(List<LiquidTaskInfoModel> requests, BatchFailureCallback mapper) {
        if (requests == null || requests.isEmpty()) {
            return;
        }

        // 获取该批次中的主要包名
        String packageName = ((LiquidTaskInfoModel) requests.stream().findFirst().get()).getPackageName();

        // 检查历史状态
        if (cache2.TaskCache.Holder.INSTANCE.getIntFallback(packageName, -1) == 1) {
            // handleCardDestroy saves 1 under the package name when it ends a task with exit
            // status 4. A package with no saved flag reads as -1 and skips this block.
            McsLog.debugLogTagged(TAG, "用户已关闭流体云卡片，需要检查历史任务状态");
            final LiquidTask task = taskStore.getTaskByPackageName(packageName);

            // The history check runs only when no task is cached for the package or the cached one
            // also ended with status 4. A live task with any other status lets the batch through
            // and leaves the flag at 1.
            if (task == null || task.getExitStatus() == 4) {
                if (shouldRejectBatchRequest(requests, packageName)) {
                    if (mapper != null) {
                        mapper.onFailedBatch();
                    }
                    return;
                }
                // Once a batch is not rejected, the flag goes back to -1, so later batches for
                // this package skip the history check until it is set to 1 again.
                cache2.TaskCache.Holder.INSTANCE.saveInt(packageName, -1);
            }
        }

        // 符合条件任务分配
        Map<String, List<LiquidTaskInfoModel>> grouped = new LinkedHashMap<>();

        // Maps a target entity name to the trace ID of the first accepted request for it that had
        // no cached task.
        Map<String, String> traceIds = new HashMap<>();
        boolean isValidTrace;
        HashSet<String> packageTraceIds = new HashSet<>();

        // 符合条件任务构建
        for (LiquidTaskInfoModel t : requests) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "constructLiquidTaskAndDispatch -- begin ");
            }

            if (!taskFilter.isPackageTask(packageName, t)) {
                continue;
            }

            if (taskFilter.isTaskPending(t)) {
                // Accepted trace IDs are kept as a set, so this test is an exact match on the
                // whole trace ID.
                isValidTrace = !packageTraceIds.contains(t.getTraceId());
                LiquidTask task = taskStore.getTaskFromCache(t);

                // Example: requests with trace IDs t1, t1, t2. The first t1 and the t2 reach
                // isTaskReady with true. The second t1 gets false if the first one was accepted,
                // because only accepted IDs enter the set.
                if (taskFilter.isTaskReady(t, task, false, isValidTrace)) {
                    // 记录已处理过的 traceId
                    if (isValidTrace) {
                        packageTraceIds.add(t.getTraceId());
                    }

                    // 新任务按目标实体登记首个 traceId
                    if (task == null) {
                        // For a request with no cached task, the first one per target entity
                        // records its trace ID and is grouped. A later one for the same entity is
                        // dropped unless matchesRelated accepts it against this map.
                        if (!traceIds.containsKey(t.getTargetEntityName())) {
                            traceIds.put(t.getTargetEntityName(), t.getTraceId());
                        } else if (!taskFilter.matchesRelated(t, traceIds)) {
                            continue;
                        }
                    }
                    final String taskName = t.getLiquidTaskName();
                    // The LinkedHashMap keeps groups in the order their task names first appear in
                    // the batch.
                    final List<LiquidTaskInfoModel> list = grouped.computeIfAbsent(taskName, new StringToListFunction(0));
                    list.add(t);
                    grouped.put(taskName, list);
                }
            }
        }
        traceIds.clear();


        if (grouped.isEmpty()) {
            if (mapper != null) {
                mapper.onFailedBatch();
            }
            return;
        }


        // 按任务名分组派发
        taskFilter.dispatchMap(packageName, grouped, true, new LiquidTask.BatchTaskListener() {
            @Override
            public void onTaskBatch(final String name, final List<LiquidTaskInfoModel> list) {
                getNotifier(LiquidTaskBatchDispatcher.this).dispatchGroup(name, list, true);
            }
            @Override
            public void onComplete() {
                // The batch callback runs before the notifier flushes pending tasks.
                BatchFailureCallback callback = mapper;
                if (callback != null) {
                    callback.onFailedBatch();
                }
                getNotifier(LiquidTaskBatchDispatcher.this).flushPendingTasks();
            }
        });
    }

    /**
     * 历史任务的 exitStatus 均为 4 时拒绝本批请求，并上报被拒绝的任务
     */
    public final boolean shouldRejectBatchRequest(List<LiquidTaskInfoModel> list, String packageName) {
        if (list == null || list.isEmpty()) return false;


        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "shouldRejectBatchRequest\uff0cpackageName: " + packageName + ", count: " + list.size());
        }

        // 收集需要检查的任务名
        HashSet<String> aliasSet = new HashSet<>();
        // Names are de-duplicated so each stored history is read once, and null models and empty
        // names are left out.
        for (LiquidTaskInfoModel model : list) {
            if (model != null && !TextUtils.isEmpty(model.getLiquidTaskName())) {
                aliasSet.add(model.getLiquidTaskName());
            }
        }

        for (String key : aliasSet) {
            String jsonStr = cache2.TaskCache.Holder.INSTANCE.getString(key, "");
            try {
                LiquidTaskInfoModel historicalModel = LiquidTaskInfoModel.fromJson(jsonStr);
                // A single name with no parseable history, or with a status other than 4, accepts
                // the whole batch. Example: N1 stored with status 4 and N2 with status 5 by
                // pauseTaskInternal makes the loop return false at N2.
                if (historicalModel == null) {
                    return false;
                }

                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "shouldRejectBatchRequest() -- historicalModel:" + historicalModel.toString());
                }

                if (historicalModel.getTaskExitStatus() != 4) {
                    return false;
                }
            } catch (Exception e) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG, "Error in happened parse json obj :" + e.toString());
                }
            }
        }

        // 统一上报所有被拒绝的任务
        reportRejectedTasks(list);
        return true;
    }

    /**
     * Records event code 40 on each non-null request's remote callback, with its trace ID, current
     * status and request ID.
     */
    public final void reportRejectedTasks(List<LiquidTaskInfoModel> tasks) {
        if (tasks == null) return;

        for (LiquidTaskInfoModel model : tasks) {
            if (model == null) continue;

            model.getRemoteCallback().recordEvent(
                    model.getTraceId(),
                    40,
                    model.getCurrentStatus(),
                    model.getRequestId()
            );
        }
    }
}
