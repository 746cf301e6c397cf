/*
 * Resolves a host to an ordered list of IpInfo by combining a cached domain-unit set with cached
 * address records, and asks the server's combined endpoint when the cache has nothing usable.
 * resolveByIndex reads the local unit set and passes it to dnsIpServiceProceed, which picks
 * candidates and returns a status code; the caller then refreshes synchronously, in the
 * background, or not at all. A refresh runs fetchDnUnitAndIpList, which calls requestCombinedDns,
 * saves the unit set through saveDomainUnitEntity, then replaces the address record through
 * resolveMergeIpList. That last step writes the memory cache and the database and notifies host
 * listeners. inProgressHosts is shared by all callers and allows one fetch at a time per
 * host-and-carrier key.
 */
package com.heytap.httpdns.dns

import cache.Logger2
import com.heytap.common.bean.DnsType
import com.heytap.common.util.IpUtil
import com.heytap.common.util.WeightedRandom
import com.heytap.common.util.currentTimeMillis
import com.heytap.common.util.randomSort
import com.heytap.httpdns.HostDnsListenerDispatcher
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsIPServiceLogic
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.domainUnit.DomainUnitLogic
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.httpdns.env.EnvConfig
import com.heytap.httpdns.serverHost.DnsServerClient
import com.heytap.httpdns.serverHost.ServerHostConstants
import com.heytap.httpdns.serverHost.ServerRequest
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.httpdns.IpInfo

/**
 * DNS 服务器交互模块：负责构造解析请求、发起查询并维护域名单元与 IP 信息。
 */
