/*
 * Validates incoming liquid task models before a task is started, and reports rejections as
 * numeric verify codes to statistics and to the model's remote callback, with 1 meaning success
 * throughout. checkByBizType turns away tablets, then passes the model to the registered
 * TaskVerifier for its biz type: DownloadSeedingVerifier for types 1 and 3, GameTaskVerifier for
 * type 2. The download verifier runs its checks in a fixed chain and stops at the first code other
 * than 1, drawing on verifyHistoricalTask, judgeInitialStatus, checkTaskConflict and
 * verifyModelJumpActions from this class. After verification, checkLantaToStatus and
 * checkLantaToStatusBatch get an authorization result from the card manager or the brand switch.
 * They then call checkStartLiquidTask or checkStartLiquidTaskBatch, which notify listeners, report
 * a refusal or cancel the running task.
 */
package liquid.dispatch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import actions.ActionFactory;
import app.dispatch.AuthCallback;
import app.dispatch.MessageStore;
import app.launch.JumpAction;
import app.liquid.history.HistoryTaskMerger;
import app.liquid.limit.LimitationConfig;
import app.liquid.task.LiquidTask;
import app.log.McsLog;
import app.notification.IntLogHelper;
import app.notification.LogHelper;
import app.util.FoldingUtil;
import cache2.TaskCache;
import com.heytap.mcs.liquid.config.LiquidAppInfo;
import com.heytap.mcs.liquid.config.LiquidCloudConfigManager;
import com.heytap.mcs.liquid.config.LiquidSettingSwitchManager;
import com.heytap.mcs.liquid.config.LiquidTraceIdStore;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.service.download.GroupLiquidTask;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import liquid.statistic.LiquidStatisticUtil;
import seedling.liquid.LiquidCardManager;
import token.TokenValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only the context and a verifier registry, both set in the constructor, so each instance
 * can be used for any biz type it has a handler for.
 */
public class LiquidTaskVerifier {
    /**
     * Tag passed to every log call in this file, including the nested verifiers.
     */
    public static final String TAG = "y";
    public static final int version = 2;
    public final Context context;
    /**
     * Filled once in the constructor and never changed afterwards; checkByBizType looks handlers
     * up here.
     */
    public final VerifierRegistry registry;

    /**
     * In verifyHistoricalTask, passed is false only when there is no usable history record, and
     * then code is 1. currentStatus holds the stored status only on a -2 result and is -1
     * otherwise.
     */
    public static class VerifyResult {
        /**
         * Verify code of the history check; 1 lets the caller go on, any other value is reported
         * as the failure code.
         */
        public int code;
        public boolean passed;
        public int currentStatus = -1;

        /**
         * Used by verifyHistoricalTask for every result it returns.
         */
        public VerifyResult(int verifyCode, boolean isPass, int currentStatus) {
            this.code = verifyCode;
            this.passed = isPass;
            this.currentStatus = currentStatus;
        }

        /**
         * Leaves code at 0, passed false and currentStatus at -1.
         */
        public VerifyResult() {
        }

        public int getCode() {
            return this.code;
        }

        public boolean isPassed() {
            return this.passed;
        }

