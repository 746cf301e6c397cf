/*
 * Implements the SDK facade around MSPSvSDK and CSCManager, with a client-side limit on how often
 * reorder can run. init sets up Logger2, requests a Wi-Fi-only log upload and starts MSPSvSDK; an
 * atomic flag makes this happen once per instance. reorder moves the work to a ThreadPools
 * executor thread. There, performReorder checks the init flag and OUID status, applies a rate
 * limit kept in Prefs, converts the public request into a ReorderRequest, and waits up to 15
 * seconds for CSCManager on a separate thread. The service result is mapped back to public
 * response entities and passed to the listener as a code, a message and an optional response;
 * without a prior init every reorder ends with code 10001001.
 */
package csc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import ad.upload.LogConfig;
import ad.upload.UploadListener;
import ad.upload.UploadParams;

import logging.Logger2;

import androidx.annotation.NonNull;

import com.heytap.msp.opos.sv.api.CSCManager;
import com.heytap.msp.opos.sv.api.MSPSvSDK;
import com.heytap.msp.opos.sv.interapi.bean.csc.ReqExtraInfo;
import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderRequest;
import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderResult;
import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.RequestAdEntity;
import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ResultAdEntity;
import com.opos.csc.api.CSCSDK;
import com.opos.csc.api.ReorderListener;
import com.opos.csc.api.params.InitConfig;
import com.opos.csc.api.params.ReorderReq;
import com.opos.csc.api.params.ReorderResp;
import com.opos.csc.api.params.ReqAdEntity;
import com.opos.csc.api.params.RespAdEntity;

import app.concurrent.ThreadPools;

import util.OuidStatus;
import util.Prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * lastReorderTime and reorderTimeSpan start at 0 and are loaded from Prefs on demand by
 * isReorderLimited; performReorder reads and writes both only inside synchronized(this) blocks.
 */
public class CscSdkImpl implements CscSdk {
    /**
     * sdk是否已经初始化
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * 上一次重排时间
     */
    public long lastReorderTime;
    /**
     * 重排时间间隔
     */
    public long reorderTimeSpan = 0L;

