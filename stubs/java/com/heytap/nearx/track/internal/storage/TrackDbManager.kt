// Stand-in for the track SDK's database manager, which can't be had (the maker's SDK): one database
// a module.
package com.heytap.nearx.track.internal.storage

import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.storage.db.TrackDataDbMainIO
import java.util.concurrent.ConcurrentHashMap

class TrackDbManager private constructor() {
    private val dbs = ConcurrentHashMap<Long, TrackDataDbMainIO>()

    fun getDbMainIO(moduleId: Long): TrackDataDbMainIO =
        dbs.getOrPut(moduleId) { TrackDataDbMainIO(ContextManager.context, moduleId) }

    companion object {
        val instance = TrackDbManager()
    }
}
