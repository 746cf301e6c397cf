/*
 * Keeps a per-preset-host list of server hosts, cached in memory and stored in the database, and
 * refreshes it from the network when it goes stale. getServerHostList reads the cache, filters
 * entries through filterHostInfos, and adds the hosts to WhiteHttpPolicy. In the CN environment, a
 * stale or empty result triggers refreshIfExpired, which checks a per-host expiry timestamp in
 * SharedPreferences. When that timestamp has passed, updateServerHost runs on the io executor,
 * with updatingHosts blocking a second concurrent request for the same host. requestServerHosts
 * fetches newline-separated records, parses them with parseServerHost, and writes the cache, the
 * database and the next expiry; init fills the cache from every stored row.
 */
package com.heytap.httpdns.serverHost

import cache.CacheLoader
import cache.ItemsCallback
import android.content.SharedPreferences
import android.text.TextUtils
import app.net.connect.HostQueryResult
import com.heytap.common.util.intOrZero
import com.heytap.common.util.nowMillis
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.EnvConfig
import com.heytap.httpdns.env.WhiteHttpPolicy
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import app.api.AccountInfo
import app.api.AppInfo2
import app.api.NetworkExecutor
import java.io.IOException
import java.util.concurrent.CopyOnWriteArraySet

class ServerHostManager(
    private val envariant: EnvConfig,
    private val dnsConfig: DnsConfig,
    private val deviceResource: DeviceResource,
    private val databaseHelper: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    companion object {
        const val TAG = "DnsServerHost.Manager"
        /**
         * Any returned entry whose host contains this mark makes getServerHostList return null
         * instead of the list.
         */
        const val INVALID_HOST_MARK = "-"
        /**
         * Used as a prefix; the actual preference key is this string followed by the preset host,
         * so each preset host has its own expiry.
         */
        const val EXPIRED_AT_KEY = "server_host.expired_at"
        /**
         * Passed as all three timeout arguments of the server-host request.
         */
        private const val TIMEOUT_MS = 3000

        fun getTimeoutMs(): Int {
            return TIMEOUT_MS
        }
    }


    private val spConfig: SharedPreferences by lazy {
        deviceResource.spConfig
    }

    private val logger by lazy { deviceResource.logger }

    private val deviceInfo: AccountInfo by lazy { deviceResource.deviceInfo }

    fun getDnsConfig() = dnsConfig

    fun getStatHelper() = statHelper

    private val cacheLoader: CacheLoader<ServerHostInfo> by lazy { CacheLoader.create() }

    /**
     * Preset hosts that have a request in progress; a concurrent set because updates run on the io
     * executor while other threads read it.
     */
    private val updatingHosts = CopyOnWriteArraySet<String>()


    fun getCacheLoader(): CacheLoader<ServerHostInfo> {
        return cacheLoader
    }

    /**
     * A missing preference reads as 0, so a preset host never refreshed before always triggers a
     * request; the carrier is read on the calling thread before the hand-off.
     */
    fun refreshIfExpired(presetHost: String) {
        val expiredAt = spConfig.getLong(EXPIRED_AT_KEY + presetHost, 0L)
        if (expiredAt < nowMillis()) {
            val carrier = deviceInfo.getCarrierName()
            deviceResource.ioExecutor.execute {
                updateServerHost(presetHost, carrier)
            }
        }
    }

    /**
     * Removes every in-progress mark, so updateServerHost will request again for hosts still
     * listed.
     */
    fun clearUpdatingHosts() {
        updatingHosts.clear()
    }

    fun getServerHostList(presetHost: String?): List<ServerHostInfo>? {
        if (presetHost.isNullOrEmpty()) {
            return null
        }
        // A null carrier becomes the empty string before entries are matched against it.
        val carrier = deviceInfo.getCarrierName() ?: ""

        // The loader supplies the preset host's rows from the DAO, or an empty list when it
        // returns null; the result is copied into a mutable list because filterHostInfos removes
        // invalid entries from the list it receives.
        val hostList: MutableList<ServerHostInfo> = getCacheLoader().loader {
            databaseHelper.queryServerHostListByPresetHost(presetHost) ?: emptyList()
        }.key(presetHost)
            .get()
            .toMutableList()
        val result = filterHostInfos(presetHost, carrier, hostList)
        val infos = result.list
        if (!infos.isNullOrEmpty()) {
            val domains = infos.map { it.host }.toSet()
            WhiteHttpPolicy.addAll(domains)
            val ips = infos.filter { it.scheme != "https" }
                .map { it.presetHost.replace("http://", "") }
            WhiteHttpPolicy.addAll(ips)
        }

        logger.debug(TAG, "get ip list $presetHost from cache:${result.list},$result")
        // The refresh is started only in CN and only when the result is stale or empty; an empty
        // result then gives null, and in every branch a list holding a marked host gives null.
        // Outside CN an empty result is returned as it is.
        if ((result.expired || result.list.isNullOrEmpty()) && envariant.isCn()) {
            refreshIfExpired(presetHost)
            if (result.list.isNullOrEmpty()) {
                return null
            }
            if (result.expired) {
                val shouldClear = result.list?.any { it.host.contains(INVALID_HOST_MARK) } ?: false
                if (shouldClear) {
                    return null
                }
            }
        } else {
            val shouldClear = result.list?.any { it.host.contains(INVALID_HOST_MARK) } ?: false
            if (shouldClear) {
                return null
            }
        }

        return result.list
    }

    /**
     * Loads all stored rows asynchronously and caches them grouped by preset host, so three rows
     * for one preset host become one cached list of three.
     */
    fun init() {
        cacheLoader.loader {
            databaseHelper.queryServerHostList() ?: emptyList()
        }.asyncGet(object : ItemsCallback<ServerHostInfo> {
            override fun onItems(data: List<ServerHostInfo>) {
                // the whole list is regrouped and cached once per entry
                data.forEach { _ ->
                    val groups = mutableMapOf<String, MutableList<ServerHostInfo>>()
                    data.forEach { item ->
                        val group = groups.getOrPut(item.presetHost) { mutableListOf() }
                        group.add(item)
                    }
                    groups.forEach { (presetHost, items) ->
                        getCacheLoader().cache().put(presetHost, items)
                    }
                }
            }
        })
    }

    /**
     * Parses a comma-separated record of host, TTL in seconds and a scheme flag. For example
     * "h,600,1" with now = T gives host h, expiredAt = T + 600000, https, port 443 and weight 1.
     * Trailing empty fields are dropped first, so "h,60," has two fields and yields null; fields
     * after the third are ignored.
     */
    fun parseServerHost(presetHost: String, carrier: String, raw: String): ServerHostInfo? {
        if (raw.isEmpty()) {
            return null
        }

        val fields = raw.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (fields.size < 3) {
            return null
        }

        return ServerHostInfo(presetHost, carrier).apply {
            this.host = fields[0]
            try {
                val ttl = fields[1].toInt()
                if (ttl > 0) {
                    this.expiredAt = ttl * 1000L + nowMillis()
                } else {
                    // The apply lambda is inline, so these returns leave parseServerHost with
                    // null. A TTL of zero or less, a non-integer TTL and a non-integer flag are
                    // all rejected.
                    return null
                }
                // Only a flag of exactly 1 means https; any other integer gives http and port 80.
                this.scheme = if (fields[2].toInt() == 1) "https" else "http"
            } catch (e: Throwable) {
                return null
            }
            this.port = if ("https" == this.scheme) 443 else 80
            this.weight = 1
        }
    }

    /**
     * Does nothing when no stat helper was supplied; reportSuccess below behaves the same way.
     */
    fun reportFailure(host: String, presetHost: String, msg: String) {
        statHelper?.reportServerHostResult(
            false, host, presetHost,
            envariant.region,
            deviceResource.deviceInfo.getNetworkInfo(),
            dnsConfig.getAppId(), msg
        )
    }

    fun reportSuccess(host: String, presetHost: String, msg: String) {
        statHelper?.reportServerHostResult(
            true, host, presetHost,
            envariant.region,
            deviceResource.deviceInfo.getNetworkInfo(),
            dnsConfig.getAppId(), msg
        )
    }

    /**
     * Keeps only the entries that match the preset host and carrier, and removes the invalid ones
     * from the caller's list. Valid unexpired entries win. Otherwise the expired ones are returned
     * with expired = true. If nothing matches, the list is empty and still flagged expired. For
     * example, one fresh match and one expired match gives [fresh] with expired = false.
     */
    fun filterHostInfos(
        presetHost: String,
        carrier: String,
        list: MutableList<ServerHostInfo>?
    ): HostQueryResult<ServerHostInfo> {
        val result = HostQueryResult<ServerHostInfo>()
        if (list.isNullOrEmpty()) {
            return result
        }

        val prioritize = mutableListOf<ServerHostInfo>()
        val expired = mutableListOf<ServerHostInfo>()
        val invalid = mutableListOf<ServerHostInfo>()

        list.forEach { item ->
            if (item.isMatched(presetHost, carrier)) {
                when {
                    !item.isValid() -> invalid.add(item)
                    item.isExpired() -> expired.add(item)
                    else -> prioritize.add(item)
                }
            }
        }

        invalid.forEach { list.remove(it) }

        if (prioritize.isNotEmpty()) {
            result.list = prioritize
            result.expired = false
        } else {
            result.list = expired
            result.expired = true
        }
        return result
    }

    @Throws(IOException::class)
    fun executeRequest(request: HttpRequest): HttpResponse {
        // The executor is looked up from HeyCenter on every call, and any IOException it throws
        // propagates to the caller.
        val networkExecutor = HeyCenter.getService(NetworkExecutor::class.java) as NetworkExecutor
        return networkExecutor.execute(request)
    }

    fun requestServerHosts(presetHost: String, carrier: String?): List<ServerHostInfo>? {
        val baseUrl = HostProvider.getServerHostUrl(envariant)
        // The URL is the environment's base URL plus the server-host path and the region query
        // parameter.
        val requestPath = HostProvider.Path.SERVER_HOST + "?region=" + envariant.region
        val urlString = baseUrl + requestPath

        val builder = HttpRequest.HttpRequestBuilder()
            .url(urlString)
            .timeout(TIMEOUT_MS, TIMEOUT_MS, TIMEOUT_MS)
            .addHeader("Connection", "Close")

        builder.addHeader(HostProvider.Header.NAME, HostProvider.Header.VALUE)

        val appInfo = HeyCenter.getService(AppInfo2::class.java)!!
        builder.addHeader("Package-Name", appInfo.getPackageName())
        builder.addHeader("TAP-GSLB-KEY", deviceResource.getGslbKey())
        if (presetHost.startsWith("https:", ignoreCase = true)) {
            builder.addHeader("forceHttps", "1")
        }
        logger.debug(TAG, "request host server. url:$urlString ,header:${builder.headers}")

        var serverResult: DnsServerResult
        var debugPort: Int? = null
        var processedCarrier = carrier

        try {
            val response = executeRequest(builder.build())
            val deviceId = response.headers?.get("TAP-GSLB-KEY")
            // On wifi, the GSLB key returned by the server replaces the carrier label under which
            // the parsed entries are stored and matched; the key is saved even when absent.
            if (processedCarrier == "wifi" && !TextUtils.isEmpty(deviceId)) {
                processedCarrier = deviceId ?: ""
            }
            deviceResource.saveGslbKey(deviceId)
            // A missing or non-numeric debug port header leaves the port unset.
            debugPort = response.headers["httpdns_debug_port"]?.toIntOrNull()

            serverResult = DnsServerResult.parse(
                TAG, urlString, response,
                true,
                envariant,
                logger
            )
        } catch (e: Exception) {
            logger.error("DnsServerHost.Client", "request server ip failed", e)
            // Any exception, including one thrown while parsing, becomes a failed result whose
            // message is the exception text.
            serverResult = DnsServerResult(
                null, false, null, e.toString()
            )
        }

        if (serverResult.success) {
            reportSuccess(HostProvider.Path.SERVER_HOST, "", serverResult.msg ?: "")
            if (!serverResult.body.isNullOrEmpty()) {
                var minExpiredAt = Long.MAX_VALUE
                val now = nowMillis()

                // Writes a provisional expiry five minutes ahead before parsing, so a body with no
                // valid lines still delays the next refresh; with now = 1000000 the stored value
                // is 1300000.
                spConfig.edit().putLong(EXPIRED_AT_KEY + presetHost, now + 5 * 60 * 1000).apply()

                val results = mutableListOf<ServerHostInfo>()
                // Splits the body on LF or CRLF; lines that fail to parse or are invalid are
                // skipped.
                serverResult.body.split("\\r?\\n".toRegex()).forEach { line ->
                    val info = parseServerHost(presetHost, processedCarrier ?: "", line)
                    if (info?.isValid() == true) {
                        // Outside release builds, a debug port from the response overrides the
                        // port that the scheme implies.
                        if (!envariant.isRelease() && debugPort != null) {
                            info.port = debugPort.intOrZero()
                        }
                        results.add(info)
                        minExpiredAt = minOf(minExpiredAt, info.expiredAt)
                    }
                }

                if (results.isNotEmpty()) {
                    getCacheLoader().cache().put(presetHost, results)
                    databaseHelper.updateServerHostList(presetHost, processedCarrier, results)
                    // The earliest expiry is taken across every stored row, not only this preset
                    // host's. For example, if new entries expire in 600 s but another stored row
                    // expires in 60 s, the next refresh is scheduled at 60 s.
                    val copies = databaseHelper.queryServerHostList()
                    copies?.forEach { item ->
                        if (item.expiredAt < minExpiredAt) {
                            minExpiredAt = item.expiredAt
                        }
                    }
                    if (minExpiredAt != Long.MAX_VALUE) {
                        spConfig.edit().putLong(EXPIRED_AT_KEY + presetHost, minExpiredAt)
                            .apply()
                    }
                    // Only a successful response with at least one valid line returns a list;
                    // every other path returns null.
                    return results
                }
            } else {
                logger.info(
                    TAG,
                    "updateServerHostThread success but body empty. msg:${serverResult.msg ?: ""}"
                )
            }
        } else {
            reportFailure(HostProvider.Path.SERVER_HOST, "", serverResult.msg ?: "")
            logger.warn(
                TAG,
                "updateServerHostThread failed. msg:${serverResult.msg ?: ""}"
            )
        }
        return null
    }

    /**
     * Skips the request when one is already marked in progress for this preset host, and clears
     * the mark once the request returns.
     */
    fun updateServerHost(presetHost: String, carrier: String?) {
        if (updatingHosts.contains(presetHost)) {
            return
        }
        updatingHosts.add(presetHost)
        requestServerHosts(presetHost, carrier)
        updatingHosts.remove(presetHost)
    }
}
