/*
 * Receives the reply to a single-package download-info query over AIDL and forwards the data to
 * the caller's callback. The constructor stamps startTime and registers connectionListener with
 * ConnectionManager. onQueryResult accepts the first reply or disconnect, logs it with
 * packageName, passes the data on and removes the listener in finally. A later call, such as a
 * reply arriving after a disconnect, returns before logging or calling back.
 */
package com.heytap.market.external.download.client.core.ipc.aidl.delegate;

import com.heytap.market.external.download.api.AidlDownloadQueryCallback;
import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;

import app.download.callback.Callback2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.download.ipc.DownloadListener;
import app.download.DownloadLogger;

public class DownloadQueryCallbackDelegate extends AidlDownloadQueryCallback.Stub {
    @NonNull
    public final String packageName;
    @NonNull
    public final Callback2<ZendaLioInfo> callback;
    public final long startTime;
    public volatile boolean completed = false;

    public DownloadQueryCallbackDelegate(@NonNull String packageName,
                                         @NonNull Callback2<ZendaLioInfo> callback) {
        this.packageName = packageName;
        this.callback = callback;
        this.startTime = System.currentTimeMillis();
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    @Override
    public void onQueryResult(int code, @Nullable String message, @Nullable ZendaLioInfo data) {
        try {
            // Only the first result, either the real reply or a disconnect, reaches the caller.
            synchronized (this) {
                if (completed) {
                    return;
                }
                completed = true;
            }
            DownloadLogger.debugInfo("query", "query single: cost: " + (System.currentTimeMillis() - startTime)
                    + ", code: " + code + ", message: " + message + ", " + packageName + ": "
                    + (data == null ? null : data.toString()));
            // data may be null both when the service sends none and on disconnect; code and
            // message are only logged, so the callback has to handle null without an error code to
            // go by.
            callback.onResult(data);
        } catch (Throwable th) {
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
            if (!completed) {
                // Code -101 with a null payload marks the disconnect, but the caller receives only
                // the null.
                onQueryResult(-101, "remote disconnected", null);
            }
        }
    };
}
