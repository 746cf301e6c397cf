// Stand-in for the track SDK's environment, which can't be had (the maker's SDK). The SDK's main
// process is the one that set the SDK up (ContextManager holds its context); a process that didn't
// is served through the SDK's DataProvider, which sets it up for itself.
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.common.content.ContextManager

object TrackEnvironment {
    val isMainProcess: Boolean
        get() = ContextManager.initialized
}
