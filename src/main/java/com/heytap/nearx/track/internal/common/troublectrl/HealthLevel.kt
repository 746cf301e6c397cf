/*
 * Ranks health from 0 to 3 and converts between each level, its integer value and a lowercase
 * name.
 */
package com.heytap.nearx.track.internal.common.troublectrl

enum class HealthLevel(private val level: Int) {
    HEALTH(0),
    LIGHT(1),
    SERIOUS(2),
    BLOCK(3);

    fun healthName(): String =
        when (level) {
            1 -> "light"
            2 -> "serious"
            3 -> "block"
            else -> "health"
        }

    fun value(): Int = level

    companion object {
        /**
         * Scans every level for a matching value; any unmatched integer, such as -1 or 4, falls
         * back to HEALTH.
         */
        fun getEnum(level: Int): HealthLevel {
            for (item in values()) {
                if (item.level == level) return item
            }
            return HEALTH
        }
    }
}
