/*
 * Obtains the remote AidlBatchDownloadManager by calling a method on a content provider, and
 * caches it for the whole process. getManager uses double-checked locking on a volatile field, so
 * only one thread at a time creates a manager. A cached manager is reused until its binder stops
 * being alive. createManager acquires an unstable provider client, passes a wrapped caller token,
 * extracts the batch binder from the returned Bundle, and closes the client on every path.
 */
package com.heytap.market.external.download.client.core.local.batchDownload

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import app.download.DownloadLogger
import app.download3.ExternalDownloadBinders
import com.heytap.market.external.download.api.batchDownload.AidlBatchDownloadManager

internal object BatchDownloadServiceHelper {
    private val lock = Any()
    /**
     * One token for the object's lifetime, so every provider call passes the same Binder instance.
     */
    private val providerCallerToken = Binder()

    @Volatile
    private var cachedManager: AidlBatchDownloadManager? = null

    private fun isDisconnected(manager: AidlBatchDownloadManager?): Boolean {
        // A manager whose asBinder is null or whose binder is no longer alive counts as
        // disconnected, so getManager replaces it.
        return manager == null || manager.asBinder()?.isBinderAlive != true
    }

    fun getManager(context: Context): AidlBatchDownloadManager? {
        // The unlocked check keeps the live-cache path free of locking; the second check under the
        // lock stops two threads that both saw a dead cache from each creating a manager.
        if (isDisconnected(cachedManager)) {
            synchronized(lock) {
                if (isDisconnected(cachedManager)) {
                    // A failed creation stores null, so the next call asks the provider again.
                    cachedManager = createManager(context)
                }
            }
        }
        return cachedManager
    }

    private fun createManager(context: Context): AidlBatchDownloadManager? {
        var contentProviderClient: ContentProviderClient? = null
        val providerAuthorityUri = Uri.parse("content://com.heytap.market.external.download.provider")
        val providerMethod = "getExternalBatchDownloadService"
        try {
            contentProviderClient =
                context.contentResolver.acquireUnstableContentProviderClient(providerAuthorityUri)
            if (contentProviderClient != null) {
                val extras = ExternalDownloadBinders.wrapExternalBinder(providerCallerToken)
                val result = contentProviderClient.call(providerMethod, null, extras)
                val batchBinder = result?.let(ExternalDownloadBinders::extractBatchDownloadBinder)
                if (batchBinder != null) {
                    val manager = AidlBatchDownloadManager.Stub.asInterface(batchBinder)
                    // This recipient only logs; the cache is replaced when isDisconnected sees the
                    // dead binder on the next getManager.
                    batchBinder.linkToDeath(object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            logProviderWarning("batch download service: $manager die!!! uri: $providerAuthorityUri, method: $providerMethod")
                        }
                    }, 0)
                    DownloadLogger.info(
                        "provider",
                        "create batch download service: ${batchBinder} success!!! uri: $providerAuthorityUri, method: $providerMethod"
                    )
                    return manager
                }
            }
            // Reached when the provider is missing, the call returns null, or the Bundle holds no
            // batch binder.
            logProviderWarning(
                "create batch download service failed, because service not exit!!! uri: $providerAuthorityUri, method: $providerMethod"
            )
            return null
        } catch (throwable: Throwable) {
            DownloadLogger.errorWithThrowable(
                "provider",
                throwable,
                "create batch download service failed, because exception!!! ${throwable.message} uri: $providerAuthorityUri, method: $providerMethod"
            )
        } finally {
            // Runs on every path, including the early return of a manager.
            contentProviderClient?.close()
        }
        return null
    }

    private fun logProviderWarning(message: String) {
        DownloadLogger.warn("provider", message)
    }
}
