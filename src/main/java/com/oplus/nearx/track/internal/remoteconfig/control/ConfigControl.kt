/*
 * Wraps one TangramConfigCtrl for a product and region. It is built once at construction from the
 * subclass's default configs and from the global environment, network and gateway settings.
 * Callers poll shouldUpdate, which allows at most one remote update check per interval on the
 * monotonic clock. onProductUpdated passes version notices on only for a matching product id. The
 * same controller also serves productVersion and getTangramConfigCtrl, and destroy releases it.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import android.content.Context
import android.os.SystemClock
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.retry.CustomRetryPolicy
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.CloudConfigLogHook
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import com.oplus.nearx.track.internal.utils.TrackLogHolder
import kotlin.math.absoluteValue

/**
 * initialCheckTime seeds the throttle clock and is compared against elapsedRealtime values.
 * randomTimeEnabled goes straight to the builder's random-time request option.
 */
abstract class ConfigControl(
    initialCheckTime: Long,
    internal val productId: String,
    internal val region: String,
    private val randomTimeEnabled: Boolean = false
) {

    /**
     * Only shouldUpdate reads and writes this, and it writes it only when the interval has passed.
     */
    private var lastCheckTime: Long = initialCheckTime

    /**
     * Built during construction, so getEnv, the gateway flag and the device info are read once.
     * Later changes to those globals do not reach this instance.
     */
    private val configCtrl: TangramConfigCtrl =
                newTangramConfigCtrl(
                    productId = productId,
                    configs = defaultConfigs,
                    region = region
                )

    /**
     * Subclasses list the default config codes that the builder receives.
     */
    internal abstract val defaultConfigs: List<String>

    internal abstract val configParser: ConfigParser

    internal abstract val configClasses: List<Class<*>>

    /**
     * 距上次检查超过 UPDATE_INTERVAL 时触发配置更新检查，返回是否检查更新成功
     */
    internal fun shouldUpdate(): Boolean {
        val nowTime = SystemClock.elapsedRealtime()
        // elapsedRealtime is monotonic. With UPDATE_INTERVAL = 120000 ms, a call at 100000 after a
        // check at 0 is skipped, and a call at 120001 runs. lastCheckTime starts at initialCheckTime,
        // so with 0 the first check runs once uptime passes two minutes.
        val isTimeToUpdate = (nowTime - lastCheckTime).absoluteValue > UPDATE_INTERVAL
        TrackLogHolder.logger.debug(
            TAG,
            "[$productId] [${javaClass.simpleName}] checkUpdate lastCheckTime=$lastCheckTime, " +
                    "interval =${(nowTime - lastCheckTime).absoluteValue}, isTimeToUpdate=$isTimeToUpdate"
        )

        if (isTimeToUpdate) {
            // Stamped before checkUpdate runs, so a failed check also waits a full interval before
            // the next attempt instead of retrying on every call.
            lastCheckTime = nowTime
            return if (configCtrl.checkUpdate()) {
                TrackLogHolder.logger.debug(
                    TAG,
                    "[$productId] [${javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate success!"
                )
                true
            } else {
                TrackLogHolder.logger.debug(
                    TAG,
                    "[$productId] [${javaClass.simpleName}] checkUpdate productId of [$productId], checkUpdate fail!"
                )
                false
            }
        }
        return false
    }

    private fun getEnv(): Env {
        // Every environment except TEST maps to RELEASE.
        return when (GlobalConfigHelper.env) {
            TrackEnv.TEST -> Env.TEST
            else -> Env.RELEASE
        }
    }

    /**
     * Asks the controller again on each access; nothing is cached here.
     */
    internal val productVersion: Pair<String, Int>
        get() = configCtrl.productVersion()

    /**
     * Availability is read from the global flag each time the controller asks, so it follows
     * connectivity changes made after the build.
     */
    class AvailabilityCallback : INetworkCallback {

        override fun isNetworkAvailable(): Boolean {
            return GlobalConfigHelper.isNetworkConnected
        }
    }

    fun newTangramConfigCtrl(
        context: Context = GlobalConfigHelper.context,
        productId: String,
        configs: List<String>,
        region: String
    ): TangramConfigCtrl {
        // A null OS version becomes an empty string, so the extra-info map never holds null.
        return TangramConfigCtrl.Builder()
            .apiEnv(getEnv())
            .logLevel(LogLevel.LEVEL_VERBOSE)
            .logHook(CloudConfigLogHook())
            .productId(productId)
            .areaHost(DynamicAreaHost())
            .setDefaultConfigs(configs)
            .setBuildInfo(
                ApkBuildInfo(
                    countryId = region,
                    extraInfo = mapOf("C_OS_VERSION" to (PhoneMsgUtil.getOsVersion() ?: "")),
                    phoneInfo = PhoneMsgUtil.getPhoneInfo()
                )
            )
            .setRetryPolicy(CustomRetryPolicy(3, 30L))
            .networkCallback(AvailabilityCallback())
            .enableRandomTimeRequest(randomTimeEnabled)
            .setVersion(30419)
            .setVersionName("3.4.19").apply {
                // Gateway update mode is turned on only if the global flag is set when the
                // controller is built.
                if (GlobalConfigHelper.isGatewayUpdate) {
                    setGatewayUpdate()
                }
            }
            .build(context)
    }

    /**
     * productId 与当前控制器一致时，通知配置已更新
     */
    internal fun onProductUpdated(productId: String, version: Int) {
        // When the id differs, the call does nothing and the version is ignored.
        if (productId == this.productId) {
            configCtrl.notifyProductUpdated(version)
        }
    }

    internal fun getTangramConfigCtrl(): TangramConfigCtrl {
        return configCtrl
    }

    /**
     * An override that does not call super leaves the controller alive.
     */
    open fun destroy() {
        configCtrl.destroy()
    }

    companion object {
        const val TAG = "BaseControl"
        //配置更新间隔
        const val UPDATE_INTERVAL = 2 * 60 * 1000L

        const val DEFAULT_NAME = "track_default"
    }
}
