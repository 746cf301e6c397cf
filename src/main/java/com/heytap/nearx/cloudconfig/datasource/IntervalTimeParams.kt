/*
 * Holds the parsed throttle settings, each in milliseconds except the on/off switch.
 */
package com.heytap.nearx.cloudconfig.datasource

data class IntervalTimeParams(
    var decentralizedSwitch: Long = 0,
    var intervalRandom: Long = 0,
    var maxInterval: Long = 0,
    var discreteTime1: Long = 0,
    var discreteTime2: Long = 0
)