        public void setPassed(boolean pass) {
            this.passed = pass;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Registers the download verifier first and the game verifier second. findHandler returns the
     * first match, but the two accept disjoint biz types (1 and 3 against 2), so the order does
     * not change which one is picked.
     */
    public LiquidTaskVerifier(Context context) {
        this.context = context;
        VerifierRegistry verifierRegistry = new VerifierRegistry();
        this.registry = verifierRegistry;
        verifierRegistry.addHandler(new DownloadSeedingVerifier(context));
        verifierRegistry.addHandler(new GameTaskVerifier(context));
    }

    /**
     * Tablets are rejected with code 36 before any handler runs; statistics are off for that
     * report, so only the remote callback sees it. A biz type with no handler makes findHandler
     * throw UnsupportedOperationException. Each verifier sends statistics only when isInner is
     * false.
     */
    public boolean checkByBizType(LiquidTaskInfoModel model, LiquidTask liquidTask, boolean isInner, boolean needCheckInitialStatus) {
        if (FoldingUtil.isTablet()) {
            reportVerifyFailure(36, model, false);
            return false;
        }
        int bizType = model.getBizType();
        return this.registry.findHandler(bizType).verify(model, liquidTask, isInner, needCheckInitialStatus);
    }

    /**
     * Types 1 and 3 get their answer asynchronously from the card manager, type 2 synchronously
     * from the per-package brand switch. Any other biz type does nothing, and the listener is
     * never called.
     */
    public void checkLantaToStatus(LiquidTaskInfoModel liquidTaskInfoModel, final LiquidTask liquidTask, final LiquidTask.TaskListener taskListener, final boolean isReport) {
        int bizType = liquidTaskInfoModel.getBizType();
        if (bizType == 1 || bizType == 3) {
            AuthCallback authCallback = new AuthCallback() {
                @Override
                public void onResult(boolean authorized, int resultCode) {
                    // switchStatus 1 means authorized and 2 means refused, as
                    // checkStartLiquidTask expects.
                    int switchStatus = authorized ? 1 : 2;
                    // resultCode from the card manager is passed on unchanged, because a refusal
                    // with result 8 is reported as 39 rather than 27.
                    LiquidTaskVerifier.this.checkStartLiquidTask(liquidTask, liquidTaskInfoModel, taskListener, switchStatus, isReport, resultCode);
                }
            };
            McsLog.debugTagged(TAG, "checkLantaToStatus : begin");
            // The listener is reached only through authCallback, so the method returns here
            // without waiting for the outcome.
            LiquidCardManager.getInstance().checkCardAvailable(liquidTaskInfoModel.getPackageName(), authCallback);
            return;
        }
        if (bizType == 2) {
            boolean isBrandSwitchOpen = LiquidSettingSwitchManager.getInstance().isBrandSwitchOpen(liquidTaskInfoModel.getPackageName());
            if (McsLog.isLogEnabled()) {
                LogHelper.logFlag("checkLantaToStatus gameServiceSwitchOpen:", isBrandSwitchOpen, TAG);
            }
            // Passing 7 as the result code means a closed brand switch is always reported as 27,
            // since only 8 turns into 39.
            checkStartLiquidTask(liquidTask, liquidTaskInfoModel, taskListener, isBrandSwitchOpen ? 1 : 2, isReport, 7);
        }
    }

    /**
     * One availability check for packageName decides every list in the map; the callback converts
     * it to a switch status through onBatchAuthResult.
     */
    public void checkLantaToStatusBatch(String packageName, final Map<String, List<LiquidTaskInfoModel>> map, final boolean isReport, final LiquidTask.BatchTaskListener batchTaskListener) {
        AuthCallback authCallback = new AuthCallback() {
            @Override
            public void onResult(boolean authorized, int resultCode) {
                LiquidTaskVerifier.this.onBatchAuthResult(map, batchTaskListener, isReport, authorized, resultCode);
            }
        };
        McsLog.debugTagged(TAG, "checkLantaToStatusBatch : begin");
        LiquidCardManager.getInstance().checkCardAvailable(packageName, authCallback);
    }

    /**
     * packageName must be non-null, since equals is called on it. A mismatch records code 7 on the
     * remote callback only, with no statistics report, and returns false.
     */
    public boolean checkPackageName(String packageName, LiquidTaskInfoModel liquidTaskInfoModel) {
        if (!packageName.equals(liquidTaskInfoModel.getPackageName())) {
            if (liquidTaskInfoModel.getRemoteCallback() != null) {
                liquidTaskInfoModel.getRemoteCallback().recordEvent(liquidTaskInfoModel.getTraceId(), 7, liquidTaskInfoModel.getCurrentStatus(), liquidTaskInfoModel.getRequestId());
            }
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and the first failure decides the code: unsupported feature 30, empty
     * trace id 2, empty package 9. Otherwise a trace id that the store reports as valid gives 41,
     * so the model passes only when isTraceIdValid returns false. Every code other than 1 is
     * reported with statistics.
     */
    public boolean checkBasicInfo(LiquidTaskInfoModel liquidTaskInfoModel) {
        int verifyCode;
        if (!LiquidSettingSwitchManager.getInstance().isFluidFeatureSupported()) {
            verifyCode = 30;
        } else if (TextUtils.isEmpty(liquidTaskInfoModel.getTraceId())) {
            verifyCode = 2;
        } else if (TextUtils.isEmpty(liquidTaskInfoModel.getPackageName())) {
            verifyCode = 9;
        } else {
            verifyCode = LiquidTraceIdStore.getInstance().isTraceIdValid(liquidTaskInfoModel.getTraceId()) ? 41 : 1;
        }
        if (verifyCode == 1) {
            return true;
        }
        reportVerifyFailure(verifyCode, liquidTaskInfoModel, true);
        return false;
    }

    /**
     * The map must contain the model's target entity name, since the value found under it is
     * dereferenced. The check passes when that value equals the trace id; otherwise 11 goes to
     * statistics and to the remote callback.
     */
    public boolean checkEntityToken(LiquidTaskInfoModel liquidTaskInfoModel, Map<String, String> map) {
        if (map.get(liquidTaskInfoModel.getTargetEntityName()).equals(liquidTaskInfoModel.getTraceId())) {
            return true;
        }
        LiquidStatisticUtil.reportBroadcastFailure(this.context, liquidTaskInfoModel, 11);
        if (liquidTaskInfoModel.getRemoteCallback() != null) {
            liquidTaskInfoModel.getRemoteCallback().recordEvent(liquidTaskInfoModel.getTraceId(), 11, liquidTaskInfoModel.getCurrentStatus(), liquidTaskInfoModel.getRequestId());
        }
        return false;
    }

    /**
     * Returns 1 for no conflict, 9 for an empty package name and 11 for a conflict. When the
     * manager reports it has no tasks, this returns 1 without looking up a task.
     */
    public int checkTaskConflict(LiquidTaskInfoModel liquidTaskInfoModel) {
        // With no tasks held by the manager there is nothing to conflict with, so even an empty
        // package name passes here.
        if (LiquidTaskManager.getInstance().isEmpty()) {
            return 1;
        }
        if (TextUtils.isEmpty(liquidTaskInfoModel.getPackageName())) {
            return 9;
        }
        LiquidTask task = LiquidTaskManager.Holder.INSTANCE.findTask(liquidTaskInfoModel);
        if (task == null) {
            return 1;
        }
        // A group task that reports a conflict gives 11 outright. Otherwise, for example, a
        // running task with package p, target a and trace t1 and a new model with package p,
        // target a and trace t2 gives 11. The same model with trace t1, or with target b, gives 1.
        if ((task instanceof GroupLiquidTask) && ((GroupLiquidTask) task).hasConflictingTask(liquidTaskInfoModel)) {
            return 11;
        }
        // Another trace of the same package aimed at the same target entity conflicts.
        return (TextUtils.equals(liquidTaskInfoModel.getTraceId(), task.getTraceId()) || !TextUtils.equals(liquidTaskInfoModel.getPackageName(), task.getPackageName()) || (!TextUtils.equals(task.getTargetEntityName(), liquidTaskInfoModel.getTargetEntityName()) && !task.getTargetEntityName().equals(liquidTaskInfoModel.getTargetEntityName()))) ? 1 : 11;
    }

    public VerifierRegistry getRegistry() {
        return this.registry;
    }

    /**
     * Same as reportVerifyFailureWithStatus with a biz status of -1.
     */
    public void reportVerifyFailure(int errorCode, LiquidTaskInfoModel liquidTaskInfoModel, boolean isReportStatistic) {
        reportVerifyFailureWithStatus(errorCode, liquidTaskInfoModel, isReportStatistic, -1);
    }

    /**
     * bizStatus goes only to the statistics report; the remote callback always receives the
     * model's own current status. Statistics are sent only when isReportStatistic is true, while
     * the callback is notified whenever one is set.
     */
    public void reportVerifyFailureWithStatus(int verifyCode, LiquidTaskInfoModel liquidTaskInfoModel, boolean isReportStatistic, int bizStatus) {
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "handleVerificationFailure() liquidTaskInfoModel:" + liquidTaskInfoModel.toString() + " -- verifyCode:" + verifyCode);
        }
        if (isReportStatistic) {
            LiquidStatisticUtil.reportBroadcastFailureWithStatus(this.context, liquidTaskInfoModel, verifyCode, bizStatus);
        }
        MessageStore remoteCallback = liquidTaskInfoModel.getRemoteCallback();
        if (remoteCallback != null) {
            remoteCallback.recordEvent(liquidTaskInfoModel.getTraceId(), verifyCode, liquidTaskInfoModel.getCurrentStatus(), liquidTaskInfoModel.getRequestId());
        }
    }

    /**
     * Type 1 passes only with loading type 1 or 2 and a current status of 1, 2 or 3. Type 2 always
     * passes, and every other type, including 3, gives -2. Example: type 1, loading type 2, status
     * 3 gives 1; type 1, loading type 0, status 1 gives -2.
     */
    public int judgeInitialStatus(LiquidTaskInfoModel model) {
        int verifyStatus;
        int currentStatus = model.getCurrentStatus();
        int loadingType = model.getLoadingType();
        int bizType = model.getBizType();
        if (bizType == 1) {
            if (loadingType == 1 ? currentStatus != 1 && currentStatus != 2 && currentStatus != 3 : loadingType != 2 || (currentStatus != 1 && currentStatus != 2 && currentStatus != 3)) {
                verifyStatus = -2;
            } else {
                verifyStatus = 1;
            }
        } else if (bizType != 2) {
            verifyStatus = -2;
        } else {
            verifyStatus = 1;
        }
        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "judgeInitialStatusLegally() : verifyStatus:" + verifyStatus);
        }
        return verifyStatus;
    }

