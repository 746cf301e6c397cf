/*
 * Holds the weak-network detection settings for the foreground-running monitor and the
 * background-interaction monitor, each as a cached entity read lazily from local storage as JSON.
 * The public getters take one field from the cached entity and convert it. They replace any weight
 * outside 0..1 with a companion default, and return the default whenever the center is null,
 * nothing is stored or conversion throws. subscribeCloudConfig acts once per instance: it preloads
 * both entities, then subscribes to cloud config pushes. Each push replaces the cache, forwards
 * the recomputed values to WeakNetSendUtil and persists the new entity.
 */
package com.heytap.okhttp.extension.weaknetdetect.cloudconfig

import android.content.Context
import cache.log
import com.heytap.common.util.SpUtils
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.weaknetdetect.WeakNetSendUtil
import org.json.JSONObject

/**
 * WeakNetLogicCache keeps one instance of this class per product id.
 */
class WeakNetLogic {
    /**
     * 监控App与后台交互
     */
    private var backgroundDetectEntity: AppBackGroundRunningDetectEntity? = null

    /**
     * 监控App进入到前台后 是否出现弱网状态
     */
    private var runningDetectEntity: AppRunningDetectEntity? = null

    /**
     * Volatile so the unsynchronized first check in subscribeCloudConfig sees a true written
     * inside the lock by another thread.
     */
    @Volatile
    private var configInitialized = false

    /**
     * Storage name and the two keys under which SpUtils keeps each entity's text; the load and
     * write methods must use the same name and key to round-trip.
     */
    private val cloudConfigName = "WNDCloudConfig"
    private val backgroundConfigKey = "AppBackGroundRunningDetectConfig"
    private val runningConfigKey = "AppRunningDetectConfig"

    private val logTag = "WeakNetLogic"

