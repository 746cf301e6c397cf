/*
 * Passes a result code to an IDrasaRelCallback. A null callback or a failing call is logged, and
 * only when logging is enabled; neither one reaches the caller.
 */
package app.permission;

import com.heytap.mcs.liquid.service.download.result.IDrasaRelCallback;

import app.log.McsLog;

/**
 * @Descrip 回调工具类
 */
public class RemoteCallbackUtil {
    
    public static final String TAG = "RemoteCallbackUtil";
    /**
     * 安全地调用回调
     *
     * @param callback  回调对象
     * @param errorCode 错误码
     * @param logPrefix 日志前缀
     */
    public static void invokeCallback(IDrasaRelCallback callback, int errorCode, String logPrefix) {
        if (null == callback) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, logPrefix + ": callback is null");
            }
            return;
        }
        
        // Catching Throwable also covers unchecked errors and Errors thrown from onResult, so the
        // calling thread always continues after this method.
        try {
            callback.onResult(errorCode);
        } catch (Throwable throwable) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, logPrefix + ": callback failed: " + throwable.getMessage());
                McsLog.errorTaggedThrowable(TAG, throwable);
            }
        }
    }
}
