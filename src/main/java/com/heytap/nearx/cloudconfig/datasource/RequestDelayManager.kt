/*
 * Throttles update checks using a server-supplied string of six comma-separated numbers, mostly
 * minutes. loadIntervalParams restores that string and the last check time from KeyValueStore,
 * falling back to built-in defaults, and saveIntervalParams replaces them with a newer server
 * value. Both go through updateParams, which swaps in a freshly parsed IntervalTimeParams.
 * canRequestNow and computeRequestDelay compare the time elapsed since lastCheckUpdateTime against
 * those values, so the time must be set or saved after each check for the gates to move on.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.text.TextUtils
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import storage.KeyValueStore

class RequestDelayManager(cloudConfigCtrl: CloudConfigCtrl) {
    companion object {
        const val DEFAULT_INTERVAL_PARAMS = "1,1440,2880,10080,3,10"
        const val DEFAULT_ZERO_PARAMS = "0,0,0,0,0,0"
        const val PARAM_COUNT = 6
        const val TAG = "Delay"
        /**
         * Six zeros, though updateParams reads only the first five; this fallback turns the switch
         * off, lets every gate pass and adds no delay.
         */
        private val DEFAULT_DELAYS = listOf(0L, 0L, 0L, 0L, 0L, 0L)
    }

    private val logger = cloudConfigCtrl.logger
    private var intervalParams: IntervalTimeParams = IntervalTimeParams()
    private var lastCheckUpdateTime = 0L

    /**
     * Maps six fields to five values: the switch, a random interval drawn between fields 1 and 2,
     * then fields 3 to 5. For example, the gray default yields 1, a value from 86,400,000 to
     * 172,800,000, then 604,800,000, 180,000 and 600,000 ms. Non-numeric fields, or field 1 above
     * field 2 (random throws on an empty range), fall back to DEFAULT_DELAYS.
     */
    fun parseIntervalParams(intervalTimeParams: String): List<Long> {
        return try {
            val paramsList = intervalTimeParams.split(",")
            if (paramsList.size != PARAM_COUNT) {
                logger.debug(TAG, "服务端设置未配置离散参数或格式不正确")
                return DEFAULT_DELAYS
            }
            // The switch is taken as is, the other values are minutes converted to milliseconds
            val switchValue = paramsList[0].toLong()
            val minTime = paramsList[1].toLong() * 60 * 1000
            val maxTime = paramsList[2].toLong() * 60 * 1000
            listOf(
                switchValue,
                (minTime..maxTime).random(),
                paramsList[3].toLong() * 60 * 1000,
                paramsList[4].toLong() * 60 * 1000,
                paramsList[5].toLong() * 60 * 1000
            )
        } catch (e: Throwable) {
            logger.debug(TAG, "服务端设置未配置离散参数或格式不正确")
            DEFAULT_DELAYS
        }
    }

    fun isDecentralizedSwitchOn(): Boolean {
        // Only exactly 1 counts as on.
        return intervalParams.decentralizedSwitch == 1L
    }

    fun computeRequestDelay(): Long {
        val timeSinceLastRequest = System.currentTimeMillis() - lastCheckUpdateTime
        // Gaps at or beyond maxInterval use discreteTime1 and shorter ones use discreteTime2. With
        // the gray defaults, a check eight days after the last gets 0 to 180,000 ms, and one two
        // days after gets 0 to 600,000 ms.
        val discreteTime = if (timeSinceLastRequest >= intervalParams.maxInterval) {
            logger.debug(TAG, "离散时间1: ${intervalParams.discreteTime1.div(1000)}seconds")
            intervalParams.discreteTime1
        } else {
            logger.debug(TAG, "离散时间2: ${intervalParams.discreteTime2.div(1000)}seconds")
            intervalParams.discreteTime2
        }

        val delay = (0L..discreteTime).random()
        logger.debug(TAG, "请求延迟时间: ${delay.div(1000)}seconds")
        return delay
    }

    fun canRequestNow(): Boolean {
        val intervalRandom = intervalParams.intervalRandom
        val currentTime = System.currentTimeMillis()
        // While lastCheckUpdateTime is still 0 the span equals the current epoch time, so the
        // first check passes unless intervalRandom exceeds it.
        val timeSpan = currentTime - lastCheckUpdateTime
        return if (timeSpan >= intervalRandom) {
            true
        } else {
            logger.debug(TAG, "当前时间不满足请求必须间隔时间:${intervalRandom.div(1000).div(60)}minutes")
            false
        }
    }

    /**
     * 更新参数
     * @param newParams 格式  "1,1440,2880,10080,3,10"
     */
    private fun updateParams(newParams: String) {
        // The interval is drawn once here and stays fixed until the next update or load.
        IntervalTimeParams().apply {
            parseIntervalParams(newParams).let {
                decentralizedSwitch = it[0]
                intervalRandom = it[1]
                maxInterval = it[2]
                discreteTime1 = it[3]
                discreteTime2 = it[4]
            }
        }.let {
            intervalParams = it
        }
    }

    fun saveIntervalParams(intervalParamsKey: String, partingProductMinutes: String) {
        updateParams(partingProductMinutes)
        // The raw string is stored rather than the parsed values, so each reload draws a new
        // random interval.
        KeyValueStore.putString(intervalParamsKey, partingProductMinutes)
    }

    /**
     * Sets the time in memory only; saveLastCheckUpdateTime also persists it.
     */
    fun setLastCheckUpdateTime(time: Long) {
        lastCheckUpdateTime = time
    }

    fun saveLastCheckUpdateTime(lastCheckUpdateTimeKey: String, time: Long) {
        lastCheckUpdateTime = time
        KeyValueStore.putLong(lastCheckUpdateTimeKey, time)
    }

    fun loadIntervalParams(isGrayVersion: Boolean, intervalParamsKey: String, lastCheckUpdateTimeKey: String) {
        val params = KeyValueStore.getString(intervalParamsKey)
        lastCheckUpdateTime = KeyValueStore.getLong(lastCheckUpdateTimeKey)
        // When stored params are missing or empty, gray versions get the default throttling and
        // others get the all-zero set, which turns throttling off.
        if (params == null || TextUtils.isEmpty(params)) {
            if (isGrayVersion) {
                updateParams(DEFAULT_INTERVAL_PARAMS)
            } else {
                updateParams(DEFAULT_ZERO_PARAMS)
            }
        } else {
            updateParams(params)
        }
        logger.debug(TAG, "intervalParameter is $intervalParams")
    }
}
