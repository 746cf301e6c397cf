/*
 * Wraps a caller's Callback2 as the remote batch-download callback so that the caller gets at most
 * one result. On construction it registers an observer with BatchRemoteLifecycleManager. Either
 * the remote onBatchResult or the observer's onStopped may report first, and the finished flag
 * drops whichever comes later. Reporting a result also unregisters the observer.
 */
package com.heytap.market.external.download.client.core.local.batchDownload

import app.codes.StatusCodes
import app.download.DownloadLogger
import app.download.callback.Callback2
import app.download.ipc.DownloadListener
import app.download.result.Result2
import com.heytap.market.external.download.api.batchDownload.AidlBatchDownloadCallback
import com.heytap.market.external.download.api.batchDownload.AppInfo
import com.heytap.market.external.download.client.core.ipc.aidl.remote.BatchRemoteLifecycleManager

internal class BatchDownloadCallbackDelegate(val callback: Callback2<Result2<List<AppInfo>>>) :
    AidlBatchDownloadCallback.Stub() {

    /**
     * Used only to log how long the batch took, from construction to the first reported result.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Set under the lock on this, so a late remote result and a disconnect cannot both reach the
     * callback; volatile lets onStopped read it without the lock.
     */
    @Volatile
    private var finished = false

    private val lifecycleObserver = object : DownloadListener {
        override fun onStarted() {}

        override fun onStopped() {
            // This check is only a shortcut, since onBatchResult checks again under the lock; a
            // disconnect before any result reports CODE_ERROR_B with null appInfos.
            if (!finished) {
                onBatchResult(
                    StatusCodes.CODE_ERROR_B,
                    "BatchDownload remote disconnected",
                    null
                )
            }
        }
    }

    init {
        BatchRemoteLifecycleManager.instance.addObserver(lifecycleObserver)
    }

    override fun onBatchResult(code: Int, message: String?, appInfos: List<AppInfo>?) {
        // Only the first call gets past this block; every later call, from either path, returns
        // without touching the callback.
        synchronized(this) {
            if (finished) return
            finished = true
        }
        try {
            DownloadLogger.debugInfo(
                "operator",
                "batch cost: ${System.currentTimeMillis() - startTime},code: $code, message: $message"
            )
            callback.onResult(Result2(code, message, appInfos))
        } catch (throwable: Exception) {
            // Exceptions from the caller's callback are logged and do not escape onBatchResult.
            DownloadLogger.error("operator", throwable.message)
        }finally {
            // Removal sits in finally, so the observer is dropped even if the callback throws.
            BatchRemoteLifecycleManager.instance.removeObserver(
                lifecycleObserver
            )
        }
    }
}
