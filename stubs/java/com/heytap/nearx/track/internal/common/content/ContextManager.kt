// Stand-in for the track SDK's context holder, which can't be had (the maker's SDK).
package com.heytap.nearx.track.internal.common.content

import android.app.Application
import android.content.Context

object ContextManager {
    lateinit var context: Context

    val initialized: Boolean
        get() = ::context.isInitialized

    fun init(application: Application) {
        context = application
    }
}
