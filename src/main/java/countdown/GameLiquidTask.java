/*
 * Drives a game-countdown capsule card for one liquid task. A fixed state graph from
 * buildLiquidConfig backs stateController. startTask fetches the app icon URI asynchronously and
 * maps the current state to the card's counting flags. It then creates the card through the
 * GAME_COUNTDOWN manager on first run, or rebinds or updates an existing seedling card. Outcomes
 * go to a ReportCallback and to LiquidStatisticUtil, and card add and remove events both run the
 * body-click jump.
 */
package countdown;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.mcs.liquid.card.manager.LiquidCardManagerFactory;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

import actions.ActionFactory;
import app.dispatch.ReportCallback;
import app.image.loader.ImageManager;
import app.image.loader.UriCallback;
import app.launch.JumpAction;
import app.liquid.task.LiquidTask;
import app.log.McsLog;
import app.seedling.CardContentProvider;
import app.seedling.LiquidTaskHandler;
import card.ActionConfig;
import card.CapsuleCard;
import app.card.CardShowResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import liquid.statistic.LiquidStatisticUtil;
import push.message.LiquidTaskInfoWrapper;
import tracking.ActionTracker;
import state.ChainGraph;

public class GameLiquidTask extends LiquidTask {
    public static final String TAG = "GameLiquidTask";

    /**
     * These are plain int constants used as state ids in stateController; only STATE_CLOSED blocks
     * clicks, and any id above STATE_CREATED counts as finished.
     */
    public @interface CardState {
        int STATE_CREATED = 1;
        int STATE_SHOWN = 2;
        int STATE_UPDATING = 3;
        int STATE_FINISHING = 4;
        int STATE_CLOSED = 5;
    }

    /**
     * Starts as the task's local callback and can be replaced by setLocalCallback; when it is
     * null, notifyCancel, exitTask and reportCardState send nothing.
     */
    public ReportCallback cb;

    public GameLiquidTask(Context c, LiquidTaskInfoModel task) {
        super(c, task, buildLiquidConfig(task.getBizType()), task.getLiquidTaskName());
        cb = task.getLocalCallback();
    }

    /**
     * Builds the same graph for every task: nodes CREATED, SHOWN, UPDATING and FINISHING, plus
     * edges from SHOWN, UPDATING and FINISHING to CLOSED; CREATED has no edge to CLOSED.
     */
    public static ChainGraph buildLiquidConfig(int type) {
        //可以根据业务类型动态变化，目前固定值
        return new ChainGraph.Builder(1).setNodes(CardState.STATE_CREATED, CardState.STATE_SHOWN, CardState.STATE_UPDATING, CardState.STATE_FINISHING)
                .addEdge(CardState.STATE_SHOWN, CardState.STATE_CLOSED)
                .addEdge(CardState.STATE_UPDATING, CardState.STATE_CLOSED)
                .addEdge(CardState.STATE_FINISHING, CardState.STATE_CLOSED).build();
    }

    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    public boolean isExitable() {
        return isInFinishState();
    }

    @Override
    public boolean isDisplayable() {
        return isInFinishState();
    }

