/*
 * Runs one download-type liquid task: incoming status models are checked, reported to statistics
 * and shown on a seedling card through a LiquidTaskDisplay. Single models go through
 * updateTaskModel and batches through updateBatchTasks. Each model is reported by
 * reportStatusChange before it is applied, and checkStatusLegality then decides whether it is
 * accepted, ignored or exits the task. Button clicks either toggle pause and continue by feeding a
 * cloned model back in, or open a jump action; body clicks always open the manager action. The
 * field userClickPauseTimeMillis is set by the pause click and read by handleNewTask and
 * reportStatusChange, so that for a short window after a pause, stale updates neither refresh the
 * UI nor report twice.
 */
package com.heytap.mcs.liquid.service.download;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.addition.category.StringLogger;
import com.heytap.mcs.liquid.card.manager.LiquidCardManagerFactory;
import com.heytap.mcs.liquid.config.LiquidTraceIdStore;
import com.heytap.mcs.liquid.model.ActionResult;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notification.LogHelper;
import app.launch.JumpAction;
import app.dispatch.MessageStore;
import app.seedling.CardContentProvider;
import app.liquid.task.LiquidTask;
import actions.ActionFactory;
import card.ButtonCard;
import cache2.TaskCache;
import liquid.statistic.LiquidStatisticUtil;
import liquid.display.LiquidTaskDisplay;
import liquid.dispatch.BatchDispatchJob;
import liquid.dispatch.ChainGraphFactory;
import liquid.dispatch.LiquidTaskManager;
import liquid.dispatch.TaskExecutors;
import app.card.CardShowResult;
import tracking.ActionTracker;

public class DownloadLiquidTask extends LiquidTask implements LiquidTaskDisplay.UriCallback {

    /**
     * Log tag for every log call in this class.
     */
    public static final String TAG3 = "b";

    /**
     * 用户暂停点击动作后的有效时间窗口(ms)
     */
    public static final int USER_PAUSE_WINDOW_MS = 1500;

    /**
     * 错误码映射表
     */
    public static final Map<Integer, Integer> ERROR_CODE_MAPPING = new HashMap<>();
    /**
     * Created in the constructor from the model and the inherited pushManager. It is the action
     * delegate, and it supplies the button text used as the task name, the progressing flag and
     * the card listener. Its current status drives the pause checks, and isFinished lets the task
     * exit.
     */
    public final LiquidTaskDisplay uiController;

    /**
     * 定义业务状态常量
     */
    public @interface LiquidStatus {
        /**
         * These constants are compared both with stateController states and with model statuses.
         * isExitable and updateSingleTask compare against 6 and 5 directly, which are the same
         * values as STATUS_CANCEL_REQUESTED and STATUS_LOADING.
         */
        int STATUS_IDLE = 0;
        int STATUS_READY = 1;
        int STATUS_PAUSED = 2;
        int STATUS_FAILED = 3;
        int STATUS_CANCELLED = 10;
        int STATUS_LOADING = 5;
        int STATUS_CANCEL_REQUESTED = 6;
        int STATUS_WAITING = 7;
        int STATUS_COMPLETE = 8;
        int STATUS_INSTALLED = 9;
    }

    public @interface ActionType {
        /**
         * Action names passed to reportDownloadProcess, either directly by the button click or
         * chosen by reportStatusChange from a status transition.
         */
        String ACTION_PAUSE = "pause";
        String ACTION_CONTINUE = "continue";
        String ACTION_RETRY = "retry";
    }

    public @interface ClickSource {
        /**
         * Sent as the $clickArea$ placeholder in text form: "1" from the button path and "2" from
         * the body path.
         */
        int CLICK_BUTTON = 1;
        int CLICK_BODY = 2;
    }

    /**
     * 显示类型
     */
    public @interface ShowType {
        /**
         * Only SHOW_TYPE_NORMAL is sent, as the $liquidShowType$ placeholder.
         */
        String SHOW_TYPE_NORMAL = "1";
        String SHOW_TYPE_ALT = "2";
    }

    /**
     * 远程回调
     */
    public MessageStore remoteCallback;

    /**
     * 用户点击暂停操作的时间戳
     * -1表示未点击或已处理
     */
    public volatile long userClickPauseTimeMillis = -1L;

    /**
     * The group whose first sub-task this is, or null.
     */
    public GroupLiquidTask parentTask;

