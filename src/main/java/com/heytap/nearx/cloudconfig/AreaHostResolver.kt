/*
 * Picks the HTTPS host used for config update requests from the device's country or region code,
 * and caches it between calls. bindCtrl stores the controller and, when a bundled resource exists,
 * registers its bytes as a built-in source. getConfigUpdateUrl then resolves the country code and,
 * when networking is allowed and connected, calls resolveCdnHost only if something has changed.
 * resolveCdnHost derives a regional host, checks it with a DNS lookup and falls back to the CN or
 * SEA default host. bindCtrl must run first, or getConfigUpdateUrl just returns the cached host,
 * which starts empty.
 */
package com.heytap.nearx.cloudconfig

import android.net.Uri
import app.device.AppLogger
import app.device.NetworkUtils
import app.text2.AreaEnv
import cache.Logger2
import cloudconfig.internal.ConfigUpdateListener
import cloudconfig.internal.SourceBytesProvider
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.impl.CountryCodeHandler
import com.heytap.nearx.cloudconfig.stat.StatRegistry
import java.io.InputStream
import java.net.InetAddress
import java.util.Locale

class AreaHostResolver : ConfigUpdateListener {

    companion object {
        private const val HARDCODE_PREFIX = "hardcode_"
        private val defaultCnEntity = AreaHostEntity("CN", AreaCode.CN.host())
        private val defaultSeaEntity = AreaHostEntity("SEA", AreaCode.SEA.host())
        /**
         * Holds the host part of AreaEnv.configUrl(""), or empty when the URL has no host, in
         * which case resolveCdnHost returns "" for every region other than CN and OC.
         */
        private val configUrlHost = Uri.parse(AreaEnv.configUrl("")).host ?: ""
        private val cnHost: String = Uri.parse(AreaEnv.cnUrl()).host
            ?: defaultCnEntity.host
    }

    private var cloudConfig: CloudConfigCtrl? = null
    /**
     * Names the bundled resource as "hardcode_" plus this host, and appears in BuiltInHostSource's
     * log.
     */
    private val fallbackHost = configUrlHost
    @Volatile
    private var lastRegion: String = ""
    @Volatile
    private var cdnHost: String = ""
    @Volatile
    private var unreachable: Boolean = false

    override fun bindCtrl(cloudConfig: CloudConfigCtrl) {
        this.cloudConfig = cloudConfig

        val logger = cloudConfig.logger
        val env = cloudConfig.env

        val debuggable = env.isDebug()
        val countryCode = cloudConfig.deviceInfo.countryCode

        // When no resource is found, no built-in source is added.
        val hardcodeStream = openHardcodeStream(debuggable, logger)
        if (hardcodeStream != null) {
            val bytes = hardcodeStream.readBytes()
            cloudConfig.addSource(BuiltInHostSource(bytes, this, cloudConfig, logger))
            hardcodeStream.close()
        }

        logger.verbose("DynamicAreaHost", ">>>>> 初始化域名服务，默认国家或地区码为： $countryCode<")
    }

    /**
     * Returns "" when the region or the chosen base host is empty. For example, region "de" with
     * base host "abc.x.y" becomes "abc-de.x.y".
     */
    fun resolveCdnHost(region: String, ctrl: CloudConfigCtrl): String {
        // CN and OC regions go through the CN host, all others through the configured host
        var cdn = if (region == defaultCnEntity.countryCode || region.uppercase() == "OC") {
            cnHost
        } else {
            configUrlHost
        }
        if (cdn.isEmpty() || region.isEmpty()) return ""

        var ret = ""
        try {
            val prefix = cdn.split('.')[0]
            cdn = if (ctrl.debuggable()) {
                TestEnv.cloudConfigUrl()
            } else if (!prefix.contains("CN".lowercase())) {
                cdn.replace(prefix, "$prefix-${region.lowercase(Locale.getDefault())}")
            } else {
                cdn
            }

            try {
                ctrl.logger.verbose("DynamicAreaHost", "根据国家或地区，当前使用的域名是  $cdn   ")

                // The lookup blocks the calling thread. Unreachable CN and OC regions fall back to
                // the CN default, or to the test URL in debug builds; all other regions fall back
                // to the SEA default.
                unreachable = !isHostReachable(cdn)
                if (unreachable) {
                    ret = if (region == defaultCnEntity.countryCode || region.uppercase() == "OC") {
                        if (ctrl.debuggable()) TestEnv.cloudConfigUrl() else defaultCnEntity.host
                    } else {
                        defaultSeaEntity.host
                    }
                } else {
                    ret = toHttpsUrl(cdn)
                }
            } catch (ex: Throwable) {
                // keep the computed host when the reachability check fails
                ret = cdn
                ctrl.logger.warn("DynamicAreaHost", "获取CDN域名出现错误  ${ex.message}")
            }
        } catch (ex: Throwable) {
            // A failure here leaves ret as "", so the caller caches an empty host.
            ctrl.logger.warn("DynamicAreaHost", "获取CDN域名出现错误  ${ex.message}")
        }

        ctrl.logger.warn("DynamicAreaHost", "域名连通性判断完成，最终使用域名为  $ret")
        return ret
    }

