/*
 * Keeps one shared tracker that, once built, starts an ExceptionTracker reporting only crashes
 * whose stack mentions cloudconfig classes. The instance is built by initialize, which ignores
 * later calls while one exists.
 */
package com.heytap.nearx.cloudconfig.stat

import android.content.Context
import app.exception.ExceptionTracker
import com.heytap.nearx.track.IExceptionProcess
import visualization.KvProperties

class CloudConfigTracker private constructor(
    val context: Context,
    val moduleVersion: String
) {
    init {
        val exceptionTracker = ExceptionTracker(context, 20246)

        exceptionTracker.start(object : IExceptionProcess {
            override fun getKvProperties(): KvProperties? {
                return null
            }

            // Only exceptions thrown from cloudconfig classes are reported
            override fun filter(thread: Thread?, e: Throwable?): Boolean {
                // A null throwable or empty trace returns false; otherwise the first frame whose
                // class name contains the text returns true. For example, frames
                // [android.os.Handler, com.heytap.nearx.cloudconfig.Foo] return true on the
                // second.
                e?.stackTrace?.forEach {
                    if (!it.className.contains("cloudconfig")) {
                        return@forEach
                    }
                    return true
                }
                return false
            }

            override fun getModuleVersion(): String {
                return this@CloudConfigTracker.moduleVersion
            }
        })
    }


    companion object {
        @Volatile
        private var instance: CloudConfigTracker? = null

        fun getInstance(): CloudConfigTracker? = instance

        /**
         * Setting null lets the next initialize build and start another tracker.
         */
        fun setInstance(value: CloudConfigTracker?) {
            instance = value
        }

        fun initialize(context: Context, moduleVersion: String) {
            // The lock and second check stop two concurrent callers from each building and
            // starting a tracker.
            getInstance() ?: synchronized(CloudConfigTracker::class) {
                getInstance() ?: setInstance(CloudConfigTracker(context, moduleVersion))
            }
        }
    }
}