    @Override
    public boolean isInFinishState() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "inFinishState() stateController.currentState():" + stateController.getCurrentState());
        }
        // Example: state 1 → false; states 2 to 5 → true. isExitable and isDisplayable both return
        // this value.
        return stateController.getCurrentState() > CardState.STATE_CREATED;
    }

    @Override
    public boolean isCancelStatus(int result) {
        // No result code is ever treated as a cancel.
        return false;
    }

    @Override
    public void notifyCancel(String packageName, String errorReason) {
        if (cb != null) {
            cb.onDetailsUpdated(packageName, errorReason);
        }
    }

    @Override
    public void exitTask(LiquidTaskInfoModel liquidTaskInfoModel, final int errorCode) {
        // The failure statistic is reported even when no callback is set.
        LiquidStatisticUtil.reportBroadcastFailure(context, liquidTaskInfoModel, errorCode);
        if (cb != null) {
            cb.onStateChanged(liquidTaskInfoModel.getPackageName(), liquidTaskInfoModel.getTraceId(), errorCode);
        }
    }

    @Override
    public void reportCardState(String pkg, String trace, int code) {
        if (cb != null) {
            cb.onRetryScheduled(pkg, trace, code);
        }
    }

    @Override
    public void onCardAdded(String serviceInstanceId) {
        // Adding and removing the card both run the body-click handling, with its jump and click
        // statistic.
        handleBodyClick(serviceInstanceId);
    }

    @Override
    public void onCardRemoved(String serviceInstanceId) {
        handleBodyClick(serviceInstanceId);
    }

    @Override
    public void startTask(LiquidTaskInfoModel liquidTaskInfoModel) {
        // Task type 0 means first show: the card is created and the type set to 1, so later calls
        // take the update path.
        final boolean init = liquidTaskInfoModel.getTaskType() == 0;
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "showLiquidInfo liquidTaskInfoModel " + liquidTaskInfoModel + "isInit" + init);
        }
        ImageManager.getInstance(context).getIconUri(liquidTaskInfoModel.getPackageName(), new UriCallback() {

            @Override
            public void onUriReady(@Nullable Uri uri) {
                // Without a URI nothing is shown or updated, and the call only logs.
                if (uri != null) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "onUriAvailable " + uri + " init:" + init + " seedlingCard:" + seedlingCard);
                    }
                    liquidTaskInfoModel.setIconUri(uri);

                    //然后更新显示
                    boolean isFinalCardState = false;
                    boolean successState = false;
                    boolean finishedCountDown = false;
                    // The status is read once so the flags and the branches below agree. Mapping:
                    // UPDATING → final; SHOWN → final and finished countdown; FINISHING → final,
                    // finished and success; CREATED or any other value → success only.
                    final int currentStatus = getCurrentStatus();
                    switch (currentStatus) {
                        case CardState.STATE_UPDATING:
                            isFinalCardState = true;
                            break;
                        case CardState.STATE_FINISHING:
                        case CardState.STATE_SHOWN:
                            finishedCountDown = true;
                            isFinalCardState = true;
                            successState = currentStatus == CardState.STATE_FINISHING;
                            break;
                        case CardState.STATE_CREATED:
                        default:
                            successState = true;
                            break;
                    }
                    // Replaces the inherited pushManager field, which both createTask and
                    // bindTaskToCard receive.
                    pushManager = new ActionConfig(liquidTaskInfoModel.getPackageName(), finishedCountDown);
                    final LiquidTaskHandler liquidCardManager = LiquidCardManagerFactory.createManager(LiquidCardManagerFactory.ManagerType.GAME_COUNTDOWN);
                    final CapsuleCard cardData = new CapsuleCard(liquidTaskInfoModel.getLiquidTaskName(), init, getActionDelegate(), getBodyClickAction(), liquidTaskInfoModel.getCountDown());
                    cardData.setCountingState(isFinalCardState, successState);
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "cardData " + cardData.config.toJson());
                    }

                    // These three states report a broadcast statistic here, whatever the outcome
                    // of the create or update below.
                    if (currentStatus == CardState.STATE_FINISHING || currentStatus == CardState.STATE_SHOWN
                            || currentStatus == CardState.STATE_UPDATING) {
                        LiquidStatisticUtil.reportSeedlingBroadcast(context, GameLiquidTask.this);
                    }
                    if (init) {
                        liquidTaskInfoModel.setTaskType(1);
                        // A null result, or one without success, reports failure code 24;
                        // otherwise a broadcast statistic is reported.
                        CardShowResult result = liquidCardManager.createTask(context, cardData, pushManager, liquidTaskInfoModel);
                        if (result == null || !result.success) {
                            LiquidStatisticUtil.reportBroadcastFailure(context, liquidTaskInfoModel, 24);
                        } else {
                            LiquidStatisticUtil.reportSeedlingBroadcast(context, GameLiquidTask.this);
                        }
                        if (McsLog.logEnabled) {
                            McsLog.debugTagged(TAG, "showNormalCard result: " + (result != null && result.success));
                        }
                    } else {
                        // With no seedling card yet, the update path does nothing.
                        if (seedlingCard != null) {
                            if (McsLog.logEnabled) {
                                McsLog.debugTagged(TAG, "updateData " + uri + " CurrentStatus:" + getCurrentStatus());
                            }
                            // While in UPDATING the card is not rebound; the manager gets only the
                            // service id and the model, not this cardData.
                            if (currentStatus != CardState.STATE_UPDATING) {
                                liquidCardManager.bindTaskToCard(seedlingCard, seedlingCard.getServiceInstanceId(), cardData, pushManager);
                            } else {
                                liquidCardManager.notifyTaskUpdate(context, false, seedlingCard.getServiceId(), liquidTaskInfoModel);
                            }
                        }
                    }

                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG,
                                "showLiquidInfo liquidTaskInfoModel " + liquidTaskInfoModel + " isFinalState:" + isFinalCardState + " isSuccess:" + successState + " isMileStone:" + finishedCountDown);
                    }
                } else {
                    if (McsLog.isLogEnabled()) {
                        McsLog.debugTagged(TAG, "onUriAvailable " + uri);
                    }
                }
            }
        });
    }

    @Override
    public String getTaskName() {
        return "";
    }

    @Override
    public void onTaskEnd() {
        // Pushes a final update for the bound card's service id, using the inherited cardManager
        // and taskModel.
        cardManager.notifyTaskUpdate(context, false, seedlingCard.getServiceId(), taskModel);
    }

    @Override
    public CardContentProvider getActionDelegate() {
        // Wraps taskModel in a new wrapper on each call.
        return new LiquidTaskInfoWrapper(taskModel);
    }

    @Override
    public void onDestroy(@NonNull Context ctx, @NonNull SeedlingCard seedlingCard) {
        super.onDestroy(ctx, seedlingCard);
        // After the superclass cleanup, cards whose service id differs from this task's are
        // ignored.
        if (!TextUtils.equals(seedlingCard.getServiceId(), taskModel.getServiceId())) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "onDestroy() -- liquidTaskInfoModel.getServiceCardInstanceId() :" + taskModel);
            }
            return;
        }
        // Reads the model's own callback rather than cb, so setLocalCallback does not change who
        // receives this report.
        final ReportCallback callback = taskModel.getLocalCallback();
        if (callback != null) {
            callback.onErrorReported(taskModel.getPackageName(), taskModel.getTraceId(), seedlingCard.getServiceId());
        }
    }

    @Override
    public LiquidCardManagerFactory.ManagerType getManagerType() {
        return LiquidCardManagerFactory.ManagerType.GAME_COUNTDOWN;
    }

    /*
     * 处理卡片主体点击，执行跳转并上报点击结果
     * */
    public final void handleBodyClick(String serviceInstanceId) {
        // A closed card ignores clicks and reports no statistic.
        if (stateController.getCurrentState() == CardState.STATE_CLOSED) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "click but finish");
            }
            return;
        }
        // Every other path reports exactly one click statistic: missing action info, an action the
        // factory cannot build, an action whose execute fails (with its failure key), or success.
        if (taskModel.getActionInfo() == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "bodyClick -- no jumpInfo");
            }
            LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard,
                    "open_detail_page", false, "jump_info_missing", serviceInstanceId, "body", "", false);
        } else {
            JumpAction action = ActionFactory.createAction(context, taskModel.getActionInfo(), null);
            if (action != null) {
                if (action.execute()) {
                    LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard,
                            "open_detail_page", true, null, serviceInstanceId, "body", "", false);

                    // Only a successful jump is also tracked, with the action's primary data.
                    ActionTracker.track(this, getDownloadTasks(), action.getPrimaryData());
                } else {
                    LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard,
                            "open_detail_page", false, action.getFailureKey(), serviceInstanceId, "body", "", false);
                }
            } else {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "bodyClick -- jump info not available");
                }
                LiquidStatisticUtil.reportCardClick(context, this, getDownloadTasks(), cardSize, seedlingCard,
                        "open_detail_page", false, "jump_info_not_suite", serviceInstanceId, "body", "", false);
            }
        }
    }

    public void setLocalCallback(ReportCallback cb) {
        // Replaces the callback used by notifyCancel, exitTask and reportCardState, but not the
        // one onDestroy reads.
        this.cb = cb;
    }
}
