/*
 * Receives the reply to a batch download-info query over AIDL and passes a map keyed by package
 * name to the caller's callback. The constructor stamps startTime and registers connectionListener
 * with ConnectionManager, so a dropped connection still produces an answer. onBatchQueryResult
 * lets only the first reply or disconnect through and logs it. When the service sent no map, it
 * substitutes a placeholder built from packageNames, and it removes the listener in finally.
 */
package com.heytap.market.external.download.client.core.ipc.aidl.delegate;

import com.heytap.market.external.download.api.AidlDownloadQueryBatchCallback;
import com.heytap.market.external.download.api.ZendaLioInfo;
import com.heytap.market.external.download.client.core.ipc.aidl.remote.ConnectionManager;

import app.download.callback.Callback2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.download.ipc.DownloadInfoFactory;
import app.download.ipc.DownloadListener;
import app.download.DownloadLogger;

import java.util.List;
import java.util.Map;

public class DownloadQueryBatchCallbackDelegate extends AidlDownloadQueryBatchCallback.Stub {
    @Nullable
    public final List<String> packageNames;
    @NonNull
    public final Callback2<Map<String, ZendaLioInfo>> callback;
    public final long startTime;
    public volatile boolean completed = false;

    public DownloadQueryBatchCallbackDelegate(@Nullable List<String> packageNames, @NonNull Callback2<Map<String, ZendaLioInfo>> callback) {
        this.packageNames = packageNames;
        this.callback = callback;
        this.startTime = System.currentTimeMillis();
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    @Override
    public void onBatchQueryResult(int code, String message, Map<String, ZendaLioInfo> result) {
        try {
            // Only the first result, either the real reply or a disconnect, reaches the caller.
            synchronized (this) {
                if (completed) {
                    return;
                }
                completed = true;
            }
            DownloadLogger.debugInfo("query", "query batch: cost: " + (System.currentTimeMillis() - startTime)
                    + ", code: " + code + ", message: " + message + ", " + (result == null ? null : result.toString()));
            // A null result is replaced by the map DownloadInfoFactory.createEmptyInfoMap builds
            // from packageNames; code and message go only to the log and are not passed to the
            // callback.
            callback.onResult(result == null ? DownloadInfoFactory.createEmptyInfoMap(packageNames) : result);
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
                // The disconnect path builds the placeholder map itself, so the null branch in
                // onBatchQueryResult is reached only for a real reply without data.
                DownloadQueryBatchCallbackDelegate.this.onBatchQueryResult(-101, "remote disconnected",
                        DownloadInfoFactory.createEmptyInfoMap(packageNames));
            }
        }
    };
}