    static {
        // If a put throws, the exception is only logged. Entries added before it remain, and the
        // rest of the table is skipped.
        try {
            // exitTask maps codes through this table, and unmapped codes pass through unchanged.
            // Example: 15 is reported as 37, while 40 stays 40. The table is written only here.
            ERROR_CODE_MAPPING.put(14, 37);
            ERROR_CODE_MAPPING.put(15, 37);
            ERROR_CODE_MAPPING.put(23, 37);
            ERROR_CODE_MAPPING.put(29, 38);
            ERROR_CODE_MAPPING.put(33, 38);
        } catch (IllegalArgumentException | ClassCastException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG3, "ERROR_CODE_MAPPING init failed: " + e.toString());
            }
        }
    }

    public void setParentTask(GroupLiquidTask parentTask) {
        this.parentTask = parentTask;
    }

    public DownloadLiquidTask(Context context, LiquidTaskInfoModel model, String source) {
        // Defaults isFrontApp to true, so this constructor always reports the download start.
        this(context, model, true, source);
    }

    public DownloadLiquidTask(Context context, LiquidTaskInfoModel model, boolean isFrontApp, String source) {
        // The chain passed to the super constructor is built from the model's loading type and
        // current status. The display is created afterwards because it needs pushManager, which
        // the super constructor sets up.
        super(context, model, ChainGraphFactory.buildChain(model.getLoadingType(), model.getCurrentStatus()), source);
        this.uiController = new LiquidTaskDisplay(context, model, pushManager);
        // Taken from the first model; updateTaskModel replaces it later when an accepted model
        // carries a callback of its own.
        this.remoteCallback = model.getRemoteCallback();
        if (isFrontApp) {
            LiquidStatisticUtil.reportDownloadBegin(context, model, String.valueOf(model.getPercent()));
        }
    }

    @Override
    public boolean isExitable() {
        // The task can exit once the display reports that it is finished, or while the state is 6
        // (cancel requested).
        return uiController.isFinished() || stateController.getCurrentState() == 6;
    }

    /**
     * 判断任务是否可以显示
     */
    @Override
    public boolean isDisplayable() {
        int currentState = stateController.getCurrentState();
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("inFinishState : currentState :", currentState, TAG3);
        }
        // The finished state depends on the loading type. COMPLETE always counts, but LOADING
        // counts only for loading type 2. Example: loading type 1 with state 5 returns false.
        if (currentState == LiquidStatus.STATUS_COMPLETE) {
            return true;
        } else if (getLoadingType() == 2 && currentState == LiquidStatus.STATUS_LOADING) {
            return true;
        }
        return false;
    }

    /**
     * 检查任务是否已完成（终态）
     */
    @Override
    public boolean isInFinishState() {
        int currentState = stateController.getCurrentState();
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("inFinishState : currentState :", currentState, TAG3);
        }
        // Same rule as isDisplayable, with CANCELLED also counted as final. onUriReady uses this
        // check to schedule its delayed message.
        if (currentState == LiquidStatus.STATUS_CANCELLED ||
                currentState == LiquidStatus.STATUS_COMPLETE) {
            return true;
        } else if (getLoadingType() == 2 &&
                currentState == LiquidStatus.STATUS_LOADING) {
            return true;
        }
        return false;
    }

    /**
     * 检查任务状态是否为取消状态
     */
    @Override
    public boolean isCancelStatus(int state) {
        // Only 6 counts; handleNewTask passes the task's current state here, not the incoming
        // model's status.
        return state == LiquidStatus.STATUS_CANCEL_REQUESTED;
    }

    @Override
    public int getCardType() {
        return 1;
    }

    /**
     * 处理取消任务
     */
    @Override
    public void notifyCancel(String pkg, String traceId) {
        //数据保存
        TaskCache.Holder.INSTANCE.putString(taskModel.getLiquidTaskName(), taskModel.toJsonString());
        // The current task model is cached first in every case; the pending message is removed
        // only when a callback exists.
        if (remoteCallback != null) {
            remoteCallback.removeMessage(traceId);
        }
    }

    @Override
    public void exitTask(LiquidTaskInfoModel model, int code) {
        // Code -2 comes from updateTaskModel when a status is illegal. That case also pauses the
        // task internally and reports the current state along with the code. Other codes, such as
        // 24 from onUriReady and 41 from updateTaskModel, get only the plain failure report.
        if (code == -2) {
            LiquidTaskManager.getInstance().pauseTaskInternal(model, true);
            LiquidStatisticUtil.reportBroadcastFailureWithStatus(this.context, model, code, this.stateController.getCurrentState());
        } else {
            LiquidStatisticUtil.reportBroadcastFailure(this.context, model, code);
        }
        // The callback is read from the model passed in, not from the field, so a model carrying
        // its own callback is answered there.
        MessageStore callback = model.getRemoteCallback();
        if (callback != null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG3, "onFailed() : remoteCallback:" + String.valueOf(remoteCallback) +
                        "newLiquidModel remoteCallback:" + model.getRemoteCallback().toString());
            }
            int errCode = ERROR_CODE_MAPPING.getOrDefault(code, code);
            callback.recordEvent(model.getTraceId(), errCode, model.getCurrentStatus()
                    , model.getRequestId());
        }
    }

    /**
     * 上报卡片状态
     */
    @Override
    public void reportCardState(String pkg, String traceId, int state) {
        // Forwards the state keyed by trace id; does nothing when no callback is set.
        if (remoteCallback != null) {
            remoteCallback.setMessageStatus(traceId, state);
        }
    }

    /**
     * 处理新任务
     */
    @Override
    public void handleNewTask(LiquidTaskInfoModel lastModel) {
        // When the current state is a cancel request, the task marks exit status 5, updates the
        // card with false, saves the model and drops its pending message. No UI refresh happens in
        // that case.
        boolean needUile = isCancelStatus(getState());
        boolean updateUI = false;
        if (needUile) {
            setExitStatus(5);
            if (McsLog.isLogOrHLogEnabled())
                McsLog.debugLogTagged(TAG3, "newStatusIncoming -- newTaskStatusCancel continue current status:" + getState());
            if (seedlingCard != null) {
                this.cardManager.notifyTaskUpdate(this.context, false, seedlingCard.getServiceInstanceId(),lastModel);
            }
            notifyCancel(lastModel.getPackageName(), lastModel.getTraceId());
            return;
        }

        boolean needUpdateUI = false;
        // Inside the window the timestamp is left set, which sends control into the click branch
        // below. Outside it the timestamp is cleared to -1, so a later click starts a new window.
        if (userClickPauseTimeMillis > 0L && Math.abs(userClickPauseTimeMillis - System.currentTimeMillis()) <= USER_PAUSE_WINDOW_MS) {
            needUpdateUI = false;
        } else {
            needUpdateUI = true;
            userClickPauseTimeMillis = -1L;
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("updateNewTaskInfoModeAndStatusIncomingBatch() -- [user pause click] 1 after judge need updateUI:", needUpdateUI, TAG3);
        }
        //处理新任务
        int newStatus = lastModel.getCurrentStatus();
        // dispatchUserPauseUpdate sets this flag on the model it re-dispatches after a pause
        // click. An echo with status 1 or 2 then does not overwrite the UI.
        if (lastModel.releaseUserPauseAction == 1) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG3, "updateNewTaskInfoModeAndStatusIncomingBatch() -- [user pause click] 2 will deal releaseUserPauseAction");
            }
            //新状态为暂停或者运行时不更新
            if (lastModel.getCurrentStatus() == 2 || lastModel.getCurrentStatus() == 1) {
                needUpdateUI = false;
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG3, "updateNewTaskInfoModeAndStatusIncomingBatch() -- [user pause click]  UI status is :" + uiController.getCurrentStatus() + ", new model status is :" + newStatus + " and in userClickPauseActionTimeline:" + userClickPauseTimeMillis + " needUpdateUI :" + needUpdateUI);
        }
        // With a pending click, the UI is refreshed unless it already shows paused and the new
        // status is 1 or 2; needUpdateUI is ignored on this path. Example: a new status of 3
        // inside the window still refreshes. Without a click, paused over paused is skipped and
        // every other case follows needUpdateUI.
        if (userClickPauseTimeMillis != -1L) {//点击了暂停
            if (uiController.getCurrentStatus() == 2 && (newStatus == 1 || newStatus == 2)) {
                //不需要更新
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG3, "updateNewTaskInfoModeAndStatusIncomingBatch() -- [user pause click] 3 UI status is : STATE_PAUSE , new model status is :" + newStatus + " and in userClickPauseActionTimeline != -1l  needUpdateUI :false");
                }
            } else {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG3, "updateNewTaskInfoModeAndStatusIncomingBatch() -- [user pause click] 4 UI status is :" + uiController.getCurrentStatus() + ", new model status is :" + newStatus + " and in userClickPauseActionTimeline != -1l  needUpdateUI :true");
                }
                //需要更新
                updateUI = true;
            }
        } else {
            if (uiController.getCurrentStatus() == 2 && newStatus == 2) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG3, "updateNewTaskInfoModeAndStatusIncomingBatch() -- [user pause click] 5 UI status is :" + uiController.getCurrentStatus() + ", new model status is :" + newStatus + " and in userClickPauseActionTimeline == -1l  needUpdateUI :true");
                }
            } else {
                updateUI = needUpdateUI;
            }
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG3, "updateNewTaskInfoModeAndStatusIncomingBatch() -- [user pause click] 6 after judge need updateUI:" + updateUI);
        }


        if (updateUI) {
            // The listener receives the incoming model itself, not the task's stored model.
            this.getTaskListener().onTaskReady(lastModel);
        }
    }

    /**
     * 处理按钮点击
     */
    @Override
    public void onCardAdded(String source) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG3, "buttonClick -- ");
        }
        // A deep clone is used because its status is changed below. Starting from pendingModel
        // lets a click act on the newest accepted model, and the stored models stay untouched
        // until onNewStatusIncoming processes the clone.
        LiquidTaskInfoModel newModel = pendingModel != null
                ? pendingModel : taskModel;
        newModel = LiquidTaskInfoModel.deepCloneModel(newModel);
        // Paused becomes continue: the clone is set to READY, reported, and fed in with true. The
        // trace request's result is not used.
        if (stateController.getCurrentState() == LiquidStatus.STATUS_PAUSED) {
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "continue", true, null, source, "button", "", false);
            newModel.setCurrentStatus(LiquidStatus.STATUS_READY);

            LiquidStatisticUtil.reportDownloadProcess(context, newModel, ActionType.ACTION_CONTINUE);
            this.onNewStatusIncoming(newModel, true);
            this.sendActionTrace(taskModel.getTraceId());

        } else if (stateController.getCurrentState() == LiquidStatus.STATUS_READY) {
            // The timestamp is recorded before onNewStatusIncoming, so any handleNewTask call
            // within 1500 ms treats updates as echoes of this click.
            userClickPauseTimeMillis = System.currentTimeMillis();
            if (McsLog.isLogOrHLogEnabled())
                McsLog.debugLogTagged(TAG3, "buttonClick() [user pause click] happened userClickPauseActionTimeline :" + userClickPauseTimeMillis);
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "pause", true, null, source, "button", "", false);
            newModel.setCurrentStatus(LiquidStatus.STATUS_PAUSED);

            LiquidStatisticUtil.reportDownloadProcess(context, newModel, ActionType.ACTION_PAUSE);
            this.onNewStatusIncoming(newModel, true);
            if (McsLog.isLogOrHLogEnabled())
                McsLog.debugLogTagged(TAG3, "buttonClick() [user pause click] happened userClickPauseActionTimeline : after get result from sdk:" + (System.currentTimeMillis() - userClickPauseTimeMillis));
            try {
                ActionResult result = requestAction(taskModel.getTraceId());
                // A null result is treated as paused; without a callback, requestAction returns
                // code -1, which dispatchUserPauseUpdate ignores. In both cases the clone stays
                // PAUSED.
                int sdkStatus = result == null ? LiquidStatus.STATUS_PAUSED : result.getCode();
                dispatchUserPauseUpdate(newModel, sdkStatus);
            } catch (Exception e) {
                dispatchUserPauseUpdate(newModel, LiquidStatus.STATUS_PAUSED);
            }

        } else {
            // In any other state the click opens a page, and it needs at least one of the two jump
            // infos.
            if (taskModel.getManagerActionInfo() != null || taskModel.getActionInfo() != null) {
                Map<String, String> params = createPlaceholderParams(ClickSource.CLICK_BUTTON + "");
                // Because && binds tighter than ||, this reads (type 2 and LOADING) or (type 1 and
                // COMPLETE). Only a finished task tries the info action first, and it falls back
                // to the manager action if that fails.
                if (taskModel.getLoadingType() == 2 && getState() == LiquidStatus.STATUS_LOADING
                        || taskModel.getLoadingType() == 1 && getState() == LiquidStatus.STATUS_COMPLETE) {
                    if (tryOpenInfoAction(taskModel, params, source)) {
                        return;
                    }
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG3, "buttonClick -- info fail");
                    }
                }

                // tryOpenManagerAction reports its own failure; when it fails, the card is
                // dismissed as well.
                if (!tryOpenManagerAction(taskModel, params, source)) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG3, "buttonClick -- manager fail");
                    }
                    onTaskEnd();
                }
            } else {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG3, "buttonClick -- no jumpInfo");
                }
                // With neither jump info set, the click is reported as failed with key
                // "jump_info_missing".
                LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, "jump_info_missing", source, "button", "", false);
            }
        }
    }

    /**
     * 处理卡片点击
     */
    @Override
    public void onCardRemoved(String source) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG3, "bodyClick -- ");
        }

        // 检查是否有有效的跳转信息
        if (taskModel.getManagerActionInfo() == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG3, "bodyClick -- no jumpInfo");
            }
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, "jump_info_missing", source, "body", "", false);
            return;
        }
        // 创建跳转动作
        Map<String, String> params = createPlaceholderParams(ClickSource.CLICK_BODY + "");
        JumpAction action = ActionFactory.createAction(context, taskModel.getManagerActionInfo(),params);
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG3, "bodyClick -- action:" + action);
        }
        // A null action means the factory could not build one from the info; that case is reported
        // as "jump_info_not_suite", while a failed execute reports the action's own failure key.
        if (action != null) {
            if (action.execute()) {
                LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", true, null, source, "body", "", false);
                ActionTracker.track(this, getDownloadTasks(), action.getPrimaryData());
            } else {
                LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, action.getFailureKey(), source, "body", "", false);
            }
        } else {

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG3, "bodyClick -- jump info not available");
            }
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard, "open_detail_page", false, "jump_info_not_suite", source, "body", "", false);
        }
    }

    /**
     * 显示下载信息
     */
    @Override
    public void startTask(LiquidTaskInfoModel model) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG3, "showLiquidInfo -- " + model.toString());
        }
        // Pushes the model into the display with this task as the callback, so the display can
        // call onUriReady when the card content is ready.
        uiController.updateWithModel(model, this, false);
    }

    @Override
    public void onUriReady(String uri) {
        // Only a task of type 0 that has not started creates a new card. Every later call binds
        // new content to the existing seedlingCard by its stored instance id.
        boolean initFlag = this.taskModel.getTaskType() == 0 && !this.isStarted();

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG3, "LiquidCloudTag singleTask futureTask() -- " + this.getLiquidTaskName() +
                    " is initTask:" + initFlag + "  hasRequestSeedlingCard:" + started + "  isBatchTask:" + pendingUpdate +
                    " liquidTaskName: " + taskModel.getLiquidTaskName()
            );
        }

        ButtonCard cardContentProvider = new ButtonCard(source, initFlag, this.getActionDelegate(),
                this.getBodyClickAction(), this.getTaskName(), this.uiController.isProgressing(), buildClickEvent());
        if (!initFlag) {
            this.cardManager.bindTaskToCard(seedlingCard, taskModel.getServiceCardInstanceId(), cardContentProvider, this.uiController.getListener());
        } else {
            // Marked started before the card is created, so callbacks that arrive during or after
            // creation take the binding path.
            this.setStarted(true);
            CardShowResult result = this.cardManager.createTask(this.context, cardContentProvider, this.uiController.getListener(), null);
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG3, "futureTask \uff1a after showNormal");
            }
            // When the card fails to show, code 24 goes through exitTask and the broadcast failure
            // report, and the task is removed. The task type still becomes 1.
            if (result == null || !result.success) {
                if (McsLog.isLogOrHLogEnabled()) {
                    McsLog.debugLogTagged(TAG3, "futureTask \uff1a after showNormal but card show failed : (showNormalCardResult == null) :" + (result == null) + " ");
                }
                this.exitTask(this.taskModel, 24);
                LiquidTaskManager.getInstance().removeTask(this);
                LiquidStatisticUtil.reportBroadcastFailure(this.context, this.taskModel, 24);
            } else {
                LiquidStatisticUtil.reportSeedlingBroadcast(this.context, this);
                // The instance id is replaced only when the result carries a non-empty one; the
                // stored id is what later bindings use.
                if (!TextUtils.isEmpty(result.instanceId)) {
                    this.taskModel.setServiceCardInstanceId(result.instanceId);
                }
                if (McsLog.isLogOrHLogEnabled()) {
                    StringLogger.appendAndLog(new StringBuilder("futureTask \uff1a after showNormal but card show success serviceInstanceId: "), result.instanceId, TAG3);
                }
            }
            // Set on both the success path and the failure path, so the next callback binds
            // instead of creating again.
            this.taskModel.setTaskType(1);
        }
        if (this.isInFinishState()) {
            // Removing any pending 4097 first keeps only one delayed message queued, due 5000 ms
            // after the latest call that finds the task finished.
            if (this.handler.hasMessages(4097)) {
                this.handler.removeMessages(4097);
            }
            this.handler.sendEmptyMessageDelayed(4097, 5000L);
        }
    }

    @Override
    public String getTaskName() {
        // The card's task name is the display's current button text, so it follows the task
        // status.
        return this.uiController.getButtonText();
    }

    /**
     * 取消显示卡片
     */
    @Override
    public void onTaskEnd() {
        // Does nothing until a card exists; otherwise notifies the card manager with false for
        // this card's instance id and the current model.
        if (seedlingCard != null) {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(TAG3, "cancelDisplayedSeedlingCard -- serviceInstanceId:" + seedlingCard.getServiceInstanceId());
            }
            this.cardManager.notifyTaskUpdate(this.context, false, this.seedlingCard.getServiceInstanceId(),taskModel);
        }
    }

    public int getLoadingType() {
        // Type 2 treats LOADING as done and type 1 treats COMPLETE as done; the display, exit,
        // placeholder and statistics checks all branch on this value.
        return taskModel.getLoadingType();
    }

    @Override
    public CardContentProvider getActionDelegate() {
        return uiController;
    }

    /**
     * 创建占位符参数
     */
    private Map<String, String> createPlaceholderParams(String clickPosition) {
        // Builds the placeholder map passed to ActionFactory.createAction for both click paths.
        Map<String, String> params = new HashMap<>();
        params.put("$clickArea$", String.valueOf(clickPosition));
        params.put("$traceId$", taskModel.getTraceId());
        params.put("$liquidShowType$", ShowType.SHOW_TYPE_NORMAL);

        String liquidStatus;
        // The status value is "2" for failed or cancelled, "1" when finished for the loading type,
        // and "3" otherwise. Example: type 2 in state 5 gives "1", type 1 in state 5 gives "3",
        // and state 3 gives "2" for either type.
        int currentState = getState();
        if (currentState == LiquidStatus.STATUS_FAILED ||
                currentState == LiquidStatus.STATUS_CANCELLED) {
            liquidStatus = "2";
        } else if (taskModel.getLoadingType() == 1
                ? currentState == LiquidStatus.STATUS_COMPLETE
                : currentState == LiquidStatus.STATUS_LOADING) {
            liquidStatus = "1";
        } else {
            liquidStatus = "3";
        }
        params.put("$liquidStatus$", liquidStatus);
        return params;
    }

    /**
     * 尝试执行信息跳转
     */
    public final boolean tryOpenInfoAction(LiquidTaskInfoModel model, Map<String, String> params, String source) {
        // Unlike tryOpenManagerAction, a failure here returns false without a click report,
        // because the caller logs it and tries the manager action next.
        JumpAction infoAction = ActionFactory.createAction(
                context, model.getActionInfo(), params);

        if (infoAction != null && infoAction.execute()) {
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(),
                    cardSize, seedlingCard, "open_detail_page", true, null, source, "button", "", false);

            ActionTracker.track(this, getDownloadTasks(), infoAction.getPrimaryData());
            return true;
        }
        return false;
    }

    /**
     * 尝试执行管理器跳转
     */
    public final boolean tryOpenManagerAction(LiquidTaskInfoModel model, Map<String, String> params, String source) {
        // On success the click is reported and the action's primary data is tracked. On failure
        // the click is reported as failed before returning false, so the caller must not report
        // again.
        JumpAction action = ActionFactory.createAction(context, model.getManagerActionInfo(), params);

        if (action != null && action.execute()) {
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(),
                    cardSize, seedlingCard, "open_detail_page", true, null, source, "button", "", false);
            ActionTracker.track(this, getDownloadTasks(), action.getPrimaryData());
            return true;
        }

        if (action != null) {
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(),
                    cardSize, seedlingCard, "open_detail_page", false, action.getFailureKey(), source, "button", "", false);
        } else {
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(),
                    cardSize, seedlingCard, "open_detail_page", false, "jump_info_not_suite", source, "button", "", false);
        }
        return false;
    }

    /**
     * 派发用户暂停更新
     */
    public final void dispatchUserPauseUpdate(LiquidTaskInfoModel model, int sdkStatus) {
        // Statuses 1 and -1 leave the status the caller set (PAUSED); any other code replaces it.
        // Example: code 3 makes the model FAILED.
        if (sdkStatus != 1 && sdkStatus != -1) {
            model.setCurrentStatus(sdkStatus);
        }
        // Sets the flag read by handleNewTask, so an echo of this pause with status 1 or 2 does
        // not refresh the UI.
        model.setReleaseUserPauseAction(1);
        List<LiquidTaskInfoModel> batch = new LinkedList<>();
        batch.add(model);
        // The model is wrapped in a one-element batch and posted to the dispatch executor instead
        // of being applied on the calling thread.
        BatchDispatchJob job = new BatchDispatchJob(batch, null);
        TaskExecutors.getInstance().postDispatch(job);
    }

    /**
     * 上报进度状态
     */
    public void reportProgressStatus(String pkg, String traceId, int percent) {
        // Forwards the percent keyed by trace id; does nothing when no callback is set.
        if (remoteCallback != null) {
            remoteCallback.setRetryCount(traceId, percent);
        }
    }

    /**
     * 请求操作
     */
    public ActionResult requestAction(String traceId) {
        // Without a callback this returns a result with code -1. With one, fetchMessage may return
        // null, which onCardAdded also treats as paused.
        if (remoteCallback != null) {
            return remoteCallback.fetchMessage(traceId);
        }
        return new ActionResult(-1);
    }

    /**
     * 发送动作跟踪
     */
    public ActionResult sendActionTrace(String traceId) {
        // Same -1 fallback as requestAction when no callback is set.
        if (remoteCallback != null) {
            return remoteCallback.queryMessage(traceId);
        }
        return new ActionResult(-1);
    }

    /**
     * 报告状态变化
     */
    public final void reportStatusChange(LiquidTaskInfoModel model) {
        int statusCode = model.getCurrentStatus();
        // The incoming status is compared with the task's state before the model is applied,
        // because the update methods call this first. Example: READY after FAILED reports retry,
        // and READY after PAUSED reports continue.
        int state = getState();

        String actionType = "";
        switch (statusCode) {
            case LiquidStatus.STATUS_READY:
                if (state == LiquidStatus.STATUS_FAILED) {
                    actionType = ActionType.ACTION_RETRY;
                } else if (state == LiquidStatus.STATUS_PAUSED) {
                    actionType = ActionType.ACTION_CONTINUE;
                }
                break;
            case LiquidStatus.STATUS_FAILED:
            case LiquidStatus.STATUS_CANCELLED:
                // FAILED reports a failure with "1" and CANCELLED with "2"; neither sets an action
                // name.
                LiquidStatisticUtil.reportDownloadFail(context,model,(statusCode == LiquidStatus.STATUS_FAILED)? "1" : "2");
                break;
            case LiquidStatus.STATUS_PAUSED:
                actionType = ActionType.ACTION_PAUSE;
                break;
        }

        int loadingType = getLoadingType();
        // Success is reported when the status reaches the finished state for the loading type:
        // LOADING for type 2 and COMPLETE for type 1.
        switch (loadingType) {
            case 2:
                if (statusCode == LiquidStatus.STATUS_LOADING) {
                    LiquidStatisticUtil.reportDownloadSuccess(context, model);
                }
                break;
            case 1:
                if (statusCode == LiquidStatus.STATUS_COMPLETE) {
                    LiquidStatisticUtil.reportDownloadSuccess(context, model);
                }
                break;
            default:
                break;
        }

        // The process report is skipped while a pause click is pending, because the click path
        // already reported. Without a click, it also needs the UI to show paused or the new status
        // not to be paused. Example: UI status 1 and new status 2 send no pause report.
        if (!TextUtils.isEmpty(actionType) &&
                userClickPauseTimeMillis == -1L &&
                ((uiController.getCurrentStatus() == LiquidStatus.STATUS_PAUSED)
                        || (model.getCurrentStatus() != LiquidStatus.STATUS_PAUSED))) {
            LiquidStatisticUtil.reportDownloadProcess(context, model, actionType);
        }
    }

    @Override
    public LiquidCardManagerFactory.ManagerType getManagerType() {
        return LiquidCardManagerFactory.ManagerType.DOWNLOAD_CARD;
    }

    public boolean updateBatchTasks(@LiquidTask.TaskTypeFlag int taskType, List<LiquidTaskInfoModel> infoList, boolean statusReport) {
        // A null or empty list returns false and leaves pendingUpdate unchanged.
        if (infoList == null || infoList.isEmpty()) {
            return false;
        }

        pendingUpdate = true;
        boolean isSuccess = true;
        for (LiquidTaskInfoModel info : infoList) {
            // The first cancel request stops the loop and returns false: it marks exit status 5,
            // caches the current model and pauses the task. Models before it in the list have
            // already been applied.
            if (info.getCurrentStatus() == LiquidStatus.STATUS_CANCEL_REQUESTED) {
                setExitStatus(5);
                //数据保存
                TaskCache.Holder.INSTANCE.putString(taskModel.getLiquidTaskName(), taskModel.toJsonString());
                LiquidTaskManager.getInstance().pauseTaskInternal(taskModel, true);
                return false;
            }
            info.setTaskType(taskType);

            // The result is computed before being combined with isSuccess, so every model is still
            // applied after a failure; the method returns true only if all succeed.
            boolean result = updateTaskModel(info, statusReport, false);
            isSuccess = isSuccess && result;
        }
        return isSuccess;
    }

    public boolean updateSingleTask(LiquidTaskInfoModel model, boolean statusReport) {
        if (statusReport) {
            // Reported before super.updateModel, so the statistics compare against the state
            // before the update.
            reportStatusChange(model);
        }
        if (model.getLoadingType() == 2) {
            if (model.getCurrentStatus() == LiquidStatus.STATUS_LOADING) {
                model.setCurrentStatus(5);
            }
        } else {
            if (model.getCurrentStatus() == LiquidStatus.STATUS_READY) {
                if (model.getCurrentStatus() == LiquidStatus.STATUS_WAITING) {
                    model.setCurrentStatus(LiquidStatus.STATUS_READY);
                } else if (model.getCurrentStatus() == LiquidStatus.STATUS_COMPLETE) {
                    model.setCurrentStatus(LiquidStatus.STATUS_COMPLETE);
                }
            }
        }
        return super.updateModel(model);
    }

    public boolean updateTaskModel(LiquidTaskInfoModel model, boolean statusReport, boolean isFirstTask) {
        if (statusReport) {
            this.reportStatusChange(model);
        }
        // A trace id found valid in the store rejects the model with exit code 41.
        if (LiquidTraceIdStore.getInstance().isTraceIdValid(model.getTraceId())) {
            this.exitTask(model, 41);
            return false;
        }
        if (model.getCurrentStatus() == LiquidStatus.STATUS_READY && model.getCurrentStatus() == LiquidStatus.STATUS_WAITING) {
            model.setCurrentStatus(LiquidStatus.STATUS_READY);
        }
        // A result of 1 accepts the model and -1 exits the task with code -2. Any other result
        // ignores the model and returns false.
        int verifyCode = checkStatusLegality(model);
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG3, "updateNewTaskInfoModelBatch() status verifyCode :" + verifyCode);
        }
        if (verifyCode == 1) {
            this.pendingModel = model;
            this.updateStatusModel(model, isFirstTask);
            // pendingModel is read again after updateStatusModel, and the callback is replaced
            // only when that model still has one.
            LiquidTaskInfoModel taskInfoModel = this.pendingModel;
            if (taskInfoModel != null && taskInfoModel.getRemoteCallback() != null) {
                this.remoteCallback = model.getRemoteCallback();
            }
        } else if (verifyCode == -1) {
            setExitStatus(5);
            this.exitTask(model, -2);
        }
        return verifyCode == 1;
    }

}
