/*
 * Runs as a dispatchable job that looks up a status code for one package through the shared
 * DrasaRelQueryManager singleton and passes it to a callback. run calls queryAuthStatus and then
 * deliverResult. If the lookup throws an Exception, the callback is handed 1 instead, so it is
 * still reached on failure unless it is null.
 */
package drasarel;

import android.content.Context;

import app.log.McsLog;
import com.heytap.mcs.liquid.service.download.result.IDrasaRelCallback;
import liquid.dispatch.LiquidJob;
import lantato.DrasaRelQueryManager;

import java.lang.ref.WeakReference;

/**
 * 异步查询应用权限状态的任务
 */
public class DrasaRelQueryTask implements LiquidJob {
    public static final String TAG = "DrasaRelQueryTask";

    /**
     * The context is held weakly so a pending job does not keep it alive; once the context has
     * been collected, the query is skipped.
     */
    public final WeakReference<Context> contextRef;
    public final String packageName;
    public final IDrasaRelCallback callback;

    public DrasaRelQueryTask(Context context, String packageName, IDrasaRelCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.packageName = packageName;
        this.callback = callback;
    }

    public final Integer queryAuthStatus() {
        Context context = contextRef.get();
        if (context == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "doInBackground: context is null");
            }
            // This is the same value run delivers when the query throws, so the callback gets the
            // same code whether the context is gone or the lookup failed.
            return 1;
        }
        DrasaRelQueryManager authQueryManager = DrasaRelQueryManager.getInstance();
        return authQueryManager.queryDrasaRelStatus(packageName);
    }

    // 回调失败只记录日志，不向外抛出
    public final void deliverResult(Integer status) {
        if (callback == null) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "onPostExecute: callback is null");
            }
            return;
        }
        // Callback failures are caught here, so run never sees them and never calls the callback a
        // second time with 1.
        try {
            callback.onResult(status);
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG,
                        "onPostExecute: query completed, packageName=" + packageName + ", status=" + status);
            }
        } catch (Throwable e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "onPostExecute: callback delivery failed: " + e.getMessage());
                McsLog.errorTaggedThrowable(TAG, e);
            }
        }
    }

    @Override
    public void run() {
        try {
            deliverResult(queryAuthStatus());
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "run: task execution failed: " + e.getMessage());
                McsLog.errorTaggedThrowable(TAG, e);
            }
            // The fallback delivery has its own try, so a failure while handling the first error
            // is logged rather than escaping the job.
            try {
                deliverResult(1);
            } catch (Exception ex) {
                if (McsLog.logEnabled) {
                    McsLog.errorTagged(TAG, "run: error handling failed: " + ex.getMessage());
                    McsLog.errorTaggedThrowable(TAG, ex);
                }
            }
        }
    }
}
