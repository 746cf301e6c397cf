package com.heytap.nearx.track.internal.cloudctrl

/**
 * EventLevel defines how important an event is.
 *
 * @param level numeric code of the level
 */
enum class EventLevel(private val level: Int) {
    /**
     * Codes must stay unique, because getEnum returns the first constant whose code matches.
     */
    REALTIME_DATA(0), CORE_DATA(1), SUB_CORE_DATA(2), NO_CORE_DATA(3);

    /**
     * getEnum(x.value()) always returns x.
     */
    fun value(): Int {
        return level
    }

    companion object {
        /** Looks up the level by its code, falling back to [CORE_DATA] for unknown codes. */
        fun getEnum(level: Int): EventLevel {
            values().forEach { if (it.level == level) return it }
            return CORE_DATA
        }
    }
}