    /**
     * Release builds read through RegionAreaProvider's class loader. Debug builds ask TestEnv,
     * where any exception is logged and gives null.
     */
    private fun openHardcodeStream(isDebug: Boolean, logger: Logger2): InputStream? {
        val hardcodeName = HARDCODE_PREFIX + fallbackHost
        val stream = if (!isDebug) {
            RegionAreaProvider::class.java.classLoader?.getResourceAsStream(hardcodeName)
        } else {
            try {
                TestEnv.cloudConfigResource(hardcodeName)
            } catch (e: Throwable) {
                logger.error("DynamicAreaHost", "无可用hardcode 配置:$hardcodeName, $e")
                null
            }
        }

        return stream
    }

    private fun toHttpsUrl(host: String): String {
        // Any value that starts with "http", including "https", is returned unchanged.
        return if (!host.startsWith("http")) {
            "https://$host"
        } else host
    }

    private fun isHostReachable(host: String): Boolean {
        val logger = " 当前正在检查的host is  $host "
        AppLogger.logDebug("DynamicAreaHost", logger)

        // Any lookup exception becomes an empty array, so every failure counts as unreachable.
        val adds = kotlin.runCatching { InetAddress.getAllByName(host) }.getOrDefault(arrayOf())
        return adds.isNotEmpty()
    }

    override fun getConfigUpdateUrl(): String {
        val ctrl = cloudConfig
        if (ctrl != null) {
            // The stored code wins. Only when it is null or empty is CountryCodeHandler asked, and
            // that result is saved back below.
            val savedCountryCode = ctrl.countryCode
            var countryCode = savedCountryCode
            if (countryCode.isNullOrEmpty()) {
                countryCode = CountryCodeHandler.resolveCountryCode(ctrl.context, ctrl.logger)
            }

            val isNetWorkConnect = NetworkUtils.isNetworkConnected(ctrl.context)
            if (ctrl.isNetworkAvailable && isNetWorkConnect) {
                // Example: region "IN" is unchanged, StatRegistry still matches the cached host
                // and the last check passed, so the cached host is reused with no DNS lookup. When
                // offline, the cached host is returned as it is.
                if (countryCode != lastRegion || !StatRegistry.instance.get().matches(cdnHost) || unreachable) {
                    lastRegion = countryCode
                    cdnHost = resolveCdnHost(countryCode, ctrl)
                }
            }

            if (savedCountryCode.isNullOrEmpty()) {
                ctrl.countryCode = countryCode
                val countryCodeTwo = ctrl.appId
                val cdnCtrl = cloudConfig
                cdnCtrl?.logger?.warn("DynamicAreaHost",
                    "获取当前CDN域名为$cdnHost  更新请求配置地区参数$countryCodeTwo "
                )
            }

            val ctrlTwo = cloudConfig
            ctrlTwo?.logger?.warn("DynamicAreaHost",
                " 获取当前CDN域名为$cdnHost  当前国家或地区为$countryCode" +
                    "    联网开关为${ctrl.isNetworkAvailable}  网络状况为 $isNetWorkConnect"
            )

            // The test URL overwrites cdnHost itself, so the next call compares against this
            // value.
            if (ctrl.debuggable()) {
                cdnHost = TestEnv.cloudConfigUrl()
                cloudConfig?.logger?.warn("DynamicAreaHost",
                    "由于是测试环境最终还是使用host :  $cdnHost   ")
            }
        }

        return cdnHost
    }

    /**
     * Returns the same array captured at bind time on every call; outer is used only for the log
     * text.
     */
    class BuiltInHostSource(
        private val bytes: ByteArray,
        private val outer: AreaHostResolver,
        private val ctrl: CloudConfigCtrl,
        private val logger: Logger2
    ) : SourceBytesProvider {
        override fun sourceBytes(): ByteArray {
            logger.verbose("DynamicAreaHost", ">>>>> 复制内置域名服务[${outer.fallbackHost}] <<<<<<")
            return bytes
        }
    }
}
