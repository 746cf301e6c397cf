/*
 * Works out when and how often one product may send a request, spreading request load with random
 * delays. initProductTimeParams must run first: it stores the preference key and last-check time,
 * then parses a six-field comma string into intervalTimeParams. isAllowRequestWithLimit and
 * getDiscreteTime then read that state to allow or delay a request. A per-product counter in
 * SPUtils under productId plus "-ABSOLUTETIME" counts delays handed out; it is cleared once it
 * passes two.
 */
package com.heytap.nearx.tangramconfig.datasource

import cache.Logger2 as Logger
import android.text.TextUtils
import com.heytap.nearx.cloudconfig.datasource.IntervalTimeParams
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.util.SPUtils
import kotlin.random.Random

/**
 * DiscreteTimeManager 各个产品发送请求的离散时间管理器，主要完成 [TangramConfigCtrl] 中所需要的分散请求负载相关业务能力
 */
internal class DiscreteTimeManager(cloudConfigCtrl: TangramConfigCtrl) {
    private val logger: Logger = cloudConfigCtrl.logger
    /**
     * In-memory copy of the last check time in milliseconds, compared against
     * System.currentTimeMillis().
     */
    private var lastCheckUpdateTime: Long = 0

    private var intervalTimeParams: IntervalTimeParams = IntervalTimeParams()

    /**
     * Preference key read by analyzeParams as the fallback when a new parameter string is
     * rejected; initProductTimeParams sets it.
     */
    private var intervalParamsKey: String = ""
    private val cloudcltrl: TangramConfigCtrl = cloudConfigCtrl
    /**
     * Returns six values in order: switch, intervalRandom, maxInterval, discreteTime1,
     * discreteTime2 and a sixth entry nobody reads. Minute fields become milliseconds. With
     * "1,1440,2880,10080,3,10" you get 1, a random value in 86,400,000..172,800,000, then
     * 604,800,000, 180,000 and 600,000.
     */
    private fun analyzeParams(discreteParams: String): List<Long> {
        try {
            var paramsArray = discreteParams.split(",");
            val hasLegalParams: Boolean

            // verifyParamsFormat checks only that there are six fields. A non-numeric field throws
            // in toLong, and a min above max throws in random; the catch below turns both into the
            // all-zero list.
            if (verifyParamsFormat(discreteParams)) {
                hasLegalParams = true
            } else {
                hasLegalParams = false;
            }
            //无合法字段 ， 采用历史值
            if (!hasLegalParams) {
                // The stored string must also pass the six-field check, or all timing values fall
                // back to zero.
                val storedValue = SPUtils.getSpString(intervalParamsKey)
                if (TextUtils.isEmpty(storedValue) || storedValue == null || !verifyParamsFormat(storedValue)) {

                    return BLANK_INTERVAL_PARAMETER_LIST
                } else
                    paramsArray = storedValue.split(",");
            }
            val longDiscreteTimeParams = mutableListOf<Long>()
            longDiscreteTimeParams.add(paramsArray[0].toLong())
            longDiscreteTimeParams.add(
                LongRange(
                    paramsArray[1].toLong() * 60 * 1000,
                    paramsArray[2].toLong() * 60 * 1000
                ).random(Random)
            ) ;  //intervalRandom
            longDiscreteTimeParams.add(paramsArray[3].toLong() * 60 * 1000)  //maxInterval
            longDiscreteTimeParams.add(paramsArray[4].toLong() * 60 * 1000)  //discreteTime1
            longDiscreteTimeParams.add(paramsArray[5].toLong() * 60 * 1000)  //discreteTime2
            return longDiscreteTimeParams
        } catch (e: Exception) {
            logger.info(
                TAG_DELAY, "analyzeParams 服务端设置未配置离散参数或格式不正确"
            )
            logger.error(
                TAG_DELAY, "analyzeParams $e"
            )
        }
        return BLANK_INTERVAL_PARAMETER_LIST
    }


    /**
     * Builds a new object and replaces the field in one assignment, so readers see either the old
     * parameter set or the new one.
     */
    private fun updateIntervalTimeParams(discreteParams: String) {
        val tempIntervalTimeParams = IntervalTimeParams()
        val longDiscreteTimeParams = analyzeParams(discreteParams)
        tempIntervalTimeParams?.apply {
            decentralizedSwitch = longDiscreteTimeParams[0]
            intervalRandom = longDiscreteTimeParams[1]
            maxInterval = longDiscreteTimeParams[2]
            discreteTime1 = longDiscreteTimeParams[3]
            discreteTime2 = longDiscreteTimeParams[4]
        }
        intervalTimeParams = tempIntervalTimeParams
    }

