/*
 * Starts exception collection for the process: the first registerExceptionCollector call builds
 * the single TrackExceptionState, whose init hands an ExceptionTracker a filter and the caller's
 * version, and later calls do nothing while instance is set.
 */
package com.heytap.nearx.tangramconfig.stat

import android.content.Context
import com.heytap.nearx.track.IExceptionProcess
import app.exception.ExceptionTracker
import visualization.KvProperties

class TrackExceptionState private constructor(val context: Context, val version: String) {
    companion object {
        @Volatile
        var instance: TrackExceptionState? = null

        fun registerExceptionCollector(context: Context, version: String) {
            // Double-checked locking: the outer check skips the lock once built, and the inner
            // check stops two racing threads from both constructing.
            if (instance == null) {
                synchronized(TrackExceptionState::class) {
                    if (instance == null) {
                        instance = TrackExceptionState(context, version)
                    }
                }
            }
        }
    }

    init {
        val exceptionTracker = ExceptionTracker(context, 20246L)
        exceptionTracker.start(object : IExceptionProcess {

            // Only exceptions whose stack passes through cloudconfig classes are collected
            override fun filter(thread: Thread?, throwable: Throwable?): Boolean {
                // Returns true at the first matching frame; a null throwable or stack falls
                // through to false.
                throwable?.stackTrace?.forEach {
                    val className = it.className
                    if (className.contains("cloudconfig"))
                        return true
                }
                return false
            }

            override fun getKvProperties(): KvProperties? = null

            override fun getModuleVersion(): String = version
        })
    }
}