class DnsCombineLogic(
        val dnsEnv: EnvConfig,
        val dnsConfig: DnsConfig,
        val deviceResource: DeviceResource,
        val databaseHelper: HttpDnsDao,
        val serverClient: DnsServerClient?,
        val statHelper: HttpStatHelper?
) {

    val domainUnitLogic = DomainUnitLogic(dnsConfig, deviceResource, databaseHelper, statHelper)
    val dnsIpServiceLogic = DnsIPServiceLogic(dnsConfig, deviceResource, databaseHelper)

    /**
     * Created on first use, so deviceResource.logger is not read during construction.
     */
    private val logger: Logger2 by lazy { deviceResource.logger }

    /**
     * Keys come from dnsIpServiceLogic.buildCacheKey; add returns false while a fetch for that key
     * is in flight.
     */
    private val inProgressHosts = ConcurrentSkipListSet<String>()

    @Suppress("LongParameterList")
    private fun isIpInfoMatch(ipInfo: IpInfo, port: Int, dnUnitSet: String?, currentCarrier: String?): Boolean {
        // An entry matches when it has not failed within FAILED_RETRY_INTERVAL, has exactly the
        // given port, and has the current carrier, compared case-insensitively with null treated
        // as "". A unit set that is empty on either side matches anything. For example, a request
        // set of "a" matches an entry whose dnUnitSet is null.
        return !ipInfo.isFailedRecently(FAILED_RETRY_INTERVAL)
                && port == ipInfo.port
                && ipInfo.carrier.equals(currentCarrier ?: "", ignoreCase = true)
                && (dnUnitSet.isNullOrEmpty() || ipInfo.dnUnitSet.isNullOrBlank() || (ipInfo.dnUnitSet
                    ?: "").equals(dnUnitSet, true))
    }

    /**
     * Uses the same carrier and unit-set rules as isIpInfoMatch but also requires equal ip, and
     * skips the recent-failure check.
     */
    @Suppress("LongParameterList")
    private fun isSameIpMatch(
            ipInfo: IpInfo,
            ip: String?,
            port: Int,
            dnUnitSet: String?,
            currentCarrier: String?
    ): Boolean = ip == ipInfo.ip && port == ipInfo.port
            && ipInfo.carrier.equals(currentCarrier ?: "", ignoreCase = true)
            && (dnUnitSet.isNullOrEmpty() || ipInfo.dnUnitSet.isNullOrBlank() || (ipInfo.dnUnitSet
                    ?: "").equals(
            dnUnitSet,
            true
    ))

    /**
     * A newly built AddressInfo is not stored anywhere here; it is saved only if a later merge
     * writes it.
     */
    private fun getOrCreateAddressInfo(dn: String): AddressInfo {
        val currentCarrier = deviceResource.deviceInfo.currentCarrier()
        return getAddressInfo(dn) ?: AddressInfo(dn, DnsType.TYPE_HTTP.value(), currentCarrier ?: "")
    }

    private fun createDomainUnitEntity(host: String, dnUnitSet: String): DomainUnitEntity {
        logger.i(TAG, "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet")
        // The entity is built for the current aug and adg values, so a change in either gives a
        // different record.
        return DomainUnitEntity(dnUnitSet, 0L, host, dnsConfig.aug(), deviceResource.deviceInfo.adg())
    }

    /**
     * 解析服务端返回的一行IP信息，格式为逗号分隔。
     */
    private fun parseIpInfo(host: String, carrier: String, line: String, dnUnitSet: String?): IpInfo? {
        // The only caller shown removes blank lines first, so this guard matters only for other
        // callers.
        if (line.isEmpty()) {
            logger.d(TAG, "parseIpInfo empty line.")
            return null
        }
        val fields = Regex(",").split(line.trim { it <= ' ' }, 0)
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
        // Reached when the line is made only of commas, such as ",,,", since every field is empty
        // and is dropped.
        if (fields.isEmpty()) {
            return null
        }
        // With fewer than five fields only the ip is used, with a fixed ttl of 3600 and no weight
        // or unit set; the three-field example above ends up here.
        if (fields.size < 5) {
            val ip = fields[0]
            if (ip.isEmpty()) {
                return null
            }
            return IpInfo(host, DnsType.TYPE_HTTP.value(), 3600L, carrier, ip)
        }
        return try {
            val ip = fields[0]
            val ttl = fields[1].toLong()
            val weight = fields[2].toInt()
            val info = IpInfo(host, DnsType.TYPE_HTTP.value(), ttl, carrier, ip, weight = weight, dnUnitSet = dnUnitSet)
            logger.d(TAG, "parseIpInfo--line:$line, info:$info")
            info
        } catch (e: Throwable) {
            logger.e(TAG, "parseIpInfo--Exception:", e)
            null
        }
    }

    /**
     * 刷新域名单元及其对应的 IP 列表，视同步标志决定是否同步执行。
     */
    fun refreshDnUnitAndDnsList(
            addressInfo: AddressInfo,
            sleep: Boolean,
            sync: Boolean,
            refreshSet: Boolean,
            actionBefore: () -> Unit = {}
    ): Boolean {
        // 请求
        val requestThread = {
            val fetchResult = fetchDnUnitAndIpList(addressInfo, sleep, refreshSet)
            fetchResult?.first != null && !fetchResult.second.isNullOrEmpty()
        }
        // In sync mode the result is true only when the fetch returned a non-null unit set and a
        // non-empty IP list. It is false when another fetch for the same key was already running.
        if (sync) {
            actionBefore.invoke()
            return requestThread.invoke()
        }

        // In async mode actionBefore runs on the IO executor just before the fetch, and the fetch
        // result is thrown away.
        deviceResource.ioExecutor
                .execute {
                    actionBefore.invoke()
                    requestThread.invoke()
                }
        // Async calls always return false, even if the background fetch later succeeds.
        return false
    }

    fun refreshDnUnitAndDnsListByHost(
            host: String,
            sleep: Boolean,
            sync: Boolean,
            refreshSet: Boolean,
            actionBefore: () -> Unit = {}
    ): Boolean = refreshDnUnitAndDnsList(getOrCreateAddressInfo(host), sleep, sync, refreshSet, actionBefore)

    /**
     * Returns null when a fetch for the key is already running or the server gives no result;
     * otherwise the pair holds the saved unit set (null if blank) and the merged list.
     */
    fun fetchDnUnitAndIpList(addressInfo: AddressInfo, sleep: Boolean, refreshSet: Boolean): Pair<String?, List<IpInfo>?>? {
        val cacheKey = dnsIpServiceLogic.buildCacheKey(addressInfo.host, addressInfo.carrier)

        // A second fetch for the same host and carrier key returns null while one is already
        // running, so no duplicate request goes out. The key is removed once the fetch ends,
        // whether it completes or throws.
        if (!inProgressHosts.add(cacheKey)) {
            return null
        }

        var result: Pair<String?, List<IpInfo>?>? = null
        try {
            val responseResult = requestCombinedDns(addressInfo, sleep, refreshSet)
            responseResult?.let {
                val (responseDomainUnit, responseIpList) = it
                // The unit set is saved before the IP list is merged, so the domain-unit cache is
                // already updated when listeners are notified.
                val fetchingDnUnitSet = saveDomainUnitEntity(addressInfo, responseDomainUnit)
                val mergedList = resolveMergeIpList(cacheKey, addressInfo, responseIpList)
                result = fetchingDnUnitSet to mergedList
            }
        } finally {
            inProgressHosts.remove(cacheKey)
        }

        return result
    }

    fun fetchDnUnitAndIpListByHost(host: String, sleep: Boolean, refreshSet: Boolean): Pair<String?, List<IpInfo>?>? = fetchDnUnitAndIpList(getOrCreateAddressInfo(host), sleep, refreshSet)

    /**
     * Nothing is reported when statHelper is null; the success variant below differs only in its
     * first argument.
     */
    private fun reportStatFailureInstance(hostname: String, ip: String, message: String) {
        statHelper?.reportDnsStat(
            false,
            hostname,
            ip,
            dnsEnv.region,
            deviceResource.deviceInfo.adg(),
            dnsConfig.aug(),
            message
        )
    }

    private fun reportStatSuccessInstance(hostname: String, ip: String, message: String) {
        statHelper?.reportDnsStat(
            true,
            hostname,
            ip,
            dnsEnv.region,
            deviceResource.deviceInfo.adg(),
            dnsConfig.aug(),
            message
        )
    }

    /**
     * 调用Client依次解析域名单元集合和Ip列表
     */
    fun resolveByIndex(dnsIndex: DnsIndex): Pair<String, List<IpInfo>> {
        // The unit set picks which cached IPs are eligible, so it is read before any IP lookup.
        var fetchingDnUnitSet: String? = getCachedDnUnitSet(dnsIndex.host)
        val result: Pair<String, List<IpInfo>>
        if (fetchingDnUnitSet != null) {
            // 尝试本地Ip列表
            logger.i(TAG, "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache")
            // Third element is the deferred database write made when every match has expired; it
            // is a no-op otherwise.
            val (first, second, expiredAction) = dnsIpServiceProceed(dnsIndex, fetchingDnUnitSet)

            val ipList: List<IpInfo> = when (first) {
                // After the sync fetch the cache is read again, and the second status is ignored.
                // If the fetch failed or was skipped as a duplicate, the list can still be empty.
                RESULT_REFRESH_NOW -> {
                    // 立即刷新
                    logger.d(TAG, "ip list refresh now")
                    refreshDnUnitAndDnsListByHost(dnsIndex.host, false, sync = true, refreshSet = true)
                    val fetchResult = dnsIpServiceProceed(dnsIndex, fetchingDnUnitSet)
                    fetchResult.second
                }
                // The expired list is returned at once, while the background fetch waits one
                // second and first runs expiredAction to persist the pruned record.
                RESULT_ASYNC_REFRESH -> {
                    // 延迟刷新
                    logger.d(TAG, "ip list async refresh")
                    refreshDnUnitAndDnsListByHost(dnsIndex.host, true, sync = false, refreshSet = false, actionBefore = expiredAction)
                    second
                }
                else -> second
            }
            // Both the cache-hit status and any other code fall through to the cached list
            // unchanged.
            result = fetchingDnUnitSet to ipList
        } else {
            // 本地没有域名集合Id,从服务端拉取域名单元集合信息及Ip信息
            refreshDnUnitAndDnsListByHost(dnsIndex.host, sleep = false, sync = true, refreshSet = true)
            // If the server still gave no unit set, "" is used, and an empty set does not restrict
            // matching in isIpInfoMatch.
            logger.i(TAG, "pull dns unit and ip list sync")
            fetchingDnUnitSet = getCachedDnUnitSet(dnsIndex.host) ?: ""
            val fetchResult = dnsIpServiceProceed(dnsIndex, fetchingDnUnitSet)
            result = fetchingDnUnitSet to fetchResult.second
        }
        return result
    }

    /**
     * 向Server端获取ipList
     */
    private fun requestCombinedDns(
            info: AddressInfo,
            sleep: Boolean,
            refreshSet: Boolean
    ): Pair<DomainUnitEntity?, List<IpInfo>?>? {
        // The carrier is read before the optional sleep and stamped on every parsed IpInfo.
        var currentCarrier: String? = deviceResource.deviceInfo.currentCarrier()
        if (sleep) {
            // sleep 1000ms
            Thread.sleep(1000)
        }
        val dn = info.host
        val url = ServerHostConstants.Path.COMBINE_PATH
        // Only a non-null mapped value passes the result checker.
        val request = ServerRequest<Pair<DomainUnitEntity?, List<IpInfo>?>>(url, true).apply {
            addResultChecker { it != null }
        }.withResponseMapper { body: String? ->
            // 第一行为域名单元集合，其余每行为一条IP信息
            val lines = body?.lines()?.filter { it.isNotBlank() }.orEmpty()
            // A body with no non-blank lines counts as a failure, and the mapper yields null.
            if (lines.isEmpty()) {
                reportStatFailureInstance(dn ?: "", url, "")
                null
            } else {
                // The first non-blank line is taken as the unit set even when no IP lines follow,
                // so the list can be empty. Unparseable lines are dropped by mapNotNull.
                val dnUnitSet = lines.first()
                val ipList = lines.drop(1).mapNotNull { line ->
                    parseIpInfo(dn ?: "", currentCarrier ?: "", line, dnUnitSet)
                }
                reportStatSuccessInstance(dn ?: "", url, "")
                createDomainUnitEntity(dn ?: "", dnUnitSet) to ipList
            }
        }

        request.addParam("dn", dn ?: "")
        request.addParam("region", dnsEnv.region)
        request.addParam("adg", deviceResource.deviceInfo.adg())

        // 解析DnUnitSet

        if (domainUnitLogic.getLocalDnUnitSet(dn ?: "").isNullOrEmpty()) {
            // When no unit set is cached locally, the server gets the null-set marker instead of
            // an empty value.
            request.addParam("set", DomainUnitLogic.getNullSetMarker())
        } else {
            request.addParam("set", domainUnitLogic.getLocalDnUnitSet(dn ?: "").toString())
        }
        request.addParam("refreshSet", refreshSet.toString())

        // aug is sent only when non-empty.
        val aug = dnsConfig.aug()
        if (aug.isNotEmpty()) {
            request.addParam("aug", aug)
        }
        // Returns null when no serverClient was given.
        return serverClient?.executeRequest(request)
    }

    /**
     * resolveInetAddress returns true only for a hostname that resolves; literal addresses return
     * false even after they get an address. The loop therefore fills every literal up to and
     * including the first hostname that resolves, and leaves later entries without addresses.
     */
    private fun ensureInetAddresses(ipList: List<IpInfo>?) {
        if (ipList == null) return

        // 依次解析，遇到第一个成功解析的域名即停止
        val iterator = ipList.iterator()
        while (iterator.hasNext()) {
            val ipInfo = iterator.next()
            if (resolveInetAddress(ipInfo)) {
                break
            }
        }
    }

    /**
     * When IpUtil.isIp or IpUtil.isIpv6 accepts the string, the address is built from the literal
     * itself, and any addresses already set on the entry are kept.
     */
    private fun resolveInetAddress(ipInfo: IpInfo): Boolean {
        try {
            if (IpUtil.isIp(ipInfo.ip)) {
                val inetAddress = InetAddress.getByAddress(ipInfo.host, IpUtil.toIpBytes(ipInfo.ip))

                ipInfo.inetAddress = ipInfo.inetAddress ?: inetAddress
                ipInfo.inetAddressList = ipInfo.inetAddressList
                        ?: CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
            } else if (IpUtil.isIpv6(ipInfo.ip)) {
                val inetAddress = InetAddress.getByName(ipInfo.ip)

                ipInfo.inetAddress = ipInfo.inetAddress ?: inetAddress
                ipInfo.inetAddressList = ipInfo.inetAddressList
                        ?: CopyOnWriteArrayList<InetAddress>(listOf(inetAddress))
            } else {
                // Any other string is looked up by name, and the result overwrites both address
                // fields.
                val addresses = InetAddress.getAllByName(ipInfo.ip)?.toList()
                if (!addresses.isNullOrEmpty()) {
                    ipInfo.inetAddress = addresses.first()
                    ipInfo.inetAddressList = CopyOnWriteArrayList(addresses)
                    return true
                }
            }
        } catch (e: UnknownHostException) {
            // Only UnknownHostException is caught; the entry keeps whatever addresses it had and
            // false is returned.
            logger.e(TAG, "create inetAddress fail ${ipInfo.ip}")
        }
        return false
    }

    fun updateDomainUnit(host: String, dnUnitSet: String, interval: Long, type: String, async: Boolean): Boolean {
        return domainUnitLogic.saveDirect(host, dnUnitSet, interval, type, async)
    }

    /**
     * 获取ipList 返回 第一个参数
     * RESULT_CACHE_HIT 命中且不需要刷新
     * RESULT_REFRESH_NOW 未命中,需要立即刷新
     * RESULT_ASYNC_REFRESH 命中但ip都过期了,需要异步刷新
     */
    private fun dnsIpServiceProceed(dnsIndex: DnsIndex, dnUnitSet: String): Triple<Int, List<IpInfo>, () -> Unit> {
        // The no-op action is replaced only when every matching IP has expired.
        val clearExpireIp: () -> Unit = {}

        val ipList = mutableListOf<IpInfo>()

        var executableAction: () -> Unit = clearExpireIp

        val currentCarrier = deviceResource.deviceInfo.currentCarrier()
        // A missing cache record gives a transient AddressInfo, so this call still returns a
        // status instead of failing.
        val addressInfo = getAddressInfo(dnsIndex.host) ?: AddressInfo(
                dnsIndex.host,
                DnsType.TYPE_HTTP.value(),
                currentCarrier ?: "")

        // 优先使用最近使用的IP
        addressInfo.latelyIp?.let { lateIpInfo ->
            if (isIpInfoMatch(lateIpInfo, dnsIndex.port ?: 80, dnUnitSet, currentCarrier)) {
                ipList.add(lateIpInfo)
                if (lateIpInfo.isExpire().not() && ipList.size > 0) {
                    // 最近的IP命中
                    logger.d(TAG, "late Ip cache hit :$ipList")
                    return Triple(RESULT_CACHE_HIT, ipList, executableAction)
                }
            }
        }

        ipList.clear()

        // 为端口为0的IP补充请求端口的副本
        val findIpInfoListWithMorePortIpInfo = mutableListOf<IpInfo>()
        addressInfo.ipList.forEach { ipInfo ->
            if (isIpInfoMatch(ipInfo, 0, dnUnitSet, currentCarrier)) {

                val ipInfoWithNewPort = IpInfo(
                        ipInfo.host,
                        ipInfo.dnsType,
                        ipInfo.ttl,
                        ipInfo.carrier,
                        ipInfo.ip,
                        dnsIndex.port ?: 80,
                        ipInfo.weight,
                        ipInfo.dnUnitSet,
                        ipInfo.failCount,
                        ipInfo.failTime,
                        ipInfo.failMsg,
                        ipInfo.expire,
                        ipInfo.inetAddress,
                        ipInfo.inetAddressList
                )
                findIpInfoListWithMorePortIpInfo.add(ipInfoWithNewPort)
                addressInfo.ipList.forEach { originIpInfo ->

                    if (isSameIpMatch(originIpInfo, ipInfo.ip, dnsIndex.port ?: 80, dnUnitSet, currentCarrier)) {
                        // 如果原来拥有相同端口的IP那么这里不需要再增加数据库IP了
                        findIpInfoListWithMorePortIpInfo.remove(ipInfoWithNewPort)
                    }
                }

            }

        }
        // Copies are saved to the database and the memory cache at once, so later lookups find
        // them directly.
        if (findIpInfoListWithMorePortIpInfo.size != 0) {
            addressInfo.ipList.addAll(findIpInfoListWithMorePortIpInfo)
            // 更新数据库
            databaseHelper.updateAddressInfos(addressInfo)
            val addressInfoKey = dnsIpServiceLogic.buildCacheKey(addressInfo.host, addressInfo.carrier)
            dnsIpServiceLogic.getCache().memoryCache()
                    .put(addressInfoKey, listOf(addressInfo))
        }

        // After the copies, only entries with exactly the requested port remain as candidates.
        val ipInfos = addressInfo.ipList.filter {
            isIpInfoMatch(it, dnsIndex.port ?: 80, dnUnitSet, currentCarrier)
        }
        // 未过期的ip列表
        val notExpireIps = ipInfos.filterNot {
            it.isExpire()
        }

        // The first entry is drawn by weight from unexpired matches, or from all matches if every
        // one has expired; the first element is used when the draw returns null.
        val baseIpInfo: IpInfo? = when {
            notExpireIps.isNotEmpty() -> notExpireIps.let {
                WeightedRandom.getRandomObjectByWeight(it) ?: it.first()
            }
            ipInfos.isNotEmpty() -> ipInfos.let {
                WeightedRandom.getRandomObjectByWeight(it) ?: it.first()
            }
            else -> null
        }

        // The other matches follow in stored order, expired ones included.
        baseIpInfo?.let {
            ipList.add(it)
            ipInfos.forEach { ipInfo ->
                if (it != ipInfo) {
                    ipList.add(ipInfo)
                }
            }
        }

        var fetchResult = RESULT_CACHE_HIT

        // When only expired matches remain, entries past their expire time are removed from the
        // in-memory record and its cache. The database write waits for the returned action. The
        // list returned here was built before pruning.
        if (ipList.isNotEmpty() && notExpireIps.isEmpty()) {
            logger.d(TAG, "all match ip expire:$ipInfos")
            addressInfo.ipList.removeAll(addressInfo.ipList.filter {
                it.expire < currentTimeMillis()
            })
            val addressInfoKey = dnsIpServiceLogic.buildCacheKey(addressInfo.host, addressInfo.carrier)
            dnsIpServiceLogic.getCache().memoryCache()
                    .put(addressInfoKey, listOf(addressInfo))
            executableAction = { databaseHelper.updateAddressInfos(addressInfo) }
            fetchResult = RESULT_ASYNC_REFRESH
        }

        if (ipList.isNotEmpty()) {
            // ip cache命中
            logger.d(TAG, "ip list cache hit :ip info $ipList")

            // The status is returned unchanged even when no entry could be given an address and
            // resolveList is empty.
            val resolveList = resolveIpList(ipList)
            if (resolveList.isEmpty()) {
                logger.d(TAG, "cname list can not be explained")
            }

            return Triple(fetchResult, resolveList, executableAction)
        }

        // ip cache未命中
        logger.d(TAG, "ip list cache not hit")
        // Only here does the caller get REFRESH_NOW; the action is always the no-op at this point.
        return Triple(RESULT_REFRESH_NOW, emptyList(), executableAction)
    }

    private fun resolveIpList(ipInfoList: List<IpInfo>): List<IpInfo> {
        if (ipInfoList.isEmpty()) {
            return ipInfoList
        }
        val ipInfos = ipInfoList

        val ipInfoIPv4s = ipInfos.filter { IpUtil.isIpv4(it.ip) }.toMutableList()
        val ipInfoIPv6s = ipInfos.filter { !IpUtil.isIpv4(it.ip) }.toMutableList()

        ipInfoIPv4s.addAll(randomSort(ipInfoIPv6s))
        ensureInetAddresses(ipInfoIPv4s)
        // Entries that got no address are dropped.
        return ipInfoIPv4s.filter { !it.inetAddressList.isNullOrEmpty() }
    }

    fun getCachedDnUnitSet(host: String): String? {
        return domainUnitLogic.getLocalDnUnitSet(host)
    }

    fun getAddressInfo(host: String): AddressInfo? {
        return dnsIpServiceLogic.getLocalAddressInfo(host)
    }

    /**
     * The memory entry is always removed first, so a blank unit set leaves no cached set and
     * clears the database row.
     */
    private fun saveDomainUnitEntity(addressInfo: AddressInfo, domainUnitEntity: DomainUnitEntity?): String? {
        if (domainUnitEntity != null) {
            val key = domainUnitLogic.buildCacheKey(addressInfo.host)
            val dnUnitSetCache = domainUnitLogic.getCache().memoryCache()
            dnUnitSetCache.remove(key)
            if (domainUnitEntity.dnUnitSet.isNullOrBlank().not()) {
                dnUnitSetCache.put(key, listOf(domainUnitEntity))
            }
            if (domainUnitEntity.dnUnitSet.isNullOrBlank()) {
                databaseHelper.clearDnUnitSet(addressInfo.host, dnsConfig.aug())
            } else {
                databaseHelper.updateDnUnitSet(domainUnitEntity)
            }
        }

        // A blank set returns null, which makes the sync refresh report failure.
        return domainUnitEntity?.dnUnitSet?.let {
            if (it.isNotBlank()) domainUnitEntity.dnUnitSet else null
        }
    }

    private fun resolveMergeIpList(
            fetchingKey: String,
            addressInfo: AddressInfo,
            ipList: List<IpInfo>?
    ): List<IpInfo>? {
        // A null or empty server list returns unchanged, and the cached record and database keep
        // the old IPs.
        if (!ipList.isNullOrEmpty()) {
            val mergeList = mutableListOf<IpInfo>()
            val ipListCache = dnsIpServiceLogic.getCache().memoryCache()
            val localAddressInfo = ipListCache.get(fetchingKey)?.firstOrNull()
            if (null != localAddressInfo) {
                // A recently failed local entry whose ip appears in the new list takes the new
                // expire and weight and is appended. Its failure record travels with it, so server
                // [A, B] with A failed locally gives [A(new), B, A(local)].
                localAddressInfo.ipList.forEach { localIpInfo ->
                    if (localIpInfo.isFailedRecently()) {
                        ipList.forEach { ipInfo ->
                            if (ipInfo.ip == localIpInfo.ip) {
                                localIpInfo.expire = ipInfo.expire
                                localIpInfo.weight = ipInfo.weight
                                mergeList.add(localIpInfo)
                            }
                        }

                    }
                }
            }

            // 保持默认的排列
            val newList = ipList.toMutableList().apply {
                addAll(mergeList)
            }

            // The passed record is refilled in place and latelyIp is cleared, so the next lookup
            // goes through weighted selection.
            addressInfo.ipList.clear()
            addressInfo.ipList.addAll(newList)
            addressInfo.latelyIp = null
            ipListCache.put(fetchingKey, listOf(addressInfo))
            databaseHelper.updateAddressInfos(addressInfo)
            // 通知给客户端evict connect
            logger.d(TAG, "notify ${addressInfo.host} ip list change to client for evict the connection ")
            // Listeners get only the server's ips, without the appended local entries.
            HostDnsListenerDispatcher.notifyKeyedList(addressInfo.host, ipList.map { it.ip })
            return addressInfo.ipList
        }
        return ipList
    }

    companion object {
        const val TAG = "DnsUnionLogic"
        // 半小时
        const val FAILED_RETRY_INTERVAL = (30 * 60 * 1000).toLong()

        /**
         * Status codes returned first by dnsIpServiceProceed and branched on in resolveByIndex.
         */
        const val RESULT_CACHE_HIT = 0
        const val RESULT_REFRESH_NOW = 1
        const val RESULT_ASYNC_REFRESH = 2
        const val DEFAULT_DN_UNIT_SET = "-1"

    }

}