    /**
     * Maps the card manager's boolean to the 1/2 switch status that checkStartLiquidTaskBatch
     * expects.
     */
    public final void onBatchAuthResult(Map<String, List<LiquidTaskInfoModel>> map, LiquidTask.BatchTaskListener batchTaskListener, boolean isReport, boolean authorized, int resultCode) {
        checkStartLiquidTaskBatch(map, batchTaskListener, authorized ? 1 : 2, isReport, resultCode);
    }

    /**
     * Reads the stored copy of the task, keyed by its liquid task name, and compares it with the
     * new model. Possible codes are 1 with passed false when there is no usable history, 27 when
     * the switch is off, 32 when the history has expired, -2 when the new status cannot follow the
     * stored one, 33 when the history is finished and 1 with passed true otherwise.
     */
    public VerifyResult verifyHistoricalTask(LiquidTaskInfoModel model) {
        boolean isHistoryFinished = false;
        if (model == null) {
            return new VerifyResult(1, false, -1);
        }
        // The empty default makes a missing key and an empty stored value take the same no-history
        // path.
        String historyJson = TaskCache.Holder.INSTANCE.getString(model.getLiquidTaskName(), "");
        if (TextUtils.isEmpty(historyJson)) {
            return new VerifyResult(1, false, -1);
        }
        LiquidTaskInfoModel historyModel;
        // A parse error is logged and then handled like missing history, so a corrupt entry never
        // blocks a new task.
        try {
            historyModel = LiquidTaskInfoModel.fromJson(historyJson);
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "Error in happened parse json obj :" + e.toString());
            }
            historyModel = null;
        }
        if (historyModel == null) {
            return new VerifyResult(1, false, -1);
        }
        // The switch is chosen by the stored biz type: the per-package brand switch for type 2 and
        // the global switch for every other type.
        if (historyModel.getBizType() == 2 ? !LiquidSettingSwitchManager.getInstance().isBrandSwitchOpen(historyModel.getPackageName())
                : !LiquidSettingSwitchManager.getInstance().isSwitchOn()) {
            return new VerifyResult(27, true, -1);
        }
        // Expiry is skipped when the new model is type 2, but the limit comes from the stored
        // package's cloud config.
        if (model.getBizType() != 2) {
            LiquidAppInfo appInfo = LiquidCloudConfigManager.getInstance().getCachedAppInfo(historyModel.getPackageName());
            // Maximum display time in seconds, 6 hours when the app has no config.
            int maxDisplay = appInfo == null ? 21600 : appInfo.getMaxDisplay();
            // Creation time is compared with System.currentTimeMillis, so it must be in epoch
            // milliseconds. Example: with the default limit of 21600 s the bound is 21,600,000 ms,
            // so history created seven hours ago gives 32.
            if (System.currentTimeMillis() - historyModel.getTaskCreateTime() > maxDisplay * 1000) {
                return new VerifyResult(32, true, -1);
            }
        }
        int historyBizType = historyModel.getBizType();
        int historyStatus = historyModel.getCurrentStatus();
        int newStatus = model.getCurrentStatus();
        // Stored type 2 tasks count as finished at status 4 or 2 and are never merged or checked
        // for status order.
        if (historyBizType == 2) {
            if (historyStatus == 4 || historyStatus == 2) {
                isHistoryFinished = true;
            }
        } else if (historyBizType == 1) {
            int loadingType = historyModel.getLoadingType();
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG,
                        new StringBuilder("verifyHistoricalTask() :historyTaskStatus :").append(historyStatus).append(" newTaskStatus:")
                        .append(model.getCurrentStatus()).append(" loadingType:").append(loadingType).toString());
            }
            // Loading type 2 is finished at status 5 or 9 and loading type 1 at 8 or 9; any other
            // loading type never counts as finished.
            if (loadingType == 2 ? historyStatus == 5 || historyStatus == 9
                    : loadingType == 1 && (historyStatus == 8 || historyStatus == 9)) {
                isHistoryFinished = true;
            }
            // When resolveState returns something other than newStatus, the model is paused and
            // the stored status travels back in currentStatus, so the caller can report it as the
            // biz status.
            if (!isHistoryFinished) {
                // The new status has to be reachable from the stored one.
                if (ChainGraphFactory.buildChain(loadingType, historyStatus).resolveState(newStatus) != newStatus) {
                    LiquidTaskManager.getInstance().pauseTask(model);
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "historyTask verify status failed.");
                    }
                    return new VerifyResult(-2, true, historyStatus);
                }
                // History is merged into the new model only for an unfinished type 1 task whose
                // new status was accepted.
                HistoryTaskMerger.merge(this.context, model, historyModel);
            }
        }
        // Finished history rejects the new model with 33 even though passed is true.
        if (isHistoryFinished) {
            return new VerifyResult(33, true, -1);
        }
        return new VerifyResult(1, true, -1);
    }

    /**
     * Codes: 20 for a missing or unavailable manager action, 25 for a package mismatch or a
     * manager action of type 2, 19 for a missing or unavailable main action, 1 otherwise. The
     * manager action is required only when isInnerNecessary is set, and the main action's package
     * is compared only when checkActionPackage is set. The download verifier passes (true, false)
     * and the game verifier (false, true).
     */
    public int verifyModelJumpActions(LiquidTaskInfoModel liquidTaskInfoModel, boolean isInnerNecessary, boolean checkActionPackage) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "verifyModelJumpActions liquidTaskInfoModel: " + liquidTaskInfoModel);
        }
        if (liquidTaskInfoModel.getManagerActionInfo() == null) {
            if (isInnerNecessary) {
                return 20;
            }
        } else {
            ActionInfo managerActionInfo = liquidTaskInfoModel.getManagerActionInfo();
            if (!liquidTaskInfoModel.getPackageName().equals(managerActionInfo.packageName) || managerActionInfo.type == 2) {
                return 25;
            }
            // The manager action must both be created and report itself available; a null from the
            // factory counts as unavailable.
            JumpAction jumpActionCreateAction = ActionFactory.createAction(this.context, liquidTaskInfoModel.getManagerActionInfo(), null);
            if (jumpActionCreateAction == null || !jumpActionCreateAction.isAvailable()) {
                return 20;
            }
        }
        if (liquidTaskInfoModel.getActionInfo() == null) {
            return 19;
        }
        if (checkActionPackage && !liquidTaskInfoModel.getPackageName().equals(liquidTaskInfoModel.getActionInfo().packageName)) {
            return 25;
        }
        // The main action is built and checked the same way as the manager action, but a failure
        // gives 19 instead of 20.
        JumpAction jumpAction = ActionFactory.createAction(this.context, liquidTaskInfoModel.getActionInfo(), null);
        return (jumpAction == null || !jumpAction.isAvailable()) ? 19 : 1;
    }

    /**
     * A null or empty map returns before onComplete, so the listener hears nothing at all.
     * Otherwise onComplete runs once after every entry, including when each entry was skipped or
     * refused.
     */
    public final void checkStartLiquidTaskBatch(Map<String, List<LiquidTaskInfoModel>> map, LiquidTask.BatchTaskListener batchTaskListener, int switchStatus, boolean isReport, int resultCode) {
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("checkStartLiquidTask -- switchStatus:", switchStatus, TAG);
        }
        if (map == null || map.isEmpty()) {
            if (McsLog.logEnabled) {
                McsLog.errorTagged(TAG, "checkStartLiquidTaskBatch -- liquidTaskMap is empty or null .");
            }
            return;
        }
        for (Map.Entry<String, List<LiquidTaskInfoModel>> entry : map.entrySet()) {
            List<LiquidTaskInfoModel> value = entry.getValue();
            if (value == null || value.isEmpty()) {
                if (McsLog.logEnabled) {
                    McsLog.errorTagged(TAG, "checkStartLiquidTaskBatch -- curTaskModelInfoList is empty or null .");
                }
                continue;
            }
            // The first model of each list stands for the whole list in the card check and in any
            // failure report.
            LiquidTaskInfoModel liquidTaskInfoModel = value.get(0);
            // Only 1 and 2 are handled; any other switch status leaves every entry without a
            // listener call or report.
            if (switchStatus == 1) {
                if (!LiquidCardManager.getInstance().canShowCard(liquidTaskInfoModel.getPackageName(), liquidTaskInfoModel.getTraceId())) {
                    if (McsLog.logEnabled) {
                        McsLog.debugTagged(TAG, "checkStartLiquidTaskBatch -- opened but inner limit is not suitable .");
                    }
                    reportVerifyFailure(28, liquidTaskInfoModel, isReport);
                    continue;
                }
                // The download count rises once per entry, not once per model in the list, and
                // before the listener is called, unlike the single-task path.
                LimitationConfig.getInstance().incrementDownloadCount(liquidTaskInfoModel.getPackageName(), liquidTaskInfoModel.getTraceId());
                McsLog.debugTagged(TAG, "checkLantaToStatus -- inner will call futureTask");
                if (batchTaskListener != null) {
                    batchTaskListener.onTaskBatch(entry.getKey(), value);
                }
            } else if (switchStatus == 2) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "checkStartLiquidTask() in finish status or cancel status ");
                }
                // A refusal with result 8 is reported as 39; every other result code gives 27.
                reportVerifyFailure(8 == resultCode ? 39 : 27, liquidTaskInfoModel, isReport);
            }
        }
        if (batchTaskListener != null) {
            batchTaskListener.onComplete();
        }
    }

    /**
     * isSameTask is true only when liquidTask is non-null and is the model's own task or a group
     * that contains it. A refusal for that running task removes and cancels it silently instead of
     * reporting. taskListener is called without a null check on every path except the authorized
     * non-game one, so it must be non-null there.
     */
    public final void checkStartLiquidTask(LiquidTask liquidTask, LiquidTaskInfoModel model, LiquidTask.TaskListener taskListener, int switchStatus, boolean isReport, int resultCode) {
        if (McsLog.isLogEnabled()) {
            IntLogHelper.logWithInt("checkStartLiquidTask -- switchStatus:", switchStatus, TAG);
        }
        boolean isSameTask;
        if (liquidTask != null) {
            if (TextUtils.equals(liquidTask.getLiquidTaskName(), model.getLiquidTaskName())) {
                isSameTask = true;
            } else if (liquidTask instanceof GroupLiquidTask) {
                isSameTask = ((GroupLiquidTask) liquidTask).containsSubTask(model);
            } else {
                isSameTask = false;
            }
        } else {
            isSameTask = false;
        }
        int bizType = model.getBizType();
        // Starts at 27 and becomes 39 only when the authorization result code is 8.
        int failureCode = 27;
        // Type 2 treats every switch status other than 1 as a refusal and calls onTaskReady
        // without the card limit check or a download count increment.
        if (bizType == 2) {
            if (switchStatus == 1) {
                taskListener.onTaskReady(model);
            } else if (!isSameTask) {
                if (8 == resultCode) {
                    failureCode = 39;
                }
                reportVerifyFailure(failureCode, model, isReport);
                taskListener.onTaskUpdate(model, failureCode);
            } else {
                // liquidTask is non-null here because isSameTask is never true without it; the
                // task leaves the manager before it is cancelled.
                LiquidTaskManager.getInstance().removeTask(liquidTask);
                liquidTask.cancelTask();
            }
        } else if (switchStatus == 1) {
            // When the card limit refuses a model that is not the running task, it is reported and
            // passed to onTaskUpdate with 28. When it is the running task, the task is cancelled
            // instead.
            if (!LiquidCardManager.getInstance().canShowCard(model.getPackageName(), model.getTraceId())) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "checkStartLiquidTask -- opened but inner limit is not suitable .");
                }
                if (!isSameTask) {
                    reportVerifyFailure(28, model, isReport);
                    taskListener.onTaskUpdate(model, 28);
                } else {
                    LiquidTaskManager.getInstance().removeTask(liquidTask);
                    liquidTask.cancelTask();
                }
                return;
            }
            if (taskListener != null) {
                taskListener.onTaskReady(model);
            }
            // The download count rises only after onTaskReady has been called.
            LimitationConfig.getInstance().incrementDownloadCount(model.getPackageName(), model.getTraceId());
            McsLog.debugTagged(TAG, "checkLantaToStatus -- inner will call futureTask");
        } else if (switchStatus == 2) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "checkStartLiquidTask() in finish status or cancel status ");
            }
            if (!isSameTask) {
                if (8 == resultCode) {
                    failureCode = 39;
                }
                reportVerifyFailure(failureCode, model, isReport);
                taskListener.onTaskUpdate(model, failureCode);
            } else {
                LiquidTaskManager.getInstance().removeTask(liquidTask);
                liquidTask.cancelTask();
            }
        }
    }

    /**
     * verify returns true to accept the model and reports its own failures; supportsBizType
     * decides which handler the registry picks.
     */
    public interface TaskVerifier {
        boolean verify(LiquidTaskInfoModel liquidTaskInfoModel, LiquidTask liquidTask, boolean isInner, boolean needCheckInitialStatus);

        boolean supportsBizType(int bizType);
    }

    /**
     * Handlers are kept in the order they were added, and a lookup goes through that order.
     */
    public static class VerifierRegistry {
        public final List<TaskVerifier> handlers = new ArrayList<>();

        public void addHandler(TaskVerifier taskVerifier) {
            this.handlers.add(taskVerifier);
        }

        /**
         * Returns the first handler, in registration order, that a BizTypeFilter for this type
         * accepts, and throws UnsupportedOperationException naming the type when none matches.
         */
        public TaskVerifier findHandler(int bizType) {
            return this.handlers.stream().filter(new BizTypeFilter(bizType)).findFirst()
                    .orElseThrow(() -> new UnsupportedOperationException("Unsupported biz type: " + bizType));
        }
    }

    /**
     * Handles biz types 1 and 3 by running the long check chain in checkDownloadSeeding.
     */
    public static class DownloadSeedingVerifier implements TaskVerifier {
        public final Context context;

        public DownloadSeedingVerifier(Context context) {
            this.context = context;
        }

        @Override
        public boolean verify(LiquidTaskInfoModel model, LiquidTask liquidTask, boolean isInner, boolean needCheckInitialStatus) {
            return checkDownloadSeeding(model, liquidTask, isInner, needCheckInitialStatus);
        }

        @Override
        public boolean supportsBizType(int bizType) {
            return bizType == 1 || bizType == 3;
        }

        /**
         * Statistics are sent only for external calls (isInner false). The first three checks also
         * send none when the running task has the same name. An existing task that is this model
         * or contains it returns true before the history, field, token, conflict and action
         * checks.
         */
        public final boolean checkDownloadSeeding(LiquidTaskInfoModel model, LiquidTask liquidTask, boolean isInner, boolean needCheckInitialStatus) {
            boolean isReport = !isInner;
            String packageName = model.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                // Even with statistics suppressed, the remote callback still gets the code through
                // reportFailureWithStatus.
                reportFailureWithStatus(this.context, 9, model, isReport && (liquidTask == null || !TextUtils.equals(liquidTask.getLiquidTaskName(), model.getLiquidTaskName())), -1);
                return false;
            }
            // Inner calls skip the caller check, which requires the package's uid to equal the uid
            // recorded on the model.
            if (!isInner) {
                int packageUid;
                try {
                    packageUid = this.context.getPackageManager().getPackageUid(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.errorTagged(LiquidTaskVerifier.TAG, "Error happened in requestDownloadSeeding service :");
                    }
                    // An uninstalled package gets the sentinel -1280, so the comparison below
                    // fails with 15 unless the calling uid is that same value.
                    packageUid = -1280;
                }
                if (packageUid != model.getCallingUid()) {
                    reportFailureWithStatus(this.context, 15, model, isReport && (liquidTask == null || !TextUtils.equals(liquidTask.getLiquidTaskName(), model.getLiquidTaskName())), -1);
                    return false;
                }
            }
            if (TextUtils.isEmpty(model.getTraceId())) {
                reportFailureWithStatus(this.context, 2, model, isReport && (liquidTask == null || !TextUtils.equals(liquidTask.getLiquidTaskName(), model.getLiquidTaskName())), -1);
                return false;
            }
            // A group task that does not contain the model but reports a conflict gives 11. A
            // plain task with another name falls through to the full check chain.
            if (liquidTask != null) {
                boolean isSameTask = TextUtils.equals(model.getLiquidTaskName(), liquidTask.getLiquidTaskName());
                boolean isConflicting;
                if (!isSameTask && liquidTask instanceof GroupLiquidTask) {
                    GroupLiquidTask groupLiquidTask = (GroupLiquidTask) liquidTask;
                    isSameTask = groupLiquidTask.containsSubTask(model);
                    if (!isSameTask) {
                        isConflicting = groupLiquidTask.hasConflictingTask(model);
                    } else {
                        isConflicting = false;
                    }
                } else {
                    isConflicting = false;
                }
                if (isSameTask) {
                    return true;
                }
                if (isConflicting) {
                    reportFailureWithStatus(this.context, 11, model, isReport, -1);
                    return false;
                }
            }
            // A fresh outer verifier is built for each call and reused for the history, initial
            // status, conflict and jump action checks below.
            LiquidTaskVerifier liquidTaskVerifier = new LiquidTaskVerifier(this.context);
            VerifyResult historyResult = liquidTaskVerifier.verifyHistoricalTask(model);
            int code = historyResult.getCode();
            // History failures are sent without statistics, with the stored status as the biz
            // status; that status is -1 except for code -2.
            if (code != 1) {
                reportFailureWithStatus(this.context, code, model, false, historyResult.currentStatus);
                return false;
            }
            // Field checks keep 1 unless one fails: empty description 17, loading type other than
            // 1 or 2 gives 8, percent outside 0 to 100 gives 22, loading type 1 without a target
            // entity gives 7. Example: percent 101 gives 22.
            if (TextUtils.isEmpty(model.getDesc())) {
                code = 17;
            } else if (model.getLoadingType() != 1 && model.getLoadingType() != 2) {
                code = 8;
            } else if (model.getPercent() < 0 || model.getPercent() > 100) {
                code = 22;
            } else if (model.getLoadingType() == 1 && TextUtils.isEmpty(model.getTargetEntityName())) {
                code = 7;
            }
            if (code == 1) {
                // An out-of-range status pauses the task before the -2 is reported.
                code = checkStatusRange(model.getCurrentStatus());
                if (code == -2) {
                    LiquidTaskManager.getInstance().pauseTask(model);
                    reportFailureWithStatus(this.context, code, model, isReport, -1);
                    return false;
                }
            }
            if (code == 1) {
                // A package missing from the cloud pop list gives 23. A listed package whose auth
                // type is 1 keeps code 1, and any other listed package takes the token validator's
                // result.
                List<LiquidAppInfo> popAppList = LiquidCloudConfigManager.getInstance().getPopAppList();
                boolean isAppConfigured = false;
                boolean needTokenCheck = true;
                if (popAppList != null && !popAppList.isEmpty()) {
                    for (LiquidAppInfo liquidAppInfo : popAppList) {
                        if (liquidAppInfo == null || !TextUtils.equals(packageName, liquidAppInfo.getPkg())) {
                            continue;
                        }
                        // Apps with auth type 1 skip the token check.
                        needTokenCheck = liquidAppInfo.getAuthType() != 1;
                        isAppConfigured = true;
                        break;
                    }
                }
                if (isAppConfigured) {
                    if (needTokenCheck) {
                        code = TokenValidator.checkToken(this.context, model);
                    }
                } else {
                    code = 23;
                    if (isReport) {
                        // When isReport is set, 23 is reported here and again to statistics by
                        // reportFailureWithStatus below.
                        LiquidStatisticUtil.reportBroadcastFailure(this.context, model, 23);
                    }
                }
            }
            // The initial status is checked only when the caller asks and there was no usable
            // history, since verifyHistoricalTask passes whenever a stored record exists.
            if (needCheckInitialStatus && !historyResult.isPassed() && code == 1) {
                code = liquidTaskVerifier.judgeInitialStatus(model);
            }
            if (code == 1) {
                // Conflict and jump action checks run only when every earlier step left code 1;
                // the jump check requires a manager action but does not compare the main action's
                // package.
                code = liquidTaskVerifier.checkTaskConflict(model);
            }
            if (code == 1) {
                code = liquidTaskVerifier.verifyModelJumpActions(model, true, false);
            }
            if (code != 1) {
                reportFailureWithStatus(this.context, code, model, isReport, -1);
                return false;
            }
            if (McsLog.isLogEnabled()) {
                IntLogHelper.logWithInt("requestDownloadSeeding -- verifyStatus :", code, LiquidTaskVerifier.TAG);
            }
            return true;
        }

        /**
         * Accepts statuses 1 to 10; for example, 0 and 11 both give -2 and 10 gives 1.
         */
        public final int checkStatusRange(int status) {
            return (status <= 0 || status > 10) ? -2 : 1;
        }

        /**
         * Same as reportFailureWithStatus with a biz status of -1.
         */
        public final void reportFailure(Context context, int verifyCode, LiquidTaskInfoModel liquidTaskInfoModel, boolean isReport) {
            reportFailureWithStatus(context, verifyCode, liquidTaskInfoModel, isReport, -1);
        }

        /**
         * Matches the outer reportVerifyFailureWithStatus except for the log text: statistics only
         * when isReport is set, the callback always when present, with the model's current status.
         */
        public final void reportFailureWithStatus(Context context, int verifyCode, LiquidTaskInfoModel liquidTaskInfoModel, boolean isReport, int bizStatus) {
            if (McsLog.isLogEnabled()) {
                IntLogHelper.logWithInt("handleVerificationFailure() -- requestDownloadSeeding -- verifyCode:", verifyCode, LiquidTaskVerifier.TAG);
            }
            if (isReport) {
                LiquidStatisticUtil.reportBroadcastFailureWithStatus(context, liquidTaskInfoModel, verifyCode, bizStatus);
            }
            MessageStore remoteCallback = liquidTaskInfoModel.getRemoteCallback();
            if (remoteCallback != null) {
                remoteCallback.recordEvent(liquidTaskInfoModel.getTraceId(), verifyCode, liquidTaskInfoModel.getCurrentStatus(), liquidTaskInfoModel.getRequestId());
            }
        }
    }

    /**
     * Handles biz type 2 and ignores the running task and the initial status flag that verify
     * receives.
     */
    public static class GameTaskVerifier implements TaskVerifier {
        public final Context context;

        public GameTaskVerifier(Context context) {
            this.context = context;
        }

        @Override
        public boolean verify(LiquidTaskInfoModel model, LiquidTask liquidTask, boolean isInner, boolean needCheckInitialStatus) {
            return checkGameTaskLegally(model, !isInner);
        }

        @Override
        public boolean supportsBizType(int bizType) {
            return bizType == 2;
        }

        /**
         * The description and title checks overwrite the trace id result. Example: an empty trace
         * id with an empty description gives 17, while an empty trace id with description and
         * title present gives 2. After that come the status range and the jump actions, where the
         * manager action is optional but the main action's package must match.
         */
        public final boolean checkGameTaskLegally(LiquidTaskInfoModel liquidTaskInfoModel, boolean isReport) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(LiquidTaskVerifier.TAG, "start checkGameTaskLegally -- ");
            }
            int verifyCode = TextUtils.isEmpty(liquidTaskInfoModel.getTraceId()) ? 2 : 1;
            if (TextUtils.isEmpty(liquidTaskInfoModel.getDesc())) {
                verifyCode = 17;
            } else if (TextUtils.isEmpty(liquidTaskInfoModel.getTitle())) {
                verifyCode = 18;
            }
            if (verifyCode == 1) {
                verifyCode = checkStatusRange(liquidTaskInfoModel.getCurrentStatus());
            }
            if (verifyCode == 1) {
                verifyCode = new LiquidTaskVerifier(this.context).verifyModelJumpActions(liquidTaskInfoModel, false, true);
            }
            if (McsLog.logEnabled) {
                IntLogHelper.logWithInt("checkGameTaskLegally -- verifyStatus :", verifyCode, LiquidTaskVerifier.TAG);
            }
            if (verifyCode == 1) {
                return true;
            }
            reportFailure(this.context, verifyCode, liquidTaskInfoModel, isReport);
            return false;
        }

        /**
         * Same 1 to 10 range as the download verifier's check.
         */
        private int checkStatusRange(int status) {
            return (status <= 0 || status > 10) ? -2 : 1;
        }

        /**
         * Unlike reportFailureWithStatus, this sends statistics without a biz status.
         */
        private void reportFailure(Context context, int verifyCode, LiquidTaskInfoModel liquidTaskInfoModel, boolean isReport) {
            // Statistics go out without a biz status and only when isReport is set; the remote
            // callback is notified whenever one is set.
            if (McsLog.isLogEnabled()) {
                IntLogHelper.logWithInt("handleVerificationFailure game  -- verifyCode:", verifyCode, LiquidTaskVerifier.TAG);
            }
            if (isReport) {
                LiquidStatisticUtil.reportBroadcastFailure(context, liquidTaskInfoModel, verifyCode);
            }
            MessageStore remoteCallback = liquidTaskInfoModel.getRemoteCallback();
            if (remoteCallback != null) {
                remoteCallback.recordEvent(liquidTaskInfoModel.getTraceId(), verifyCode, liquidTaskInfoModel.getCurrentStatus(), liquidTaskInfoModel.getRequestId());
            }
        }
    }
}
