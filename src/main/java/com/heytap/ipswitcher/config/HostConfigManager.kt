/*
 * Maps hosts to IP strategy names loaded from cloud config storage, and keeps a failure score for
 * each IP and account token as an IpSwitcher.HostSelector. loadStrategiesFromDb fills
 * hostStrategies in the background, and selectHost reads it, falling back to "default" for blank
 * or unknown hosts. If isAvailable runs before any strategies exist, it sets pendingSync, so the
 * load callback calls it again once data arrives and then asks cloud config for an update.
 * markFailed and getPriority share ipScores through buildKey.
 */
package com.heytap.ipswitcher.config

import app.api.AccountInfo
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.ConcurrentHashMap

/**
 * Description : 域名的ip策略管理 [HostConfigManager]
 *
 * 逻辑：
 * 1. 从云控[HostListProvider.getHostList]加载域名[String]对应的ip策略
 *
 */
class HostConfigManager(
    val heyCenter: HeyCenter,
    val cloudConfigCtrl: CloudConfigCtrl
) : IpSwitcher.HostSelector {

    private val tag = "HostConfigManager"

    // 域名 -> ip策略
    private var hostStrategies: ConcurrentHashMap<String, String> = ConcurrentHashMap()


    // 用于记录ip的得分 [ip, token]
    // 初始分数为0, 每次失败后，分数减去0.3
    private val ipScores = mutableMapOf<Pair<String, String>, Float>()

    // 本地日志
    private val logger by lazy { heyCenter.logger }
    private var pendingSync = false

    fun reset() {

    }

    @Volatile
    private var loadStarted = false

    private val hostService by lazy {
        cloudConfigCtrl.create(HostListProvider::class.java)
    }

    private fun buildKey(ip: String): Pair<String, String> {
        // A missing account component or token gives the empty string, so all failures made
        // without a token share one key per IP.
        val token = heyCenter.getComponent(AccountInfo::class.java)?.token
        return ip to (token ?: "")
    }

    /**
     * 获取产品版本
     */
    fun getProductVersion(): Pair<String, Int> {
        return cloudConfigCtrl.productVersion()
    }

    /**
     * 通知云控产品已更新
     */
    fun onProductUpdated(uid: Int) {
        cloudConfigCtrl.notifyProductUpdated(uid)
    }

    fun loadStrategiesFromDb() {
        // Checked again under the lock so concurrent callers start at most one subscription per
        // instance; later calls do nothing even if the first load delivered an empty list.
        if (loadStarted) return
        synchronized(this@HostConfigManager) {
            if (loadStarted) return
            loadStarted = true
        }
        logger.debug(tag, "load ip strategy configs from db..")
        val observable = hostService.getHostList()
        observable.scheduleOn(Scheduler.background())
            .subscribe { list ->
                if (list.isNotEmpty()) {
                    for (ipStrategyConfig in list) {
                        // A host listed twice keeps the strategy of its last entry.
                        hostStrategies[ipStrategyConfig.host] = ipStrategyConfig.strategy
                    }
                    logger.info(tag, "list of strategy is $hostStrategies")
                    if (pendingSync) {
                        // Completes an earlier isAvailable call that found no strategies, now that
                        // the map is filled.
                        isAvailable()
                    }
                }
            }
    }

    override fun isAvailable(): Boolean {
        if (hostStrategies.isNullOrEmpty()) {
            pendingSync = true
            return false
        }
        logger.debug(tag, "sync local hosts ip strategy..")
        pendingSync = false
        cloudConfigCtrl.checkUpdateInternal(false)
        return true
    }

    override fun selectHost(host: String, refresh: Boolean): String {
        if (host.isBlank()) return "default"

        if (refresh) {
            isAvailable()
        }
        return hostStrategies[host] ?: "default"
    }


    override fun markFailed(ip: String) {
        val key = buildKey(ip)
        val score = ipScores[key] ?: 0f
        ipScores[key] = score - 0.3f
    }

    override fun getPriority(ip: String): Int {
        val key = buildKey(ip)
        // The cast truncates toward zero: after three failures the score is about -0.9 and gives
        // 0, and the fourth failure brings it to about -1.2, which gives -1.
        return (ipScores[key] ?: 0f).toInt()
    }
}
