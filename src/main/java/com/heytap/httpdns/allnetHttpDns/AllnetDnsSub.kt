/*
 * Resolves one host to a list of IP addresses through an HTTP DNS service, with a memory cache
 * keyed by host plus the device's carrier token. The first lookup copies the stored rows from the
 * DAO into memory. A cache miss goes to the server at most once every 60 seconds, and a non-empty
 * answer is cached in memory and written to the DAO on the I/O executor. buildRequest signs the
 * query with an MD5 hash and maps the response body through parseExtDns. Lookups are serialized on
 * the instance monitor, while a separate lock guards a counter so isLookupInProgress can answer
 * without waiting for a running lookup.
 */
package com.heytap.httpdns.allnetHttpDns

import app.api.EntryCache
import com.heytap.common.bean.DnsType
import com.heytap.common.util.MockableClock
import com.heytap.common.util.md5OfString
import com.heytap.common.util.nowMillis
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.DnsServerHostGet
import com.heytap.httpdns.serverHost.ServerConstants
import com.heytap.httpdns.serverHost.ServerRequest
import java.util.Collections
import okhttp3.httpdns.IpInfo
import org.json.JSONObject

class AllnetDnsSub(
    private val host: String,
    private val env: EnvConfig,
    private val deviceResource: DeviceResource,
    private val database: HttpDnsDao
) {
    /**
     * Field names read from the server's JSON reply in parseExtDns.
     */
    companion object {
        val TAG = "AllnetDnsSub"
        const val RET_KEY = "ret"
        const val ERRMSG_KEY = "errmsg"
        const val VERSION_KEY = "version"
        const val RESULT_KEY = "result"
        const val IP_KEY = "ip"
        const val TTL_KEY = "ttl"
        const val WHITE_KEY = "white"
        const val BLACK_KEY = "black"
        const val EC_FILTER_KEY = "ecFilter"
    }

    private val httpUrl: EntryCache? by lazy { EntryCache.getInstance() }
    private val requestClient by lazy {
        DnsServerClient(env, logger, null, DnsServerHostGet.forEnv(env), deviceResource)
    }
    /**
     * Keyed by host concatenated with the carrier token, so each carrier keeps its own list for
     * the same host.
     */
    private val ramCache = mutableMapOf<String, List<IpInfo>>()
    /**
     * Set before the DAO query, so the stored rows are read at most once per instance, and
     * clearCache does not cause them to be read again.
     */
    private var dbLoaded = false
    /**
     * Starts at 0, so the first server request is never throttled.
     */
    private var lastRequestTime = 0L

    private val logger by lazy { deviceResource.logger }
    private val ioExecutor by lazy { deviceResource.ioExecutor }
    private val deviceInfo by lazy { deviceResource.deviceInfo }

    private val lock = Any()
    /**
     * Counts callers inside lookup, including those still waiting for the instance monitor.
     */
    private var inFlightCount = 0

    private fun getDnsListImpl(uri:String, onlyCache:Boolean, appId:String, appSecret:String): List<IpInfo>? {

        val carrier = deviceInfo.token
        if (!dbLoaded) {
            dbLoaded = true
            val ipListMap = database.queryIpInfoByType(DnsType.TYPE_HTTP_ALLNET)
            ramCache.putAll(ipListMap)
            logger.info(TAG, "getDnsListImpl. read from db to cache. host:$host,${ipListMap},carrier:$carrier")
        }
        // works on a copy of the cached list
        val ramResult = ramCache[host+carrier]?.toMutableList()
        if (!ramResult.isNullOrEmpty()) {
            logger.info(TAG, "getDnsListImpl. got ram cache for host:$host, carrier:$carrier")
            return ramResult
        }
        if (onlyCache) {
            logger.info(TAG, "getDnsListImpl. return for only cache. host:$host, carrier:carrier")
            return null
        }
        // at most one server request per minute
        val now = nowMillis()
        // Example: last request at 100_000 ms and now at 130_000 ms gives a gap of 30_000, so the
        // method returns null without a request. The time is recorded even when the server returns
        // nothing, so failed requests are throttled too.
        if ((now - lastRequestTime) < 60_000L) {
            logger.info(TAG, "getDnsListImpl. return for req gap less than 60_000 ms. host:$host, carrier:$carrier")
            return null
        }
        logger.info(TAG, "getDnsListImpl. request from server. host:$host, carrier:$carrier")
        val request = buildRequest(uri, host, appId, appSecret)
        val resp = requestClient.execute(request)
        lastRequestTime = MockableClock.currentMillis()
        if (!resp.isNullOrEmpty()) {
            logger.info(TAG, "getDnsListImpl. store to ram. host:$host, carrier:$carrier")
            var list = ramResult
            // With no cached entry, a new list is stored under host+carrier before it is filled
            // with the response.
            if (list == null) {
                list = mutableListOf<IpInfo>()
                ramCache[host+carrier] = list
            }
            list.clear()
            list.addAll(resp)
            logger.info(TAG, "getDnsListImpl. store to db. host:$host, carrier:carrier")
            // The DAO write runs off the calling thread. The memory cache is already updated, so
            // later lookups do not wait for it.
            ioExecutor.execute(Runnable {
                database.insertOrReplaceIpInfo(resp)
            })
        }
        return if (resp != null) Collections.unmodifiableList(resp) else null
    }

    fun lookup(url: String, onlyCache: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        synchronized(lock) { inFlightCount++ }
        try {
            // The instance monitor serializes all access to ramCache, dbLoaded and
            // lastRequestTime, which are not otherwise synchronized.
            synchronized(this) {
                logger.info(TAG, "getDnsListImpl. start lookup url:" + url + ", onlyCache:" + onlyCache)

                val result = getDnsListImpl(url, onlyCache, appId, appSecret)
                logger.info(TAG, "getDnsListImpl. lookup over. url:" + url + ", onlyCache:" + onlyCache)

                return result
            }
        } finally {
            // Runs in finally, so the counter goes back down even if the lookup throws.
            synchronized(lock) { inFlightCount-- }
        }
    }

    fun isLookupInProgress(): Boolean {
        synchronized(lock) { return inFlightCount > 0 }
    }

    private fun buildRequest(
        uri: String,
        host: String,
        appId: String,
        appSecret: String
    ): ServerRequest<List<IpInfo>?> {
        val entry = httpUrl?.findEntry(uri)
        val urlPrefix = if (entry != null) {
            val port = if ((entry.scheme == "http" && entry.port == 80) || (entry.scheme == "https" && entry.port == 443)) "" else ":" + entry.port
            "${entry.scheme}://${host}${port}"
        } else null
        val prefix = urlPrefix ?: ""
        return ServerConstants.AllnetDns.run {
            val request = ServerRequest<List<IpInfo>?>(path, false, useHttps = true)
            // The predicate is true only for a non-null, non-empty list.
            request.setResultFilter({ !(it.isNullOrEmpty())})
            val ts = nowMillis().toString()
            // signature over the credentials, host and timestamp
            val sign = "appId=$appId&appSecret=$appSecret&dn=${host}&ts=$ts".md5OfString()
            val mappedRequest = request.withResponseMapper { response ->
                if (response == null || !response.isSuccess) emptyList()
                else parseExtDns(host, response.body).run {
                    if(isOk) list else emptyList()
                }
            }
            mappedRequest.addParam("dn", host)
            mappedRequest.addParam("ts", ts)
            mappedRequest.addParam("appId", appId)
            mappedRequest.addParam("sign", sign)
            mappedRequest.addParam("uri", prefix)
            mappedRequest.addParam("f", "json")
            return@run mappedRequest
        }
    }



    private fun parseExtDns(host: String, response: String?): ExtDnsResult {
        val result = ExtDnsResult()
        if (response.isNullOrEmpty()) {
            result.msg = "empty body"
            return result
        }
        try {
            val jsonObject = JSONObject(response)
            // ret and version are required. If either is missing, getInt throws, and the catch
            // sets ret to -1.
            result.ret = jsonObject.getInt(RET_KEY)
            result.version = jsonObject.getInt(VERSION_KEY)
            if (jsonObject.has(ERRMSG_KEY)) {
                result.msg = jsonObject.getString(ERRMSG_KEY)
            }
            if (jsonObject.has(RESULT_KEY)) {
                val resultObj = jsonObject.getJSONObject(RESULT_KEY)
                val ttl = resultObj.getInt(TTL_KEY)
                // A ttl of zero or less throws, which the catch turns into ret -1, so no IPs are
                // used.
                require(ttl > 0) { "Error: ttl <= 0" }
                var ips: Array<String>? = null
                if (resultObj.has(IP_KEY)) {
                    val getStr = resultObj.getString(IP_KEY)
                    ips = getStr?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                }
                if (ips != null && host.isNotEmpty()) {
                    for (ip in ips) {
                        val ipInfo =IpInfo(host,DnsType.TYPE_HTTP_ALLNET.value(),ttl.toLong(),deviceInfo.token,ip)
                        // Entries that IpInfo reports as expired are left out.
                        if (ip.isNotEmpty() && !ipInfo.isExpire) {
                            result.list.add(ipInfo)
                        }
                    }
                }

                if (resultObj.has(WHITE_KEY)) {
                    result.white = resultObj.getBoolean(WHITE_KEY)
                }
                if (resultObj.has(BLACK_KEY)) {
                    result.black = resultObj.getBoolean(BLACK_KEY)
                }
                if (resultObj.has(EC_FILTER_KEY)) {
                    result.ecFilter = resultObj.getBoolean(EC_FILTER_KEY)
                }
            }

        } catch (t: Throwable) {
            // IPs added before the failure stay in the list, but with ret set to -1, isOk is false
            // and the response mapper discards them.
            result.ret = -1
            result.msg = t.message

            logger.warn(TAG, "parse ext dns data " + result)
        }
        return result
    }

    fun clearCache() {
        // Uses the same monitor as lookup, so the cache is never cleared in the middle of a
        // lookup.
        synchronized(this) { ramCache.clear() }
    }

    data class ExtDnsResult(
        var ret : Int = -1,
        var msg : String? = null,
        var version : Int = 0,
        val list : MutableList<IpInfo> = mutableListOf<IpInfo>(),
        var white : Boolean = false,
        var black : Boolean = false,
        var ecFilter : Boolean = false
    ){
        /**
         * Only a ret of exactly 200 counts as success.
         */
        val isOk : Boolean
            get() = ret == 200
    }
}
