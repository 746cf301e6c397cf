// Stand-in for the track SDK's flush, which can't be had (the maker's SDK): uploads every module's
// stored events.
package com.heytap.nearx.track.internal.common

import com.heytap.nearx.track.TrackModule
import com.heytap.nearx.track.internal.upload.UploadManager

object FlushManager {
    fun flush() = UploadManager.uploadModules(TrackModule.moduleIds)
}
