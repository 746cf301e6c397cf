/*
 * Carries one CTA-check reply from the remote AIDL service to an optional caller callback. The
 * constructor records startTime and registers connectionListener with ConnectionManager.
 * reportCheckResult hands the first outcome to the callback and then unregisters the listener. If
 * the connection stops before a reply, the listener reports a failure through the same method, so
 * the caller gets at most one result.
 */
package com.heytap.market.external.download.client.core.ipc.aidl.delegate;

import com.heytap.market.external.download.api.AidlCheckCtaCallback;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;

import app.download.callback.Callback2;
import androidx.annotation.Nullable;
import app.download.ipc.DownloadListener;
import app.download.DownloadLogger;
import app.download.result.Result2;

/**
 * 第三方主动检测cta是否通过
 */
public class CheckCtaCallbackDelegate extends AidlCheckCtaCallback.Stub {
    @Nullable
    public final Callback2<Result2<Integer>> callback;
    public final long startTime;
    public volatile boolean completed = false;

    public CheckCtaCallbackDelegate(@Nullable Callback2<Result2<Integer>> callback) {
        this.callback = callback;
        this.startTime = System.currentTimeMillis();
        // connectionListener is a field initializer, so it is already assigned when the
        // constructor body registers it.
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    @Override
    public void reportCheckResult(int code, String message, int isCtaPass) {
        try {
            // Logging comes before the completion check, so a reply that arrives after a
            // disconnect is still logged even though it is dropped.
            DownloadLogger.debugInfo("check_cta", ", cost: " + (System.currentTimeMillis() - startTime) + ", code: " + code
                    + ", message: " + message + ", isCtaPass: " + isCtaPass);
            synchronized (this) {
                if (completed) {
                    return;
                }
                // Set before the callback runs. A result or disconnect arriving after
                // this point is ignored.
                completed = true;
            }
            Callback2<Result2<Integer>> callback = CheckCtaCallbackDelegate.this.callback;
            if (callback != null) {
                callback.onResult(new Result2<>(code, message, isCtaPass));
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a duplicate result.
            ConnectionManager.getInstance().removeListener(connectionListener);
        }
    }

    public final DownloadListener connectionListener = new DownloadListener() {

        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {
            if (!completed) {
                reportCheckResult(-101, "remote disconnected", 0);
            }
        }
    };
}
