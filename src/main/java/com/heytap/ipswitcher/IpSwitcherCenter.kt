/*
 * Central IP-switching service. applyConfig loads the product's host strategies into a
 * HostConfigManager and builds a StatHandler, and init registers a StrategyInterceptor that
 * queries this object on each request. It also listens for dispatcher events so that failed
 * connections are reported back to the selector. Until applyConfig runs, the config-backed methods
 * fall back to defaults: resolveHost returns "default", isEnabled and isWhitelisted return false,
 * and getIpWeight returns 0.
 */
package com.heytap.ipswitcher

import app.api.EventDispatcher
import app.api.ServiceResolver
import com.heytap.common.Event
import com.heytap.ipswitcher.config.HostConfigCache
import com.heytap.ipswitcher.config.HostConfigManager
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCaller
import java.net.InetSocketAddress

class IpSwitcherCenter : IpSwitcher, EventDispatcher {

    /**
     * These fields are volatile because applyConfig may write them on one thread while
     * interceptors and event callbacks read them on others.
     */
    @Volatile
    private var statHandler: StatHandler? = null

    @Volatile
    private var config: IpSwitcher.HostSelector? = null

    override fun getHostPort(): Pair<String, Int>? {
        // Returns null unless the selector set by applyConfig is a HostConfigManager whose cloud
        // config controller is present.
        return (config as? HostConfigManager)?.cloudConfigCtrl?.productVersion()
    }

    override fun setRetryCount(count: Int) {
        (config as? HostConfigManager)?.onProductUpdated(count)
    }

    override fun isWhitelisted(domain: String): Boolean {
        val selector = config ?: return false
        selector.selectHost(domain, true)
        return true
    }

    override fun applyConfig(cloudConfigCtrl: CloudConfigCtrl, heytapCenter: HeyCenter, productId: String) {
        // Events that arrive before config is assigned are ignored by the null-safe markFailed
        // call in onEvent.
        heytapCenter.addEventDispatcher(this@IpSwitcherCenter)
        val hostConfigManager = HostConfigCache.intercept(productId, heytapCenter, cloudConfigCtrl)
        hostConfigManager.loadStrategiesFromDb()
        config = hostConfigManager

        val statisticCaller = heytapCenter.getComponent(StatisticCaller::class.java)
        statHandler = StatHandler(context = heytapCenter.context, sampleRate = HttpStatHelper.SAMPLE_RATE, statistics = statisticCaller, logger = heytapCenter.logger)
    }

    override fun init(heytapCenter: HeyCenter) {
        heytapCenter.addInterceptor(StrategyInterceptor(this, heytapCenter.logger))
    }

    override fun resolveHost(hostName: String): String {
        return config?.selectHost(hostName, false) ?: "default"
    }

    override fun getStatHandler(): StatHandler? {
        return statHandler
    }

    override fun onEvent(event: Event, call: ServiceResolver, vararg obj: Any) {
        when(event) {
            Event.CONNECTION_FAILED -> {
                if (obj.isNotEmpty()) {
                    (obj[0] as? InetSocketAddress)?.let {
                        // An unresolved address yields an empty string, which is still passed to
                        // markFailed and logged.
                        val hostAddress = it.address?.hostAddress ?: ""
                        config?.markFailed(hostAddress)
                        statHandler?.logEvent("10002", Pair("host", it.address?.hostName ?: ""), Pair("address", hostAddress))
                    }
                }
            }
        }
    }

    override fun isEnabled(): Boolean {
        return config?.isAvailable() ?: false
    }

    fun getIpWeight(address: String): Int {
        // Empty addresses and addresses with no known priority both weigh 0.
        return if (address.isEmpty()) 0 else config?.getPriority(address) ?: 0
    }

    fun setConfig(config: IpSwitcher.HostSelector) {
    }
}
