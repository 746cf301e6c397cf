/*
 * Relays the outcome of one download operation on pkgName from the remote AIDL service to an
 * optional caller callback. Construction stamps startTime and registers connectionListener with
 * ConnectionManager. onOperationResult hands the first outcome to the callback as a Result2 with
 * no data and unregisters the listener in its finally block. A connection stop before any reply
 * becomes a failure result with code -101 through the same method.
 */
package com.heytap.market.external.download.client.core.ipc.aidl.delegate;

import com.heytap.market.external.download.api.AidlDownloadOprationCallback;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;

import app.download.callback.Callback2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.download.ipc.DownloadListener;
import app.download.DownloadLogger;
import app.download.result.Result2;

/**
 * 用于第三方应用调用，服务端的下载操作时接收回调结果
 */

public class DownloadOperationCallbackDelegate extends AidlDownloadOprationCallback.Stub {
    @NonNull
    public final String pkgName;
    @Nullable
    public final Callback2<Result2<Void>> callback;
    public final long startTime;
    public volatile boolean completed = false;

    public DownloadOperationCallbackDelegate(@NonNull String pkgName, @Nullable Callback2<Result2<Void>> callback) {
        this.pkgName = pkgName;
        this.callback = callback;
        this.startTime = System.currentTimeMillis();
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    /**
     * 下载操作结果回调通知
     *
     * @param code    ：操作结果代码
     * @param message ：操作结果文本
     */
    @Override
    public void onOperationResult(int code, String message) {
        try {
            DownloadLogger.debugInfo("operator", "pkgName: " + this.pkgName + ", cost: " + (System.currentTimeMillis() - startTime)
                    + ", code: " + code + ", message: " + message);
            synchronized (this) {
                if (completed) {
                    return;
                }
                // Set before the callback runs. A result or disconnect arriving after
                // this point is ignored.
                completed = true;
            }
            Callback2<Result2<Void>> callback = DownloadOperationCallbackDelegate.this.callback;
            if (callback != null) {
                callback.onResult(new Result2<Void>(code, message, null));
            }
        } catch (Throwable th) {
            // Any Throwable, including one thrown by the caller's callback, is printed and not
            // propagated out of the stub method; finally still removes the listener.
            th.printStackTrace();
        } finally {
            ConnectionManager.getInstance().removeListener(connectionListener);
        }
    }

    public final DownloadListener connectionListener = new DownloadListener() {

        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {
            // This unlocked read only avoids a needless call; the synchronized check in
            // onOperationResult decides which result wins if a reply races the disconnect.
            if (!completed) {
                onOperationResult(-101, "remote disconnected");
            }
        }
    };
}
