// Stand-in for the track SDK's provider address, which can't be had (the maker's SDK): the app's
// DataProvider, under the app's package name.
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.content.ContextManager

object DataProviderUri {
    val baseUri: String
        get() = "content://" + ContextManager.context.packageName + ".nearx.track"
}
