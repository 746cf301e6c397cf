package com.heytap.httpdns.whilteList

import app.AppInfo
import cache.CacheLoader
import cache.Logger2 as Logger
import cache.MutableSource
import cache.Query
import com.heytap.common.util.currentTimeMillis
import com.heytap.common.util.formatCurrentTime
import com.heytap.httpdns.HostDnsListenerDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.EnvConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.ServerRequest
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the domain white list in three places (the database, a cache shared across instances under
 * CACHE_KEY, and a pull time in spConfig) and refreshes it from the white-list server endpoint
 * when it is missing, stale or never pulled.
 */
class DomainWhiteLogic(
    val dnsEnv: EnvConfig,
    val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val dnsServerClient: DnsServerClient?,
    val statHelper: HttpStatHelper?
) {
    companion object {
        const val TAG = "WhiteDnsLogic"
        const val PULL_TIME_KEY = "dn_list_pull_time"
        @Volatile
        private var sharedCache: CacheLoader<DomainWhiteEntity>? = null
        const val CACHE_KEY = "white_domain_cache_key"

        /**
         * Double-checked locking: only the executor passed by the first caller is used; later
         * executors are ignored.
         */
        fun getOrCreateCache(executor: ExecutorService): CacheLoader<DomainWhiteEntity> {
            if (sharedCache == null) {
                synchronized(DomainWhiteLogic::class.java) {
                    if (sharedCache == null) {
                        sharedCache = CacheLoader.create(executor)
                    }
                }
            }
            return sharedCache!!
        }
    }

    private val logger: Logger by lazy { deviceResource.logger }

    val cache: CacheLoader<DomainWhiteEntity> by lazy { getOrCreateCache(deviceResource.ioExecutor) }

    /**
     * Shared by requestNetList and refreshWhiteListFromNet so at most one network pull runs at a
     * time; a caller that loses the race gets an empty list or false instead of waiting.
     */
    private val requesting = AtomicBoolean(false)

    private val packageName: String by lazy {
        HeyCenter.getService(AppInfo::class.java)?.packageName ?: ""
    }

    // 白名单的Request
    private val whiteRequest: ServerRequest<List<DomainWhiteEntity>> by lazy {
        // The app package name goes out as the TAP-APP parameter, and it is empty when no AppInfo
        // service is registered.
        ServerRequest<List<DomainWhiteEntity>>(
            path = ServerConstants.Path.WHITE_LIST,
            cacheEnabled = true,
            params = mapOf("TAP-APP" to packageName)
        ).apply {
            // A null or empty list does not pass this filter.
            setResultFilter {
                !it.isNullOrEmpty()
            }
            // Each response reports a stat; a failed or null response reports with blank host and
            // message and maps to null, which callers treat as no data.
            responseMapper { response ->
                if (response?.isSuccess == true) {
                    reportSuccessStat(path, response.host, response.message)
                    response.parseList(DomainWhiteEntity::class.java)
                } else {
                    reportFailedStat(path, response?.host ?: "", response?.message ?: "")
                    null
                }
            }
        }
    }

    private val databaseLoader: Query<DomainWhiteEntity> by lazy {
        // Tagged with CACHE_KEY so database reads, network results and direct keyValueStore writes
        // all share one cache entry.
        cache.loadFrom { databaseHelper.getWhiteDomainList() }.tag(CACHE_KEY)
    }

    // 从网络拉取白名单
    private val requestNetList: MutableSource<DomainWhiteEntity> by lazy {
        cache.requestFrom {
            // If another pull is in flight, this returns an empty list without sending anything.
            if (requesting.compareAndSet(false, true)) {
                logger.info(TAG, "send white list request.")
                val list = dnsServerClient?.executeRequest(whiteRequest)
                val result = if (list == null) emptyList<DomainWhiteEntity>() else {
                    // Only a non-empty list overwrites the database and moves the pull time, so an
                    // empty reply leaves the next check still expired.
                    if (list.isNotEmpty()) {
                        databaseHelper.updateWhiteDomainList(list)
                        updatePullTime()
                        logger.debug(TAG, "get white list from net ,size is ${list.size},update time ${formatCurrentTime()}")
                    }
                    list
                }
                // Cleared on both the null and non-null paths so later pulls can run.
                requesting.set(false)
                result
            } else {
                logger.info(TAG, "has already request white ..")
                emptyList<DomainWhiteEntity>()
            }
        }
            .refreshIf { isPullExpired() }
            .tagged(CACHE_KEY)
    }

    /**
     * Returns true only when a non-empty list arrives; an in-flight pull, a missing client or an
     * empty reply gives false with nothing changed.
     */
    fun refreshWhiteListFromNet(): Boolean {
        var result = false
        if (requesting.compareAndSet(false, true)) {
            logger.debug(TAG,"resend white list request.")
            dnsServerClient?.executeRequest(whiteRequest)?.let {
                logger.debug(TAG,"refresh white list from net ,size is ${it.size},update time ${formatCurrentTime()}")
                if (it.isNotEmpty()) {
                    databaseHelper.updateWhiteDomainList(it)
                    updatePullTime()
                    cache.keyValueStore().put(CACHE_KEY, it)

                    // 通知有变更
                    HostDnsListenerDispatcher.notifyList(it.map { it.host })

                    // 主动失效掉Dns缓存
                    it.forEach {
                        val key =
                            buildDnsCacheKey(it.host, deviceResource.deviceInfo.carrierName())
                        // Clears latelyIp on cached DNS entries for each listed host under the
                        // current carrier, so the next lookup does not reuse the previously chosen
                        // IP.
                        DnsIPServiceLogic.getInstance(deviceResource.ioExecutor).getCache().get(key).forEach {
                            it.latelyIp = null
                        }
                    }
                    result = true
                }
            }
            requesting.set(false)
        }
        return result
    }

    private fun reportFailedStat(url: String, host: String, msg: String) {
        statHelper?.reportWhiteListResult(false, url,
            host, dnsEnv.region, deviceResource.deviceInfo.networkType(),
            dnsConfig.configCode(), msg
        )
    }

    private fun reportSuccessStat(url: String, host: String, msg: String) {
        statHelper?.reportWhiteListResult(true, url,
            host, dnsEnv.region, deviceResource.deviceInfo.networkType(),
            dnsConfig.configCode(), msg
        )
    }

    /**
     * Writes the host to the database and appends it to the cached list; a host already present is
     * appended again.
     */
    fun addWhiteHost(host: String) {
        databaseHelper.addWhiteList(listOf(DomainWhiteEntity(host = host)))
        val store = cache.keyValueStore()
        store.put(CACHE_KEY, store.get(CACHE_KEY).toMutableList().apply {
            add(DomainWhiteEntity(host = host))
        })
    }

    /**
     * Seeds the database only on first run, meaning an empty table and a pull time still at 0; a
     * null list is ignored and the cache is not touched.
     */
    fun setInnerWhiteList(list: List<String>?) {
        if (list != null) {
            val local = databaseHelper.getWhiteDomainList()
            val pullTime = deviceResource.spConfig.getLong(PULL_TIME_KEY, 0L)
            if (local.isEmpty() && pullTime == 0L) {
                logger.debug(TAG, "setInnerWhiteList:$list")
                // 入库
                databaseHelper.updateWhiteDomainList(list.map { DomainWhiteEntity(it) })
            }
        }
    }

    // the pull time expires after seven days
    @Synchronized
    fun isPullExpired(): Boolean{
        // A pull time of 0 means never pulled, so the difference is always past the limit and this
        // returns true.
        val pullTime = deviceResource.spConfig.getLong(PULL_TIME_KEY, 0L)
        return currentTimeMillis() - pullTime >= 604800000L
    }

    @Synchronized
    private fun updatePullTime() {
        // The value written here is what isPullExpired, setInnerWhiteList and isWhiteHost read
        // back.
        deviceResource.spConfig.edit().putLong(PULL_TIME_KEY, currentTimeMillis()).apply()
    }

    fun buildDnsCacheKey(host: String, carrier: String?): String{
        val configCode = dnsConfig.configCode()
        // For example, host "a.com", carrier "cm" and a blank config code give "a.comcm-1"; a null
        // carrier is inserted as the text "null".
        return "$host$carrier${if (configCode.isBlank()) "-1" else configCode}"
    }

    /**
     * return true when the host is in the cached white list.
     */
    fun isWhiteHost(host: String): Boolean {
        val pullTime = deviceResource.spConfig.getLong(PULL_TIME_KEY, 0L)
        // The answer comes from this snapshot; any refresh started below does not change it for
        // this call.
        val content: MutableList<String> = databaseLoader.get().map { it.host }.toMutableList()
        return if (content.contains(host)) {
            logger.debug(TAG, "host:$host hit cache ,last update time is $pullTime")
            if (pullTime == 0L) {
                // A hit on a never-pulled list (for example one seeded by setInnerWhiteList) still
                // triggers a first network pull.
                requestNetList.refresh()
            }
            true
        } else {
            // A miss sends a pull only when the list is empty or was never pulled; otherwise the
            // host is simply treated as not white.
            if (pullTime == 0L || content.isEmpty()) {
                logger.debug(TAG,"host:$host not hit cache，local size is ${content.size},last update time is $pullTime and will send request ")
                requestNetList.refresh()
            }else{
                logger.debug(TAG,"host:$host cache not hit ,last update time is $pullTime")
            }
            false
        }
    }

    fun loadWhiteListIfNeeded() {
        // 命中缓存，则不再去请求远端配置
        if (databaseLoader.get().isEmpty() || isPullExpired()) {
            requestNetList.get()
        }
    }

    fun isForceLocalDns(host: String): Boolean {
        // Reads one flag per host, such as gslb_force_local_dns_a.com, and returns false when it
        // is unset.
        return deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)
    }
}