    /**
     * 监控App与后台交互, 是否开启检测特性
     */
    fun getBackgroundRunningEnable(center: HeyCenter?): Int {
        // With no center there is no storage or logger to use, so the default enable flag 1 is
        // returned.
        if (center == null) return DEFAULT_ENABLE
        // run is inline, so the return inside exits the getter; a null entity skips the block and
        // reaches the default.
        loadBackgroundDetectEntity(center)?.run {
            try {
                // A conversion that throws is logged and falls through to the default rather than
                // propagating to the caller.
                return enable.toInt()
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppBackRunningEnable$e"
                )
            }
        }
        return DEFAULT_ENABLE
    }

    /**
     * 监控App与后台交互, Ping统计权重
     */
    fun getBackgroundPingScoreWeights(center: HeyCenter?): Double {
        if (center == null) return DEFAULT_BACKGROUND_PING_WEIGHT
        loadBackgroundDetectEntity(center)?.run {
            try {
                // Out-of-range weights are replaced, not clamped: a stored 1.5 returns 0.4 here,
                // while 0.0 and 1.0 are kept as they are.
                pingScoreWeights.toDouble().apply {
                    if (this < 0) return DEFAULT_BACKGROUND_PING_WEIGHT
                    if (this > 1) return DEFAULT_BACKGROUND_PING_WEIGHT
                    return this
                }
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppBackRunningPingScoreWeights$e"
                )
            }
        }
        return DEFAULT_BACKGROUND_PING_WEIGHT
    }

    /**
     * 监控App与后台交互, 系统统计权重
     */
    fun getBackgroundSystemScoreWeights(center: HeyCenter?): Double {
        if (center == null) return DEFAULT_BACKGROUND_SYSTEM_WEIGHT
        loadBackgroundDetectEntity(center)?.run {
            try {
                // Same 0..1 check as the ping weight; for example -0.2 yields the default 0.6.
                systemScoreWeights.toDouble().apply {
                    if (this < 0) return DEFAULT_BACKGROUND_SYSTEM_WEIGHT
                    if (this > 1) return DEFAULT_BACKGROUND_SYSTEM_WEIGHT
                    return this
                }
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppBackRunningSystemScoreWeights$e"
                )
            }
        }
        return DEFAULT_BACKGROUND_SYSTEM_WEIGHT
    }

    /**
     * 监控App前台交互, 是否开启检测特性
     */
    fun getRunningEnable(center: HeyCenter?): Int {
        if (center == null) return DEFAULT_ENABLE
        loadRunningDetectEntity(center)?.run {
            try {
                // Same pattern as the background flag, but read from the running entity.
                return enable.toInt()
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppRunningEnable$e"
                )
            }
        }
        return DEFAULT_ENABLE
    }

    /**
     * 监控App前台交互, HttpCall统计权重
     */
    fun getRunningHttpCallScoreWeights(center: HeyCenter?): Double {
        if (center == null) return DEFAULT_HTTP_CALL_WEIGHT
        loadRunningDetectEntity(center)?.run {
            try {
                // Each running weight is checked on its own, so the returned set need not add up
                // to 1 when some come from config and others from defaults.
                httpCallScoreWeights.toDouble().apply {
                    if (this < 0) return DEFAULT_HTTP_CALL_WEIGHT
                    if (this > 1) return DEFAULT_HTTP_CALL_WEIGHT
                    return this
                }
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppRunningHttpCallScoreWeights$e"
                )
            }
        }
        return DEFAULT_HTTP_CALL_WEIGHT
    }

    /**
     * 监控App前台交互, lossRate统计权重
     */
    fun getRunningLossRateWeights(center: HeyCenter?): Double {
        if (center == null) return DEFAULT_LOSS_RATE_WEIGHT
        loadRunningDetectEntity(center)?.run {
            try {
                lossRateWeights.toDouble().apply {
                    if (this < 0) return DEFAULT_LOSS_RATE_WEIGHT
                    if (this > 1) return DEFAULT_LOSS_RATE_WEIGHT
                    return this
                }
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppRunningLossRateWeights$e"
                )
            }
        }
        return DEFAULT_LOSS_RATE_WEIGHT
    }

    /**
     * 监控App前台交互, Ping统计权重
     */
    fun getRunningPingScoreWeights(center: HeyCenter?): Double {
        if (center == null) return DEFAULT_RUNNING_PING_WEIGHT
        loadRunningDetectEntity(center)?.run {
            try {
                pingScoreWeights.toDouble().apply {
                    if (this < 0) return DEFAULT_RUNNING_PING_WEIGHT
                    if (this > 1) return DEFAULT_RUNNING_PING_WEIGHT
                    return this
                }
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppRunningPingScoreWeights$e"
                )
            }
        }
        return DEFAULT_RUNNING_PING_WEIGHT
    }

    /**
     * 监控App前台交互, rtt统计权重
     */
    fun getRunningRttWeights(center: HeyCenter?): Double {
        if (center == null) return DEFAULT_RTT_WEIGHT
        loadRunningDetectEntity(center)?.run {
            try {
                // For example a stored rtt weight of 2 fails the upper bound and returns 0.7.
                rttWeights.toDouble().apply {
                    if (this < 0) return DEFAULT_RTT_WEIGHT
                    if (this > 1) return DEFAULT_RTT_WEIGHT
                    return this
                }
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppRunningRttWeights$e"
                )
            }
        }
        return DEFAULT_RTT_WEIGHT
    }

    /**
     * 监控App前台交互, 系统统计权重
     */
    fun getRunningSystemScoreWeights(center: HeyCenter?): Double {
        if (center == null) return DEFAULT_RUNNING_SYSTEM_WEIGHT
        loadRunningDetectEntity(center)?.run {
            try {
                systemScoreWeights.toDouble().apply {
                    if (this < 0) return DEFAULT_RUNNING_SYSTEM_WEIGHT
                    if (this > 1) return DEFAULT_RUNNING_SYSTEM_WEIGHT
                    return this
                }
            } catch (e: Exception) {
                center.logger.log(
                    logTag,
                    "WeakNetLogic:getAppRunningSystemScoreWeights$e"
                )
            }
        }
        return DEFAULT_RUNNING_SYSTEM_WEIGHT
    }


    /**
     * Returns the cached background entity, filling it from storage only while it is still null;
     * after one successful parse, storage is not read again unless the field is cleared.
     */
    internal fun loadBackgroundDetectEntity(center: HeyCenter?): AppBackGroundRunningDetectEntity? =
        center?.run {
            if (backgroundDetectEntity == null) {
                // The empty default makes a missing key fall into the isNullOrEmpty branch.
                val content = SpUtils.getString(context, cloudConfigName, backgroundConfigKey, "")

                if (content.isNullOrEmpty()) {
                    backgroundDetectEntity = null
                    // Returns from the whole function because run is inline, so nothing stored
                    // yields null.
                    return null
                } else {
                    try {
                        val da = JSONObject(content)
                        backgroundDetectEntity = AppBackGroundRunningDetectEntity.fromJson(da)
                    } catch (e: Exception) {
                        logger.log(
                            logTag, "HubbleConfigLogic:loadData$e"
                        )
                    }
                }
            }
            // With a null center the run block is skipped and the elvis returns whatever is
            // cached, without touching storage.
            backgroundDetectEntity
        } ?: backgroundDetectEntity

    /**
     * Running-monitor twin of loadBackgroundDetectEntity, with the same caching, empty-storage and
     * parse-failure behaviour.
     */
    internal fun loadRunningDetectEntity(center: HeyCenter?): AppRunningDetectEntity? =
        center?.run {
            if (runningDetectEntity == null) {
                val content = SpUtils.getString(context, cloudConfigName, runningConfigKey, "")
                if (content.isNullOrEmpty()) {
                    runningDetectEntity = null
                    return null
                } else {
                    try {
                        val da = JSONObject(content)
                        runningDetectEntity = AppRunningDetectEntity.fromJson(da)
                    } catch (e: Exception) {
                        logger.log(
                            logTag, "HubbleConfigLogic:loadData$e"
                        )
                    }
                }
            }
            runningDetectEntity
        } ?: runningDetectEntity

    /**
     * Persists the entity as its toString() text, which the load methods later feed to JSONObject.
     * A null entity removes the key, so the next load finds nothing stored. A null context does
     * nothing.
     */
    internal fun writeBackgroundDetectEntity(
        context: Context?,
        entity: AppBackGroundRunningDetectEntity?
    ) {
        context ?: return
        entity?.run {
            SpUtils.saveString(context, cloudConfigName, backgroundConfigKey, toString())
        } ?: SpUtils.removeValue(context, cloudConfigName, backgroundConfigKey)
    }

    internal fun writeRunningDetectEntity(
        context: Context?,
        entity: AppRunningDetectEntity?
    ) {
        context ?: return
        entity?.run {
            SpUtils.saveString(context, cloudConfigName, runningConfigKey, toString())
        } ?: SpUtils.removeValue(context, cloudConfigName, runningConfigKey)
    }

    /**
     * Later calls on the same instance return at the flag check, so each instance preloads and
     * subscribes at most once.
     */
    fun subscribeCloudConfig(
        cloudConfigCtrl: CloudConfigCtrl,
        serviceCenter: HeyCenter
    ) {
        // Double-checked: the volatile read skips the lock once set, and the second check inside
        // stops a thread that waited on the lock from loading again.
        if (configInitialized) return
        synchronized(this@WeakNetLogic) {
            if (configInitialized) return
            // 初始化设置, 加载本地配置
            loadRunningDetectEntity(serviceCenter)
            loadBackgroundDetectEntity(serviceCenter)
            // The flag is set before subscribing and outside the lock, so a second caller returns
            // even while the first is still registering.
            configInitialized = true
        }
        cloudConfigCtrl.create(AppRunningDetectConfigSource::class.java)
            .appRunningDetectConfig.subscribe {
                try {
                    // Replacing the field first makes every getter below read the pushed values;
                    // if the pushed entity is null, the getters fall back to the copy still in
                    // storage.
                    runningDetectEntity = it
                    // The values handed on here are already range-checked and defaulted by the
                    // getters.
                    WeakNetSendUtil.updateRunningDetectConfig(
                        getRunningEnable(serviceCenter),
                        getRunningPingScoreWeights(serviceCenter),
                        getRunningHttpCallScoreWeights(serviceCenter),
                        getRunningSystemScoreWeights(serviceCenter),
                        getRunningRttWeights(serviceCenter),
                        getRunningLossRateWeights(serviceCenter),
                        serviceCenter.logger
                    )
                    serviceCenter.logger.log(
                        logTag,
                        "CloudConfig#AppRunningDetectEntity: $runningDetectEntity"
                    )
                    serviceCenter?.let {
                        // Saving after the update makes the pushed config what the preload reads
                        // on the next first call.
                        writeRunningDetectEntity(it.context, runningDetectEntity)
                    }

                } catch (e: Exception) {
                    // Any failure in the callback is logged here so it does not escape into the
                    // cloud config subscription.
                    serviceCenter.logger.log(
                        logTag,
                        "WeakNetLogic:setCloudConfigCtrl$e"
                    )
                }
            }

        cloudConfigCtrl.create(AppBackGroundRunningDetectConfigSource::class.java)
            .appBackRunningDetectConfig.subscribe {
                try {
                    // Background counterpart of the running callback, with only the enable flag
                    // and two weights to forward.
                    backgroundDetectEntity = it
                    WeakNetSendUtil.updateBackgroundDetectConfig(
                        getBackgroundRunningEnable(serviceCenter),
                        getBackgroundPingScoreWeights(serviceCenter),
                        getBackgroundSystemScoreWeights(serviceCenter),
                        serviceCenter.logger
                    )
                    serviceCenter.logger.log(
                        logTag,
                        "CloudConfig#AppBackGroundRunningDetectEntity: $backgroundDetectEntity"
                    )
                    serviceCenter?.let {
                        writeBackgroundDetectEntity(it.context, backgroundDetectEntity)
                    }
                } catch (e: Exception) {
                    serviceCenter.logger.log(
                        logTag,
                        "WeakNetLogic:setCloudConfigCtrl$e"
                    )
                }
            }
    }


    companion object {
        /**
         * Detection counts as enabled whenever config is missing or unreadable.
         */
        const val DEFAULT_ENABLE = 1

        /**
         * The running ping, HTTP-call and system defaults add up to 1.0, as do rtt and loss rate
         * (0.7 + 0.3) and the two background defaults (0.4 + 0.6).
         */
        const val DEFAULT_RUNNING_PING_WEIGHT = 0.2

        const val DEFAULT_BACKGROUND_PING_WEIGHT = 0.4

        const val DEFAULT_HTTP_CALL_WEIGHT = 0.4

        const val DEFAULT_RTT_WEIGHT = 0.7

        const val DEFAULT_LOSS_RATE_WEIGHT = 0.3

        const val DEFAULT_RUNNING_SYSTEM_WEIGHT = 0.4

        const val DEFAULT_BACKGROUND_SYSTEM_WEIGHT = 0.6
    }
}
