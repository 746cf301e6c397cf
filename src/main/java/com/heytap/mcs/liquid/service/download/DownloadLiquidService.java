/*
 * Runs a bound Android service through which client apps submit download progress tasks, singly or
 * in batches, list their task names and request a detail query. onBind returns a binder whose
 * methods log the request, capture caller identity while the binder call is active, and delegate
 * to the service's public methods. Each service method checks the caller package through
 * PackageManager before doing any work. Accepted requests become LiquidTaskInfoModel objects
 * carrying a MessageStore adapter that relays task events back to the client's remote callback.
 * These models are posted as jobs to TaskExecutors, and the StopStrategyCache last-download time
 * is stamped.
 */
package com.heytap.mcs.liquid.service.download;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.client.ClientProcessManager;
import app.dispatch.BatchFailureCallback;
import app.dispatch.MessageStore;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.permission.PackagePermissionValidator;
import app.permission.RemoteCallbackUtil;
import drasarel.DrasaRelQueryTask;
import liquid.dispatch.BatchDispatchJob;
import liquid.dispatch.ConstructTaskJob;
import liquid.dispatch.LiquidTaskManager;
import liquid.dispatch.TaskExecutors;

import com.heytap.mcs.liquid.model.ActionResult;
import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;
import com.heytap.mcs.liquid.model.SeedingRequest;
import com.heytap.mcs.liquid.model.SeedingRequestResult;
import com.heytap.mcs.liquid.service.download.result.ILiquidBatchCallback;
import com.heytap.mcs.liquid.service.download.result.ILiquidCallback;
import com.heytap.mcs.liquid.service.download.result.IDrasaRelCallback;
import com.heytap.mcs.taldalor.model.message.ActionInfo;
import com.heytap.mcs.taldalor.mmkv.StopStrategyCache;
import com.heytap.mcs.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadLiquidService extends Service {

    /**
     * Log tag shared by the binder's logging and the service methods' logging.
     */
    public static final String TAG = "DownloadLiquidService";
    @Deprecated
    public static final int TYPE_FIRST = 1;
    @Deprecated
    public static final int TYPE_SECOND = 2;
    @Deprecated
    public static final int TYPE_THIRD = 3;

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh binder is created per bind; each holds this service, and every remote call is
        // routed through it.
        return new LiquidApiBinder(this);
    }


    /**
     * Binder-side entry points; methods run on the incoming binder thread, so Binder caller
     * identity is only valid inside them.
     */
    public class LiquidApiBinder extends ILiquidApiService.Stub {

        public final DownloadLiquidService service;

        public LiquidApiBinder(DownloadLiquidService downloadLiquidService) {
            this.service = downloadLiquidService;
        }


        /**
         * Copies the five fields of each incoming ActionInfo into the taldalor ActionInfo type the
         * task model uses; action and managerAction are dereferenced without a null check, so
         * callers must supply both.
         */
        @Override
        public void requestDownloadSeeding(String pkgName, int type, String entityName, String traceId, String billNo, int countDown, String countDownDesc, com.heytap.mcs.liquid.model.ActionInfo action, com.heytap.mcs.liquid.model.ActionInfo managerAction, int percent, ILiquidCallback iLiquidCallback) throws RemoteException {

            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(DownloadLiquidService.TAG, "requestDownloadSeeding -- callerPackageName :" + pkgName + " status :" + countDown + " loadingType :" + type + " targetName :" + entityName + " traceId :" + traceId + "token :" + billNo + " desc :" + countDownDesc + " action :" + action + " managerAction :" + managerAction + " percent :" + percent);
            }
            // Read while the transaction is active, since Binder.getCallingUid only reports the
            // remote caller on the binder thread; it is passed on as the uid argument.
            int callerUid = Binder.getCallingUid();
            service.requestDownloadSeeding(pkgName, type, entityName, traceId, billNo, countDown, countDownDesc, new com.heytap.mcs.taldalor.model.message.ActionInfo(action.intent, action.pkgName, action.activity, action.className, action.webUrl), new com.heytap.mcs.taldalor.model.message.ActionInfo(managerAction.intent, managerAction.pkgName, managerAction.activity, managerAction.className, managerAction.webUrl), percent, callerUid, iLiquidCallback);

        }


        @Override
        public void queryDrasaRelDetail(String pkgName, IDrasaRelCallback iDrasaRelCallback) throws RemoteException {
            if (McsLog.isLogOrHLogEnabled()) {
                McsLog.debugLogTagged(DownloadLiquidService.TAG, "queryDrasaRelDetail -- packageName:" + pkgName);
            }
            // No checks here; parameter and caller-package validation happen in the service
            // method.
            service.queryDrasaRelDetail(pkgName, iDrasaRelCallback);
        }

        @Override
        public void requestDownloadSeedingBatch(List<SeedingRequest> requestList, ILiquidBatchCallback iLiquidBatchCallback) throws RemoteException {
            // Size is computed null-safely only for the log line, before the null or empty early
            // return.
            int size = requestList != null ? requestList.size() : 0;
            McsLog.infoLogTagged(TAG, "requestDownloadSeedingBatch -- requestList size:" + size);
            if (requestList == null || requestList.isEmpty()) {
                return;
            }
            // Only the first request's callback binder and package name are registered with the
            // calling pid; later items in the list are not registered. This happens before any
            // caller-package validation.
            int callingPid = Binder.getCallingPid();
            SeedingRequest item = requestList.get(0);
            if (item != null && item.getCallback() != null) {
                IBinder asBinder = item.getCallback().asBinder();
                String pkgName = item.getCallerPackageName();
                ClientProcessManager.getInstance().registerClientProcess(asBinder, callingPid, pkgName);
            }
            // Validation, model building and job posting happen in the service method.
            service.requestDownloadSeedingBatch(requestList, iLiquidBatchCallback);
        }


        @Override
        public List<String> queryGrantedPackages(String pkgName) {
            // Delegates without logging; validation happens in the service method.
            return service.queryGrantedPackages(pkgName);
        }
    }


    /**
     * Returns the task names LiquidTaskManager holds for pkgName, or a new empty list when the
     * caller package fails validation.
     */
    public List<String> queryGrantedPackages(String pkgName) {
        PackageManager pm = getPackageManager();
        if (!PackagePermissionValidator.validateCallerPackage(pm, pkgName)) {
            return new ArrayList<>();
        }
        return LiquidTaskManager.getInstance().listTaskNames(pkgName);
    }


    /**
     * Missing package name or callback returns silently, since there may be no callback to notify.
     * A failed package check reports code 1 through the callback. Otherwise the query runs on
     * ThreadUtils.FIXED_POOL, so the binder call returns before any result is delivered.
     */
    public void queryDrasaRelDetail(String pkgName, IDrasaRelCallback iDrasaRelCallback) {
        if (TextUtils.isEmpty(pkgName) || iDrasaRelCallback == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "queryDrasaRelDetail: invalid params");
            }
            return;
        }

        PackageManager pm = getPackageManager();
        if (!PackagePermissionValidator.validateCallerPackage(pm, pkgName)) {
            if (McsLog.isLogEnabled()) {
                StringLogHelper.logConcatenated("queryDrasaRelDetail: package name validation failed for ", pkgName, TAG);
            }
            RemoteCallbackUtil.invokeCallback(iDrasaRelCallback, 1, "queryDrasaRelDetail: callback failed");
            return;
        }


        DrasaRelQueryTask pkgAuthQueryTask = new DrasaRelQueryTask(this.getApplicationContext(), pkgName, iDrasaRelCallback);
        ThreadUtils.FIXED_POOL.submit(pkgAuthQueryTask);
    }


    /**
     * Builds one task model whose MessageStore forwards each task event directly to
     * iLiquidCallback, then queues task construction. A failed package check returns without
     * notifying the callback, and the last-download time is not stamped.
     */
    public void requestDownloadSeeding(
            String pkgName,
            int type,
            String entityName,
            String traceId,
            String billNo,
            int countDown,
            String countDownDesc,
            ActionInfo action,
            ActionInfo managerAction,
            int percent,
            int uid,
            ILiquidCallback iLiquidCallback) {

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "requestDownloadSeeding in service : pkgName " + entityName + " traceId:" + traceId + " token:" + billNo + " status:" + countDown + " desc:" + countDownDesc + " action:" + action + " managerAction:" + managerAction + " percent:" + percent);
        }

        PackageManager pm = getPackageManager();
        if (!PackagePermissionValidator.validateCallerPackage(pm, pkgName)) {
            if (McsLog.isLogEnabled()) {
                StringLogHelper.logConcatenated("requestDownloadSeeding: package name validation failed for ", pkgName, TAG);
            }
            return;
        }

        // The model is built synchronously on the calling thread; only task construction is
        // deferred.
        LiquidTaskInfoModel liquidTaskInfoModel = createLiquidTaskInfoModel(
                pkgName,
                type,
                entityName,
                traceId,
                billNo,
                countDown,
                countDownDesc,
                action,
                managerAction,
                percent,
                Binder.getCallingUid(),
                new MessageStore() {
                    @Override
                    public void setMessageStatus(String traceId, int isDismiss) {
                        try {
                            iLiquidCallback.onStateChanged(traceId, isDismiss);
                        } catch (RemoteException e) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "onShow -- " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void recordEvent(String traceId, int isClick, int status, String sOption) {
                        try {
                            iLiquidCallback.onProgress(traceId, isClick, status);
                        } catch (RemoteException e) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "onFailed -- " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public ActionResult queryMessage(String traceId) {
                        try {
                            return iLiquidCallback.queryResult(traceId);
                        } catch (RemoteException e) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "onResumeClick -- " + e.toString());
                                e.printStackTrace();
                            }
                        }
                        // Failure value returned instead of throwing, so callers of queryMessage
                        // always get a non-null result.
                        return new ActionResult(-1);
                    }

                    @Override
                    public void removeMessage(String traceId) {
                        try {
                            iLiquidCallback.onCancel(traceId);
                        } catch (RemoteException e) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "onDismiss -- " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public ActionResult fetchMessage(String traceId) {
                        try {
                            return iLiquidCallback.queryStatus(traceId);
                        } catch (RemoteException e) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "onPauseClick -- " + e.toString());
                                e.printStackTrace();
                            }
                        }
                        return new ActionResult(-1);
                    }

                    @Override
                    public void setRetryCount(String traceId, int isClose) {
                        try {
                            iLiquidCallback.onError(traceId, isClose);
                        } catch (RemoteException e) {
                            if (McsLog.isLogEnabled()) {
                                McsLog.debugTagged(TAG, "onClick -- " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        // Stamped only after validation succeeds and before the job is posted.
        StopStrategyCache.getInstance().setLastDownloadLiquidTime(System.currentTimeMillis());
        ConstructTaskJob constructTaskJob = new ConstructTaskJob(getApplicationContext(), liquidTaskInfoModel);
        // The method returns before the task exists; ConstructTaskJob builds it later on the
        // TaskExecutors dispatcher.
        TaskExecutors.getInstance().postDispatch(constructTaskJob);
    }

    /**
     * Pure model builder used by both the single and batch paths; it does no validation and never
     * posts anything.
     */
    public LiquidTaskInfoModel createLiquidTaskInfoModel(
            String pkgName,
            int type,
            String entityName,
            String traceId,
            String billNo,
            int countDown,
            String countDownDesc,
            ActionInfo action,
            ActionInfo managerAction,
            int percent,
            int uid,
            MessageStore messageStore
    ) {

        if (McsLog.isLogOrHLogEnabled()) {
            McsLog.debugLogTagged(TAG, "createLiquidTaskInfoModel in service callerPackageName:" + pkgName + " loadingType: " + type + " : pkgName " + entityName + " traceId:" + traceId + " status:" + countDown + " percent:" + percent + " token:" + billNo + " desc:" + countDownDesc + " action:" + action + " managerAction:" + managerAction + " callerUid:" + uid);
        }

        LiquidTaskInfoModel liquidTaskInfoModel = new LiquidTaskInfoModel();
        liquidTaskInfoModel.setPackageName(pkgName);
        liquidTaskInfoModel.setActionInfo(action);
        liquidTaskInfoModel.setTraceId(traceId);
        liquidTaskInfoModel.setLoadingType(type);
        liquidTaskInfoModel.setManagerActionInfo(managerAction);
        liquidTaskInfoModel.setDesc(countDownDesc);
        // Business type is fixed at 1 for every task built here.
        liquidTaskInfoModel.setBizType(1);
        // Creation time and status update time come from two separate System.currentTimeMillis
        // reads, so they can differ by a few milliseconds.
        liquidTaskInfoModel.setTaskCreateTime(System.currentTimeMillis());
        // Status 4 is stored as 3 and every other value is kept: countDown 4 gives currentStatus
        // 3, countDown 2 gives 2.
        liquidTaskInfoModel.setCurrentStatus(countDown == 4 ? 3 : countDown);
        liquidTaskInfoModel.setStatusUpdateTime(System.currentTimeMillis());
        liquidTaskInfoModel.setTargetEntityName(entityName);
        liquidTaskInfoModel.setPercent(percent);
        liquidTaskInfoModel.setToken(billNo);
        liquidTaskInfoModel.setCallingUid(uid);
        liquidTaskInfoModel.setRemoteCallback(messageStore);
        // Every model built here gets the same fixed service id string.
        liquidTaskInfoModel.setServiceId("268452010");
        return liquidTaskInfoModel;
    }

    /**
     * Builds one model per request whose caller package passes validation and dispatches them all
     * as a single BatchDispatchJob. A null or empty list returns without calling
     * iLiquidBatchCallback.
     */
    public void requestDownloadSeedingBatch(List<SeedingRequest> requestList, ILiquidBatchCallback iLiquidBatchCallback) {

        if (McsLog.isLogOrHLogEnabled()) {
            int size = requestList == null ? 0 : requestList.size();
            McsLog.debugLogTagged(TAG, "requestDownloadSeedingBatch in service : size:" + size);
            McsLog.debugLogTagged(TAG, "requestDownloadSeedingBatch in service : iLiquidBatchCallback:" + iLiquidBatchCallback);
        }
        if (requestList == null) {
            return;
        }
        int size = requestList.size();
        if (size <= 0) return;

        //失败任务回调的列表
        final List<SeedingRequestResult> resultList = new CopyOnWriteArrayList<>();
        //单个任务模型列表
        List<LiquidTaskInfoModel> infoModelList = new ArrayList<>();
        // Read once before the loop while still on the binder thread, so every model in the batch
        // gets the same caller uid.
        int uid = Binder.getCallingUid();
        PackageManager pm = getPackageManager();
        // resultList is a CopyOnWriteArrayList, so appends from recordEvent and iteration in
        // onFailedBatch cannot throw ConcurrentModificationException even if they run on different
        // threads.
        for (SeedingRequest request : requestList) {
            // Each request is checked separately; a rejected request is skipped with no
            // SeedingRequestResult, so the batch callback never hears of it.
            if (!PackagePermissionValidator.validateCallerPackage(pm, request.getCallerPackageName())) {
                if (McsLog.isLogEnabled()) {
                    StringLogHelper.logConcatenated("requestDownloadSeedingBatch: package name validation failed for ", request.getCallerPackageName(), TAG);
                }
                continue;
            }
            // Unlike the single-request binder path, null actions are tolerated here and passed on
            // as null.
            LiquidTaskInfoModel liquidTaskInfoModel = createLiquidTaskInfoModel(
                    request.getCallerPackageName(),
                    request.getLoadingType(),
                    request.getTargetName(),
                    request.getTraceId(),
                    request.getToken(),
                    request.getStatus(),
                    request.getDesc(),
                    request.getAction() == null ? null : new com.heytap.mcs.taldalor.model.message.ActionInfo(request.getAction().intent, request.getAction().pkgName, request.getAction().activity, request.getAction().className, request.getAction().webUrl),
                    request.getManagerAction() == null ? null : new com.heytap.mcs.taldalor.model.message.ActionInfo(request.getManagerAction().intent, request.getManagerAction().pkgName, request.getManagerAction().activity, request.getManagerAction().className, request.getManagerAction().webUrl),
                    request.getPercent(),
                    uid,
                    new MessageStore() {

                        @Override
                        public void setMessageStatus(String traceId, int isDismiss) {
                            try {
                                request.getCallback().onStateChanged(traceId, isDismiss);
                            } catch (RemoteException e) {
                                if (McsLog.isLogOrHLogEnabled()) {
                                    McsLog.errorLogTagged(TAG, "onShow -- " + e.toString());
                                    McsLog.exceptionLog(e);
                                }
                            }
                        }

                        @Override
                        public void recordEvent(String traceId, int isClick, int status, String sOption) {
                            if (McsLog.isLogOrHLogEnabled()) {
                                McsLog.debugLogTagged(TAG, "in callback failed will do remote callback : traceId:" + traceId + " currentStatus:" + status + " requestId:" + sOption + " remotecallback:" + request.getCallback() + " errCode: " + isClick);
                            }

                            resultList.add(new SeedingRequestResult(false, sOption, traceId, status, isClick));
                        }

                        @Override
                        public ActionResult queryMessage(String traceId) {
                            try {
                                return request.getCallback().queryResult(traceId);
                            } catch (RemoteException e) {
                                if (McsLog.isLogOrHLogEnabled()) {
                                    McsLog.debugLogTagged(TAG, "onResumeClick -- " + e.toString());
                                    McsLog.exceptionLog(e);
                                }
                            }
                            return new ActionResult(-1);
                        }

                        @Override
                        public void removeMessage(String traceId) {
                            try {
                                request.getCallback().onCancel(traceId);
                            } catch (RemoteException e) {
                                if (McsLog.isLogOrHLogEnabled()) {
                                    McsLog.debugLogTagged(TAG, "onDismiss -- " + e.toString());
                                    McsLog.exceptionLog(e);
                                }
                            }
                        }

                        @Override
                        public ActionResult fetchMessage(String traceId) {
                            try {
                                return request.getCallback().queryStatus(traceId);
                            } catch (RemoteException e) {
                                if (McsLog.isLogOrHLogEnabled()) {
                                    McsLog.debugLogTagged(TAG, "onPauseClick -- " + e.toString());
                                    McsLog.exceptionLog(e);
                                }
                            }
                            return new ActionResult(-1);
                        }

                        @Override
                        public void setRetryCount(String traceId, int isClose) {
                            try {
                                request.getCallback().onError(traceId, isClose);
                            } catch (RemoteException e) {
                                if (McsLog.isLogOrHLogEnabled()) {
                                    McsLog.errorLogTagged(TAG, "onClick -- " + e.toString());
                                    McsLog.exceptionLog(e);
                                }
                            }
                        }
                    });
            // The request id is set after creation because createLiquidTaskInfoModel takes no
            // parameter for it.
            liquidTaskInfoModel.setRequestId(request.getRequestId());
            infoModelList.add(liquidTaskInfoModel);

        }
        // If every request failed validation, nothing is posted, the timestamp is not stamped and
        // the batch callback is never called.
        if (infoModelList.isEmpty()) {
            return;
        }
        // The failure callback reads the same resultList that each model's recordEvent fills.
        BatchDispatchJob batchDispatchJob = new BatchDispatchJob(infoModelList, new BatchFailureCallback() {
            @Override
            public void onFailedBatch() {

                // No remote call is made when no failures have been recorded.
                if (resultList.isEmpty()) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "onFailedBatch() will call iLiquidBatchCallback onFailed list :" + iLiquidBatchCallback + " but resultList is empty .");
                    }
                    return;
                }
                try {
                    // 失败的result集合回调给调用方
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.debugLogTagged(TAG, "onFailedBatch() will call iLiquidBatchCallback onFailed list :" + iLiquidBatchCallback);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("iLiquidBatchCallback:").append(iLiquidBatchCallback).append(" will call these results:");
                        for (SeedingRequestResult seedingRequestResult : resultList) {
                            stringBuilder.append(seedingRequestResult).append("\n");
                        }
                        McsLog.debugLogTagged(TAG, stringBuilder.toString());
                    }
                    // The live list is passed in; Binder marshals its contents at call time.
                    iLiquidBatchCallback.onFailed(resultList);
                } catch (RemoteException e) {
                    if (McsLog.isLogOrHLogEnabled()) {
                        McsLog.errorLogTagged(TAG, "iLiquidBatchCallback.onFailed -- " + e.getMessage());
                        McsLog.exceptionLog(e);
                    }
                }
                // Cleared after delivery, and also after a RemoteException, so a later run reports
                // only new failures. For example, two recorded failures are sent and cleared, and
                // a third failure then produces a list of one.
                resultList.clear();
            }
        });
        // Unlike the single path, the timestamp is stamped after the job is posted.
        TaskExecutors.getInstance().postDispatch(batchDispatchJob);
        StopStrategyCache.getInstance().setLastDownloadLiquidTime(System.currentTimeMillis());
    }

}
