/*
 * Process-wide registry of DownloadListener observers, notified with onStarted by activate and
 * with onStopped by deactivate, so that waiting batch callbacks learn when the remote service
 * connects or dies.
 */
package com.heytap.market.external.download.client.core.ipc.aidl.remote

import app.download.ipc.DownloadListener

class BatchRemoteLifecycleManager {

    companion object {
        @JvmStatic
        val instance: BatchRemoteLifecycleManager by lazy {
            BatchRemoteLifecycleManager()
        }
    }

    @Volatile
    private var isConnected = false
    private val observers = mutableListOf<DownloadListener>()
    private val lock = Any()

    fun addObserver(downloadListener: DownloadListener) {
        synchronized(lock) {
            if (!observers.contains(downloadListener)) observers.add(downloadListener)
        }
    }

    fun removeObserver(downloadListener: DownloadListener) {
        synchronized(lock) {
            observers.remove(downloadListener)
        }
    }

    fun activate() {
        synchronized(lock) {
            isConnected = true
            // The list is copied under the lock and notified outside it, so a listener can remove
            // itself during the callback without blocking other threads or breaking the iteration.
            observers.toList()
        }.forEach {
            it?.onStarted()
        }
    }

    fun deactivate() {
        synchronized(lock) {
            isConnected = false
            observers.toList()
        }.forEach {
            it?.onStopped()
        }
    }

}