    @Override
    public void init(@NonNull Context context, InitConfig initConfig) {
        // compareAndSet lets exactly one caller flip the flag from false to true; repeated or
        // concurrent calls see it already set, log and return, so the logging and MSPSvSDK setup
        // run once per instance.
        if (!initialized.compareAndSet(false, true)) {
            Logger2.info("CSCSDKImpl", "already initialized");
            return;
        }
        long startTime = System.currentTimeMillis();
        // The application context is passed on instead of the caller's context, so a short-lived
        // Activity context is not handed to the logging and MSPSvSDK setup.
        final Context appContext = context.getApplicationContext();
        // Logging is configured first so the closing init log line goes through the configured
        // Logger2.
        initLogging(appContext);
        MSPSvSDK.getInstance().init(appContext);
        Logger2.info("CSCSDKImpl", "init initConfig:" + initConfig + " costTime:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Builds a LogConfig with prefix csc_sdk and separate file and console levels, and initialises
     * Logger2 with it. It then requests an upload of logs under business type csc_sdk, restricted
     * to Wi-Fi; the listener only writes the upload outcome to the debug log.
     */
    public final void initLogging(Context context) {
        LogConfig.LogConfigBuilder logConfigBuilder = new LogConfig.LogConfigBuilder();
        logConfigBuilder.namePrefix = "csc_sdk";
        logConfigBuilder.fileLogLevel = 3;
        logConfigBuilder.consoleLogLevel = 2;
        LogConfig logConfig = logConfigBuilder.build(context);
        Logger2.init(logConfig);
        UploadParams.Builder uploadParamsBuilder = new UploadParams.Builder();
        uploadParamsBuilder.onlyWifi = true;
        uploadParamsBuilder.businessType = "csc_sdk";
        UploadParams uploadParams = new UploadParams(uploadParamsBuilder);
        Logger2.upload(uploadParams, new UploadListener() {
            @Override
            public void onDontNeedUpload(String reason) {
                Logger2.debug("CSCSDKImpl", "onDontNeedUpload:" + reason);
            }

            @Override
            public void onUploaderFailed(String reason) {
                Logger2.debug("CSCSDKImpl", "onUploaderFailed:" + reason);
            }

            @Override
            public void onUploaderSuccess() {
                Logger2.debug("CSCSDKImpl", "onUploaderSuccess:");
            }
        });
    }

    @Override
    public void reorder(@NonNull final Context context, @NonNull final ReorderReq reorderReq, @NonNull final ReorderListener reorderListener) {
        Logger2.info("CSCSDKImpl", "reorder reorderReq=" + reorderReq);
        // The caller returns at once while performReorder, which can block for up to 15 seconds,
        // runs on an executor thread, so onResult is invoked on that worker thread rather than on
        // the calling thread.
        ThreadPools.getExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        // 在这里执行耗时的重排操作
                        ReorderOutcome result = performReorder(context, reorderReq);

                        // 准备最终结果
                        int code = result.getCode();
                        String msg = result.getMessage();
                        ReorderResp resp = result.getResp();

                        // 回调返回结果
                        reorderListener.onResult(result.getCode(), msg, resp);
                        // The logged cost covers both the wait inside performReorder and the time
                        // spent in the listener callback.
                        Logger2.info("CSCSDKImpl", "reorder result: code = " + code + ", message = " + msg + ", reorderResp = " + resp + ", costTime:" + (System.currentTimeMillis() - start));
                    }
                }
        );
    }

    @NonNull
    public final ReorderOutcome performReorder(@NonNull final Context context, @NonNull final ReorderReq reorderReq) {
        // Default outcome: unless a later step overwrites it, the caller sees code 10000000 with a
        // generic message.
        ReorderOutcome innerResult = new ReorderOutcome(10000000, "reorder unknown error");
        final Context appContext;
        // 重排请求在独立线程中执行，最多等待15s
        FutureTask<ReorderResult> reorderFutureTask = null;
        Thread futureTaskThread = null;
        try {
            // Checked before anything else, so an uninitialised SDK never touches the rate-limit
            // state or the service.
            if (!initialized.get()) {
                innerResult.setCode(10001001);
                innerResult.setMessage("csc client error: CSCSdk init error");
                return innerResult;
            }

            // When OuidStatus reports disabled, the request is refused with 10001010 before the
            // rate limit is consulted, so a refused call does not start a new interval.
            if (!OuidStatus.isEnabled(context)) {
                innerResult.setCode(10001010);
                innerResult.setMessage("csc client error: not allow reorder, reason: OUIDStatus is false");
                return innerResult;
            }

            appContext = context.getApplicationContext();
            // triggerAction 为 1 时不受请求频率限制
            if (reorderReq.triggerAction != 1) {
                // The limit check and the update of lastReorderTime happen under one lock, so two
                // concurrent calls cannot both pass the check within the same interval.
                synchronized (this) {
                    // 判断是否在重排时间间隔内
                    if (isReorderLimited(appContext)) {
                        Logger2.info("CSCSDKImpl", "reorder request too frequency, limit time: " + reorderTimeSpan);
                        innerResult.setCode(10001007);
                        innerResult.setMessage("csc client error: reorder request too frequency, limit time: " + reorderTimeSpan);
                        return innerResult;
                    }
                    // The timestamp is recorded before the service call, so a request that later
                    // fails or times out still starts a new interval. It is also persisted under
                    // last_reorder_time so the limit holds across process restarts.
                    lastReorderTime = System.currentTimeMillis();
                    Prefs.putLong(appContext, "last_reorder_time", lastReorderTime);
                }
            }

            // Converts the public request; a null reqAdEntityList becomes an empty list and null
            // entries are dropped.
            final ReorderRequest reorderRequest = buildReorderRequest(appContext, reorderReq);
            reorderFutureTask = new FutureTask<ReorderResult>(new Callable<ReorderResult>() {
                @Override
                public ReorderResult call() {
                    return CSCManager.getInstance().reorder(appContext, reorderRequest);
                }
            });
            // The CSCManager call runs on its own thread so that get can stop waiting after 15
            // seconds; futureTaskThread keeps a reference for the interrupt in the finally block.
            Thread thread = new Thread(reorderFutureTask);
            futureTaskThread = thread;
            thread.start();
            // Blocks this executor thread for at most 15 seconds, and a slower result raises
            // TimeoutException, mapped to 10001009. A null reorderResult would throw on the next
            // getter and end in the Throwable branch with 10000000.
            ReorderResult reorderResult = reorderFutureTask.get(15, TimeUnit.SECONDS);
            Logger2.info("CSCSDKImpl", "server return reorderResult: " + reorderResult);

            // 保存服务端返回的请求限制时间（秒）
            long requestLimitTime = reorderResult.getRequestLimitTime();
            // The server limit is in seconds and replaces the interval only when positive, for
            // example 600 becomes 600000 ms. A value of 0 or below keeps the current span. The
            // update happens even when the result code is an error, and the span is persisted
            // under reorder_time_span for isReorderLimited to reload.
            if (requestLimitTime > 0) {
                synchronized (this) {
                    reorderTimeSpan = requestLimitTime * 1000L;
                    Prefs.putLong(appContext, "reorder_time_span", reorderTimeSpan);
                }
            }

            // Only code 0 builds a ReorderResp; any other code passes the server's code and msg
            // through unchanged, with resp left null.
            if (reorderResult.getCode() == 0) {
                ReorderResp reorderResp = new ReorderResp.Builder()
                        .setRespAdEntityList(toRespAdEntities(reorderResult.getReorderEntityList()))
                        .setExtInfo(reorderResult.getExtInfo()).build();
                innerResult.setCode(0);
                innerResult.setMessage("success");
                innerResult.setResp(reorderResp);
            } else {
                innerResult.setCode(reorderResult.getCode());
                innerResult.setMessage(reorderResult.getMsg());
                // Returning here still runs the finally block but skips the final outcome log
                // line.
                return innerResult;
            }
        } catch (InterruptedException interruptedException) {
            Logger2.error("CSCSDKImpl", "reorder error: " + interruptedException);
            innerResult.setCode(10000000);
            innerResult.setMessage("csc client error: " + interruptedException.getMessage());
        } catch (ExecutionException executionException) {
            Logger2.error("CSCSDKImpl", "reorder error: " + executionException);
            innerResult.setCode(10000000);
            innerResult.setMessage("csc client error: " + executionException.getMessage());
        } catch (TimeoutException timeoutException) {
            Logger2.error("CSCSDKImpl", "reorder timeout: " + timeoutException);
            innerResult.setCode(10001009);
            innerResult.setMessage("csc client error:  timeout");
        } catch (Throwable throwable) {
            // Any other failure, including runtime exceptions from conversion or a null service
            // result, ends with 10000000 and the exception's message, which may be null.
            Logger2.error("CSCSDKImpl", "reorder error: " + throwable);
            innerResult.setCode(10000000);
            innerResult.setMessage("csc client error: " + throwable.getMessage());
        } finally {
            // 取消请求，中断线程
            try {
                // Cleanup runs on success and failure alike. cancel(true) interrupts the runner if
                // the task is still running, and the explicit interrupt targets the same thread.
                // Null references mean the method left before the task was created.
                if (reorderFutureTask != null) {
                    reorderFutureTask.cancel(true);
                }
                if (futureTaskThread != null) {
                    futureTaskThread.interrupt();
                }
            } catch (Throwable throwable) {
                Logger2.error("CSCSDKImpl", "cancel futureTask or interrupt thread fail: " + throwable);
            }
        }
        Logger2.info("CSCSDKImpl", "innerResult = " + innerResult);
        return innerResult;
    }

    @Override
    public void enableLog() {
        Logger2.enableLog();
    }

    @Override
    public int getSDKVerCode() {
        return 1001002;
    }

    @Override
    public String getSDKVerName() {
        return "1.1.2";
    }

    /**
     * 判断是否在重排请求限制时间内。
     *
     * @param context 上下文
     * @return 如果在限制时间内返回 true，否则返回 false。
     */
    public final boolean isReorderLimited(Context context) {
        // 如果 lastReorderTime 未被初始化，则从持久化存储中读取最后重排时间。
        if (lastReorderTime <= 0) {
            // A zero in memory means the value has not been read yet in this process, so the
            // persisted one is used. A missing key yields 0, which switches the limit off in the
            // check below.
            lastReorderTime = Prefs.getLong(context, "last_reorder_time", 0L);
        }
        // 如果 reorderTimeSpan 未被初始化，则从持久化存储中读取重排时间间隔。
        if (reorderTimeSpan <= 0) {
            // A missing stored span defaults to 1800000 ms; once performReorder has set a positive
            // server span, this read is skipped.
            reorderTimeSpan = Prefs.getLong(context, "reorder_time_span", 1800000L);
        }
        Logger2.info("CSCSDKImpl", "isReorderLimit: timeInterval = " + (System.currentTimeMillis() - lastReorderTime) + ", reorderTimeSpan = " + reorderTimeSpan + ", lastReorderTime = " + lastReorderTime);
        // 如果距最后重排时间在重排时间间隔内，则返回 true。否则返回 false。
        if (lastReorderTime > 0 && reorderTimeSpan > 0 && (System.currentTimeMillis() - lastReorderTime) < reorderTimeSpan) {
            return true;
        }
        return false;
    }

    /**
     * Copies expItemId and triggerAction, converts the entity list, and attaches the package name,
     * app version and SDK version gathered by buildExtraInfo.
     */
    public final ReorderRequest buildReorderRequest(Context context, ReorderReq reorderReq) {
        ReorderRequest reorderRequest = new ReorderRequest();
        reorderRequest.setExpItemId(reorderReq.expItemId);
        reorderRequest.setTriggerAction(reorderReq.triggerAction);
        reorderRequest.setRecorderReqEntityList(toRequestAdEntities(reorderReq.reqAdEntityList));
        reorderRequest.setReqExtraInfo(buildExtraInfo(context));
        return reorderRequest;
    }

    public final ReqExtraInfo buildExtraInfo(Context context) {
        ReqExtraInfo reqExtraInfo = new ReqExtraInfo();
        reqExtraInfo.setPkgName(context.getPackageName());
        // The version is looked up for the package name just stored, which is the host app's own
        // package.
        reqExtraInfo.setAppVersion(getAppVersionName(context, reqExtraInfo.getPkgName()));
        reqExtraInfo.setSdkVersion(CSCSDK.getInstance().getSDKVerName());
        return reqExtraInfo;
    }

    /**
     * 获取应用的版本名，用 PackageManager 来获取包的版本信息。
     *
     * @param context 上下文，用于获取 PackageManager。
     * @param pkgName 应用包名，用于获取应用的版本信息。
     * @return 返回应用的版本名，如果版本名获取失败则返回空字符串。
     */
    public String getAppVersionName(Context context, String pkgName) {
        // 设置 values 变量用来存储最终获取到的 App 版本名，初始值为空字符串。
        String values = "";
        // 日志记录方法 getAppVerName() 被调用。
        Logger2.debug("CSCSDKImpl", "getAppVerName: " + pkgName);
        // The outer try also catches failures from getApplicationContext or getPackageManager;
        // every failure path, and a null versionName, ends as an empty string rather than null.
        try {
            // 如果 context 为空，结果为空字符串。
            if (context != null) {
                // 获取当前应用的 PackageManager 对象，用于获取应用的版本信息。
                PackageManager pm = context.getApplicationContext().getPackageManager();
                // 如果 PackageManager 为空，或者 pkgName 为空，结果为空字符串。
                if (pm != null && !TextUtils.isEmpty(pkgName)) {
                    try {
                        // 通过 PackageManager 获取指定包名的应用信息，标志设为 0，即只获取基础的信息。
                        PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                        // 获取应用的版本名，并存储在 values 变量中。
                        values = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                        // 如果应用程序的包名不能被找到，将记录该错误，并返回空字符串。
                        Logger2.warn("CSCSDKImpl", "getAppVerName", nameNotFoundException);
                        values = "";
                    }
                }
            }
        } catch (Exception exception) {
            // 捕获所有异常并记录。
            Logger2.warn("CSCSDKImpl", "", exception);
            values = "";
        }
        // 记录返回的最终结果（即获取到的 App 版本名）。
        Logger2.debug("CSCSDKImpl", "getAppVerNameRes: " + values);
        // 返回最终结果
        return values == null ? "" : values;
    }

    /**
     * Returns null for a null input, which toRequestAdEntities uses to drop that element; only
     * contentId and bizExt are copied.
     */
    public final RequestAdEntity toRequestAdEntity(ReqAdEntity reqAdEntity) {
        RequestAdEntity requestAdEntity = null;
        if (reqAdEntity != null) {
            requestAdEntity = new RequestAdEntity();
            requestAdEntity.setContentId(reqAdEntity.contentId);
            requestAdEntity.setBizExt(reqAdEntity.bizExt);
        }
        return requestAdEntity;
    }

    /**
     * Never returns null: a null list gives an empty list, and null elements are skipped, so the
     * output keeps input order but may be shorter.
     */
    public final List<RequestAdEntity> toRequestAdEntities(List<ReqAdEntity> reqAdEntities) {
        List<RequestAdEntity> requestAdEntityList = new ArrayList<RequestAdEntity>();
        if (reqAdEntities != null) {
            for (ReqAdEntity reqAdEntity : reqAdEntities) {
                RequestAdEntity requestAdEntity = toRequestAdEntity(reqAdEntity);
                if (requestAdEntity != null) {
                    requestAdEntityList.add(requestAdEntity);
                }
            }
        }
        return requestAdEntityList;
    }

    /**
     * Same contract as toRequestAdEntities, applied to the service result list: null becomes empty
     * and null entries are omitted, keeping order.
     */
    public final List<RespAdEntity> toRespAdEntities(List<ResultAdEntity> resultAdEntities) {
        List<RespAdEntity> respAdEntityList = new ArrayList<RespAdEntity>();
        if (resultAdEntities != null) {
            for (ResultAdEntity resultAdEntity : resultAdEntities) {
                RespAdEntity respAdEntity = toRespAdEntity(resultAdEntity);
                if (respAdEntity != null) {
                    respAdEntityList.add(respAdEntity);
                }
            }
        }
        return respAdEntityList;
    }

    /**
     * Copies contentId, boostedScore and bizMacroMap into a built RespAdEntity, logging each
     * non-null entry at info level.
     */
    public final RespAdEntity toRespAdEntity(ResultAdEntity resultAdEntity) {
        RespAdEntity respAdEntity = null;
        if (resultAdEntity != null) {
            Logger2.info("CSCSDKImpl", "convertRespAdEntity: " + resultAdEntity);
            respAdEntity = new RespAdEntity.Builder()
                    .setContentId(resultAdEntity.getContentId())
                    .setBoostedScore(resultAdEntity.getBoostedScore())
                    .setBizMacroMap(resultAdEntity.getBizMacroMap()).build();
        }
        return respAdEntity;
    }

    /**
     * Mutable result holder passed from performReorder to the Runnable in reorder. It holds either
     * code 0 with message success and a response, or an error code and message with resp null.
     */
    public static class ReorderOutcome {
        public int code;
        public String message;
        public ReorderResp resp;

        public ReorderOutcome(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return this.code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setResp(ReorderResp resp) {
            this.resp = resp;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return this.message;
        }

        public ReorderResp getResp() {
            return this.resp;
        }
    }
}
