/*
 * Immutable statistics settings, defaulting to enabled, no caller and a sample ratio of 1.
 */
package com.heytap.nearx.taphttp.statitics

data class HttpStatConfig @JvmOverloads constructor(
        val enable: Boolean = true,
        val statisticCaller: StatisticCaller? = null,
        val sampleRatio: Int = 1
)
