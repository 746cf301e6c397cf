/*
 * Identifies a tracked event by group and id. Two instances are equal only when they share a
 * runtime class and both fields match, and the hash combines both fields.
 */
package app.config4

data class TrackEvent2(
    val eventGroup: String,
    val eventId: String
) {
    // 按运行时类比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TrackEvent2
        if (eventGroup != other.eventGroup) return false
        if (eventId != other.eventId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = eventGroup.hashCode()
        result = 31 * result + eventId.hashCode()
        return result
    }
}
