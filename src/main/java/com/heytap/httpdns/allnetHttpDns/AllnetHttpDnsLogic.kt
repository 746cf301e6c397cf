/*
 * Resolves a host name to a list of IpInfo through a per-host AllnetDnsSub and posts lookup
 * outcomes to reporter callbacks on an IO executor. All work depends on two switches: the
 * instance-level enabled flag, taken from envVariant.cn, and the companion-wide globalEnabled
 * flag. The companion holds one shared instance, built once by init under a class lock. Until init
 * succeeds, lookupIps returns null and notifyResult does nothing. setGlobalCallback and
 * setGlobalEnabled take effect only after region has been set to exactly "CN" through init or
 * setRegion.
 */
package com.heytap.httpdns.allnetHttpDns

import android.content.Context
import com.heytap.common.util.IpUtils
import com.heytap.common.util.intOrZero
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.HttpDnsState
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvConfig
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import okhttp3.httpdns.IpInfo

class AllnetHttpDnsLogic(
    val envVariant: EnvConfig,
    val httpDnsDao: HttpDnsDao,
    val deviceResource: DeviceResource,
    val allnetDnsConfig: AllnetDnsConfig
) {

    private val appContext by lazy {
        deviceResource.context.applicationContext
    }
    /**
     * The init block already logs through this, so it is resolved during construction.
     */
    private val logger by lazy {
        deviceResource.logger
    }
    private val threadExecutor by lazy {
        deviceResource.ioExecutor
    }

    /**
     * Holds one sub per host, so concurrent lookups of the same host share it; queryViaSub removes
     * the entry once that sub reports no lookup in progress.
     */
    private val subs = ConcurrentHashMap<String, AllnetDnsSub>()

    /**
     * Fixed at construction; when false, queryIps returns null, getStatus returns 0 and
     * dispatchResult returns early.
     */
    private val enabled = envVariant.cn

    init {
        // An empty appId or appSecret throws IllegalArgumentException, which leaves the
        // companion's instance null if thrown from init.
        if (allnetDnsConfig.appId.isEmpty()) throw IllegalArgumentException("appId cannot be null")
        if (allnetDnsConfig.appSecret.isEmpty()) throw IllegalArgumentException("appSecret cannot be null")
        logger.info(TAG, "init. appId:" + allnetDnsConfig.appId + ", appSecret:***")
    }

    companion object {

        private const val TAG = "AllnetHttpDnsLogic"

        /**
         * Starts true and can only change through setGlobalEnabled while region is "CN".
         */
        private var globalEnabled = true

        private var globalCallback: AllNetDnsReporter? = null

        private var instance: AllnetHttpDnsLogic? = null

        fun isAllowed(
            context: Context?, cmd: String?, games: Int?,
            row2: String?
        ): Boolean {
            // Returns false when no global callback is registered.
            return globalCallback?.isAvailable(context, cmd, games, row2) ?: false
        }

        fun lookupIps(host: String, url: String, refresh: Boolean): List<IpInfo>? {
            return instance?.queryIps(host, url, refresh)
        }

        fun init(
            context: Context?,
            region: String,
            appId: String,
            appSecret: String,
            executor: ExecutorService,
            deviceResource: DeviceResource
        ): AllnetHttpDnsLogic? {
            // A null context returns null, even when an instance already exists.
            if (context == null) return null

            // Double-checked creation: later calls return the first instance unchanged, ignoring
            // their region, appId and appSecret.
            if (instance == null) {
                synchronized(AllnetHttpDnsLogic::class.java) {
                    if (instance == null) {
                        Companion.region = region
                        instance = AllnetHttpDnsLogic(
                            EnvConfig(ApiEnv.RELEASE, region.toUpperCase()),
                            HttpDnsDao.getOrCreate(context),
                            deviceResource,
                            AllnetDnsConfig(true, region, appId, appSecret)
                        )
                    }
                }
            }
            return instance
        }

        private var region: String = ""

        /**
         * The comparison is exact and case-sensitive, so "cn" fails here even though EnvConfig
         * receives the uppercased value.
         */
        fun isCnRegion(): Boolean {
            return region == "CN"
        }

        fun getStatus(): Int {
            return instance?.getStatus().intOrZero()
        }

        fun notifyResult(
            allNetDnsReporterCallback: AllNetDnsReporter?,
            url: String,
            ip: String,
            result: HttpDnsState
        ) {
            instance?.dispatchResult(allNetDnsReporterCallback, url, ip, result)
        }

        fun setGlobalCallback(callback: AllNetDnsReporter) {
            // Outside "CN" the call is silently dropped, so the region must be set first.
            if (!isCnRegion()) {
                return
            }
            this.globalCallback = callback
        }

        fun setGlobalEnabled(enabled: Boolean) {
            if (!isCnRegion()) {
                return
            }
            this.globalEnabled = enabled
        }

        fun setRegion(region: String) {
            this.region = region
        }
    }

    /**
     * Builds the address without a DNS query. An IPv4 literal becomes bytes tagged with info.host,
     * and an IPv6 literal is parsed by getByName. Any other string leaves the fields untouched,
     * and on failure the entry stays in the list with only a log line.
     */
    private fun resolveInetAddress(info: IpInfo) {
        try {
            if (IpUtils.isIpv4(info.ip)) {
                val inetAddress = InetAddress.getByAddress(info.host, IpUtils.ipToBytes(info.ip))
                info.inetAddress = inetAddress
                info.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            } else if (IpUtils.isIpv6(info.ip)) {
                val inetAddress = InetAddress.getByName(info.ip)
                info.inetAddress = inetAddress
                info.inetAddressList = CopyOnWriteArrayList(listOf(inetAddress))
            }
        } catch (e: UnknownHostException) {
            logger.error(TAG, "create inetAddress fail " + info.ip)
        }
    }


    /**
     * Each check returns null before any sub is created: disabled instance, empty host, global
     * switch off, or a host that is already an IP literal.
     */
    private fun queryIps(host: String, url: String, refresh: Boolean): List<IpInfo>? {
        if (!enabled) return null
        if (host.isEmpty()) {
            logger.debug(TAG, "ignore empty host. url:$url")
            return null
        }
        if (!globalEnabled) {
            logger.info(TAG, "allnet global disabled. ignore host:$host")
            return null
        }
        if (IpUtils.isIp(host)) {
            logger.debug(TAG, "ignore ip. host(" + host + ")")
            return null
        }

        val list = queryViaSub(host = host, url = url, refresh = refresh)
        if (list != null) {
            // Mutates the returned entries in place, so callers receive them with inetAddress
            // filled where possible.
            list.forEach { resolveInetAddress(it) }
            if (list.isNotEmpty()) {
                logger.warn(TAG, "lookup ext dns $list")
            }
        }
        return list
    }

    private fun queryViaSub(host: String, url: String, refresh: Boolean): List<IpInfo>? {
        // Checked again because globalEnabled can change between queryIps and this call.
        if (!globalEnabled) return null
        val sub: AllnetDnsSub
        val existing = subs[host]
        if (existing != null) {
            sub = existing
            logger.info(TAG, "get exist sub($host)")
        } else {
            sub = AllnetDnsSub(host, envVariant, deviceResource, httpDnsDao)
            subs[host] = sub
            logger.info(TAG, "create sub($host)")
        }

        val list = sub.lookup(
            url = url, refresh = refresh, appId = allnetDnsConfig.appId,
            appSecret = allnetDnsConfig.appSecret
        )

        // After a finished lookup the sub's cache is cleared and it is dropped, so the next call
        // for that host builds a fresh sub. It stays in the map only while it still reports a
        // lookup in progress.
        if (!sub.isLookupInProgress()) {
            sub.clearCache()
            subs.remove(host)
            logger.info(TAG, "sub ($host) cache release")
        } else {
            logger.info(TAG, "sub($host) still in the cache")
        }

        return list
    }

    fun getStatus(): Int {
        // Returns 1 only when both enabled and globalEnabled are true, and 0 otherwise.
        if (!enabled) return 0
        return if (globalEnabled) {
            1
        } else {
            0
        }
    }

    private fun dispatchResult(
        allNetDnsReporterCallback: AllNetDnsReporter?,
        url: String,
        ip: String,
        result: HttpDnsState
    ) {
        if (!enabled) return
        // Reports with an empty url are dropped.
        if (url.isEmpty()) return
        postResult(allNetDnsReporterCallback, url, ip, result)
    }

    private fun postResult(
        allNetDnsReporterCallback: AllNetDnsReporter?,
        url: String,
        ip: String,
        result: HttpDnsState
    ) {
        // Runs asynchronously, so the caller returns immediately. The caller's callback and the
        // global callback receive the same fields, with a null result.host sent as "".
        // globalCallback is read when the task runs, not when it is posted.
        threadExecutor.execute {
            allNetDnsReporterCallback?.reportResult(
                appContext,
                url,
                ip,
                result.primary,
                result.secondary,
                result.host ?: ""
            )

            //上报到全球channel callback
            globalCallback?.reportResult(
                appContext,
                url,
                ip,
                result.primary,
                result.secondary,
                result.host ?: ""
            )
        }
    }
}
