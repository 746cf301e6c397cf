/*
 * Implements BatchDownloader by forwarding batch requests to a remote AidlBatchDownloadManager.
 * requestBatchDownload hands work to an executor that is created lazily. On that executor,
 * startBatch builds a BatchDownloadCallbackDelegate, connects through BatchDownloadServiceHelper,
 * and either calls the remote or reports an error code straight to the delegate.
 * connectAidlManager is synchronized on the instance and remembers the last binder it linked a
 * death recipient to. On death that recipient deactivates BatchRemoteLifecycleManager, and each
 * connect attempt activates it.
 */
package com.heytap.market.external.download.client.core.local.batchDownload

import android.content.Context
import android.os.IBinder
import app.codes.StatusCodes
import app.download.DownloadLogger
import app.download.callback.Callback2
import app.download.ipc.PackageUtils
import app.download.result.Result2
import app.concurrent.ThreadPools
import com.heytap.market.external.download.api.batchDownload.AidlBatchDownloadManager
import com.heytap.market.external.download.api.batchDownload.AppInfo
import com.heytap.market.external.download.api.batchDownload.BatchDownloadRequest
import com.heytap.market.external.download.client.core.ipc.aidl.remote.BatchRemoteLifecycleManager
import market.batch.BatchDownloadConfig
import market.batch.BatchDownloader
import java.util.concurrent.ThreadPoolExecutor

internal class BatchDownloadManager(batchDownloadConfig: BatchDownloadConfig) : BatchDownloader {

    /**
     * Derived from the config's context through PackageUtils; every connection attempt uses it.
     */
    private val appContext: Context = PackageUtils.getAppContext(batchDownloadConfig.context)
    /**
     * The executor is built only on the first requestBatchDownload, so calling isAvailable alone
     * never creates it.
     */
    private val operatorExecutor = lazy {
        ThreadPools.createExecutor(
            "client_batch_download_operator",
            true
        )
    }

    private fun getOperatorExecutor(): ThreadPoolExecutor = operatorExecutor.value

    /**
     * Read and written only inside the synchronized connectAidlManager; an identity comparison
     * against it decides whether a death recipient is linked.
     */
    private var linkedBinder: IBinder? = null

    override fun isAvailable(): Boolean {
        // This is a full connection attempt on the calling thread, including activate and possibly
        // a provider call, not a cheap flag read.
        return connectAidlManager(appContext) != null
    }

    override fun requestBatchDownload(
        request: BatchDownloadRequest,
        callback: Callback2<Result2<List<AppInfo>>>
    ) {
        // The connection and remote call run on the executor, so this method returns at once and
        // the result reaches the callback later through the delegate.
        getOperatorExecutor().execute {
            startBatch(callback, this, request)
        }
    }

    private fun onRemoteDisconnected(aidlDownloadManager: AidlBatchDownloadManager) {
        // Runs from the death recipient when the remote binder dies; the manager's hash code is
        // logged to identify which one died.
        logInfo("onRemoteDisconnected: AidlBatchDownloadManager: ${aidlDownloadManager.hashCode()}")
        val batchRemoteLifecycleManager = BatchRemoteLifecycleManager.instance
        batchRemoteLifecycleManager.deactivate()
    }

    private fun logInfo(message: String) {
        DownloadLogger.debugInfo("remote", message)
    }

    private fun logError(throwable: Throwable, message: String) {
        DownloadLogger.debugErrorWithThrowable(
            "remote",
            throwable,
            message
        )
    }

    /**
     * A death recipient is linked once per manager binder, so a cached manager is not linked again.
     * activate runs in the finally block, so observers get onStarted even when no manager is
     * found.
     */
    @Synchronized
    private fun connectAidlManager(context: Context): AidlBatchDownloadManager? {
        var result: AidlBatchDownloadManager? = null
        try {
            // Returns a cached live manager or creates one through the provider; null means
            // neither worked.
            val aidlBatchDownloadManager = BatchDownloadServiceHelper.getManager(context)
            if(aidlBatchDownloadManager == null) {
                return null
            }
            logInfo("onRemoteConnected: AidlBatchDownloadManager: ${aidlBatchDownloadManager.hashCode()}")
            // On binder death, every observer gets onStopped, which makes pending delegates report
            // CODE_ERROR_B (-101).
            val binder = aidlBatchDownloadManager.asBinder()
            if (binder !== linkedBinder) {
                binder.linkToDeath({
                    onRemoteDisconnected(aidlBatchDownloadManager)
                }, 0)
                linkedBinder = binder
            }
            result = aidlBatchDownloadManager
        } catch (throwable: Throwable) {
            logError(throwable, "getAidlBatchDownloadManager: failed: ${throwable.message}")
        } finally {
            BatchRemoteLifecycleManager.instance.activate()
        }
        return result
    }

    internal companion object {
        /**
         * Gets the manager passed in explicitly because it lives in the companion object.
         */
        private fun startBatch(
            callback: Callback2<Result2<List<AppInfo>>>,
            downloader: BatchDownloadManager,
            request: BatchDownloadRequest
        ) {
            // The delegate is created before connecting, so its lifecycle observer is already
            // registered when connectAidlManager calls activate.
            val delegate = BatchDownloadCallbackDelegate(callback)
            val aidlManager = downloader.connectAidlManager(downloader.appContext)
            if (aidlManager != null) {
                try {
                    // On success nothing is reported here; the result arrives later through the
                    // delegate.
                    aidlManager.startBatchDownload(request, delegate)
                } catch (throwable: Throwable) {
                    downloader.logError(
                        throwable,
                        "startBatch: $request failed"
                    )
                    // A failed remote call is reported as CODE_ERROR_B (-101), echoing the request's own
                    // appInfos.
                    delegate.onBatchResult(
                        StatusCodes.CODE_ERROR_B,
                        "error: ${throwable.message}",
                        request.appInfos
                    )
                }
            } else {
                // No manager means the provider or the service could not be reached; this is
                // reported as CODE_ERROR_A (-100).
                delegate.onBatchResult(
                    StatusCodes.CODE_ERROR_A,
                    "failed: not support",
                    request.appInfos
                )
            }
        }
    }
}
