// Stand-in for the track SDK's module (one app id's tracking), which can't be had (the maker's SDK).
// A module counts the events tracked since its last upload; it is full once UPLOAD_COUNT are waiting.
package com.heytap.nearx.track

import java.util.concurrent.ConcurrentHashMap

class TrackModule private constructor() {
    private var trackCount = 0

    @Synchronized
    fun isFull(trackNum: Int): Boolean {
        trackCount += trackNum
        return trackCount >= UPLOAD_COUNT
    }

    @Synchronized
    fun reset() {
        trackCount = 0
    }

    companion object {
        private const val UPLOAD_COUNT = 100
        private val modules = ConcurrentHashMap<Long, TrackModule>()

        val moduleIds: List<Long>
            get() = modules.keys.toList()

        fun getModule(moduleId: Long): TrackModule = modules.getOrPut(moduleId) { TrackModule() }
    }
}