    private fun updateLastCheckUpdateTime(lastCheckUpdateTime: Long) {
        this.lastCheckUpdateTime = lastCheckUpdateTime
    }


    fun clearDiscreteTimes() {
        // Writes zero to the same counter key that updateDiscreteTimes increments and
        // weatherAtDiscreteTime reads.
        val hashName: String = cloudcltrl.productId

        SPUtils.updateSpLong(
            hashName + "-ABSOLUTETIME", 0
        )//clear

    }


    fun enableRandomTimeRequest(): Boolean {
        // The switch is on only when the first parameter field is exactly 1.
        val flag =
            intervalTimeParams.decentralizedSwitch == 1L
        return flag
    }


    /**
     * 离散时间保证
     *
     * @return Long
     */
    fun getDiscreteTime(): Long {

        //如果在离散时间内,就直接请求，并且重置为离散时间
        if (weatherAtDiscreteTime()) {
            // After three delays have been counted, the request goes through after a fixed 1 and
            // the counter resets to zero, so the next calls are delayed again.
            logger.info(
                TAG_DELAY, "不再请求延迟时间: ${1} seconds"
            )
            clearDiscreteTimes()
            return 1L
        }
        val lastCheckUpdateTime = lastCheckUpdateTime
        val discreteTimeParams = intervalTimeParams

        // A check within maxInterval uses discreteTime2, otherwise discreteTime1. With the
        // defaults, a check two days ago gets up to 600,000 ms and one eight days ago gets up to
        // 180,000 ms.
        val discreteTime = if (System.currentTimeMillis() - lastCheckUpdateTime < discreteTimeParams.maxInterval) {
            logger.info(
                TAG_DELAY, "离散时间2: ${discreteTimeParams.discreteTime2/1000}seconds"
            )
            discreteTimeParams.discreteTime2
        } else {
            logger.info(
                TAG_DELAY, "离散时间1: ${discreteTimeParams.discreteTime1/1000}seconds"
            )
            discreteTimeParams.discreteTime1
        }

        //生成 0 到离散时间之间的随机延迟
        val requestTime = LongRange(0, discreteTime).random(Random)
        logger.info(
            TAG_DELAY, "请求延迟时间: ${requestTime/1000}seconds"
        )
        updateDiscreteTimes()
        return requestTime
    }


    fun initProductTimeParams(
        enableRandomTimeRequest: Boolean,
        intervalParamsKey: String,
        lastCheckUpdateTimeKey: String,
        defaultIntervalParams: String = DEFAULT_INTERVAL_PARAMETER
    ) {
        // The stored string takes precedence over defaultIntervalParams, but only while
        // enableRandomTimeRequest is true; if false, all values become zero.
        val intervalTimeParams: String? = SPUtils.getSpString(intervalParamsKey)
        val lastCheckUpdateTime = SPUtils.getSpLong(lastCheckUpdateTimeKey)
        // This must be set before updateIntervalTimeParams runs, because analyzeParams falls back
        // to the string under this key.
        this.intervalParamsKey = intervalParamsKey
        updateLastCheckUpdateTime(lastCheckUpdateTime)

        val configIntervalParams: String
        // An empty default is replaced by the same string as DEFAULT_INTERVAL_PARAMETER.
        if (!TextUtils.isEmpty(defaultIntervalParams)) {
            configIntervalParams = defaultIntervalParams.replace(" ", "")
        } else {
            configIntervalParams = "1,1440,2880,10080,3,10"
        }
        if (TextUtils.isEmpty(intervalTimeParams)) {
            if (enableRandomTimeRequest) {
                updateIntervalTimeParams(configIntervalParams)
            } else {
                updateIntervalTimeParams(BLANK_INTERVAL_PARAMETER)
            }

        } else {

            if (enableRandomTimeRequest) {
                logger.info(
                    TAG_DELAY, "intervalParameter is $intervalTimeParams"
                )
                intervalTimeParams?.replace(" ", "")?.apply { updateIntervalTimeParams(this) }
            } else {
                updateIntervalTimeParams(BLANK_INTERVAL_PARAMETER)
            }


        }
        logger.info(
            TAG_DELAY, "intervalParameter is ${this.intervalTimeParams}"
        )


    }

    fun isAllowRequestWithLimit(): Boolean {
        val lastCheckUpdateTime = lastCheckUpdateTime
        val intervalRandom = intervalTimeParams.intervalRandom
        // A request is refused until intervalRandom milliseconds have passed since the last check.
        // With a zero value, this only refuses when the clock reads earlier than the stored time.
        if (System.currentTimeMillis() - lastCheckUpdateTime < intervalRandom) {
            logger.info(
                TAG_DELAY,
                "当前时间不满足请求必须间隔时间:${intervalRandom / 1000 / 60}minutes"
            )
            return false
        }
        return true
    }

    /**
     * 更新updateDiscreteTimes  离散时间荷载
     */
    fun updateDiscreteTimes() {
        val hashName: String = cloudcltrl.productId
        // Read-increment-write with no locking around it.
        var currentTimes = SPUtils.getSpLong(
            "${hashName}-ABSOLUTETIME"
        )
        currentTimes += 1//更新次数
        SPUtils.updateSpLong(
            "${hashName}-ABSOLUTETIME", currentTimes
        )

    }


    /**
     * 更新updateIntervalTimeParamsWithSP  更新SP的间隔参数
     */
fun updateIntervalTimeParamsWithSP(
        intervalParamsKey: String,
        partingProductMinutes: String
    ) {
        // The string is checked before spaces are stripped. If it fails, nothing changes, in
        // memory or in storage.
        if (!TextUtils.isEmpty(partingProductMinutes)&& verifyParamsFormat(partingProductMinutes)) {
            val intervalParams = partingProductMinutes.replace(" ","")
            updateIntervalTimeParams(intervalParams)
            // The stripped string is saved under the key passed in, which can differ from the
            // intervalParamsKey field used for fallback.
            SPUtils.updateSpString(
                intervalParamsKey,
                intervalParams
            )
        }
    }

    /**
     * Update last check update time with SP.
     *
     * @param lastCheckUpdateTimeKey the unique key of specified product's check update time
     * @param lastCheckUpdateTime the new check update time
     */
    fun updateLastCheckUpdateTimeWithSP(
        lastCheckUpdateTimeKey: String,
        lastCheckUpdateTime: Long
    ) {
        // Updates memory and storage together, so isAllowRequestWithLimit and getDiscreteTime see
        // the new time at once.
        updateLastCheckUpdateTime(lastCheckUpdateTime)
        SPUtils.updateSpLong(
           lastCheckUpdateTimeKey,
            lastCheckUpdateTime
        )
    }

    fun verifyParamsFormat(partingProductMinutes: String): Boolean {
        if (TextUtils.isEmpty(partingProductMinutes)) {
            return false
        }
        val split = partingProductMinutes.split(",")
        // Only the count of comma-separated fields is checked, not their content, so "a,b,c,d,e,f"
        // passes here.
        if (split.size!= discreteTimeParamsSize) {
            logger.info(
                TAG_DELAY,
                "${partingProductMinutes}服务端设置未配置离散参数或格式不正确"

            )
            return false
        }
        return true
    }



    fun weatherAtDiscreteTime():Boolean{
        val key = cloudcltrl.productId
        //离散计数超过 2 次即视为处于离散时间内
        val times = SPUtils.getSpLong(
            "${key}-ABSOLUTETIME"
        )
        // Counts 0, 1 and 2 return false, and 3 or more return true.
        if (times>2){
           return true
        }
        return false
    }

    companion object {


        /**
         * Parses to all zeros: switch off, no minimum gap and zero delays.
         */
        private const val BLANK_INTERVAL_PARAMETER = "0,0,0,0,0,0"
        private val BLANK_INTERVAL_PARAMETER_LIST = listOf<Long>(0,0,0,0,0,0)
        private const val TAG_DELAY = "Delay"

        private const val DEFAULT_INTERVAL_PARAMETER = "1,1440,2880,10080,3,10"
        /**
         * Required field count for verifyParamsFormat. analyzeParams reads indexes 0 to 5.
         */
        private const val discreteTimeParamsSize = 6

    }


}
