/*
 * Caches per-host dnUnitSet strings in a process-wide CacheLoader backed by HttpDnsDao.
 * getLocalDnUnitSet loads from the database, keeping only rows whose aug matches dnsConfig and
 * whose adg matches the device package name. saveDirect writes an entity to both the cache store
 * and the database, while evictHost and hasCachedHost act on the store alone. Every method builds
 * its key through buildCacheKey, so all of them address the same entry for a host while aug is
 * unchanged.
 */
package com.heytap.httpdns.domainUnit

import cache.CacheLoader
import cache.Logger2 as Logger
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService

class DomainUnitLogic(
    val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    val databaseHelper: HttpDnsDao,
    val statHelper: HttpStatHelper?
) {

    companion object {
        private const val LOG_TAG = "DnUnitLogic"
        private const val DEFAULT_CARRIER = "-1"
        private const val NULL_SET_MARKER = "special-null-set"

        // Shared by all instances, created on first use.
        @Volatile
        private var sharedCache: CacheLoader<DomainUnitEntity>? = null

        /**
         * Created once under the class lock; only the first caller's executor is used.
         */
        fun getOrCreateCache(executor: ExecutorService): CacheLoader<DomainUnitEntity> {
            if (sharedCache == null) {
                synchronized(DomainUnitLogic::class.java) {
                    if (sharedCache == null) {
                        sharedCache = CacheLoader.create(executor)
                    }
                }
            }
            return sharedCache!!
        }

        fun getNullSetKey(): String {
            return NULL_SET_MARKER
        }
    }

    private val loggerLazy: Lazy<Logger> = lazy {
        deviceResource.logger
    }
    private val cacheLazy: Lazy<CacheLoader<DomainUnitEntity>> = lazy {
        getOrCreateCache(deviceResource.ioExecutor)
    }
    val logger: Logger
        get() = loggerLazy.value

    val cache: CacheLoader<DomainUnitEntity>
        get() = cacheLazy.value

    fun hasCachedHost(host: String): Boolean {
        return cache.store().contains(buildCacheKey(host))
    }

    fun buildCacheKey(host: String): String {
        val carrier = dnsConfig.aug().ifBlank { DEFAULT_CARRIER }
        // Example: host "h" with a blank aug gives "h#-1".
        return "$host#$carrier"
    }

    fun saveDirect(
        host: String,
        dnUnitSet: String,
        expiredTime: Long,
        type: String,
        sync: Boolean
    ): Boolean {
        // An empty host or dnUnitSet writes nothing and returns false.
        if (host.length == 0 || dnUnitSet.length == 0) {
            return false
        }
        logger.log(
            LOG_TAG,
            "directSave. host:$host, dnUnitSet:$dnUnitSet, expiredTime:$expiredTime,type:$type , sync:$sync"
        )
        val entity = DomainUnitEntity(
            dnUnitSet = dnUnitSet,
            timeOut = 0L,
            host = host
        )
        val cacheKey = buildCacheKey(host)
        // Setting aug and adg lets the saved row pass the filters getLocalDnUnitSet applies when
        // it reads from the database.
        entity.aug = dnsConfig.aug()
        entity.adg = deviceResource.deviceInfo.packageName
        // The store holds a one-element list, the same shape getLocalDnUnitSet reads with
        // firstOrNull.
        cache.store().put(cacheKey, listOf(entity))
        databaseHelper.updateDnUnitSet(entity)
        return true
    }

    fun getLocalDnUnitSet(host: String): String? {
        val cacheKey = buildCacheKey(host)
        val matchedEntity = cache.load {
            val aug = dnsConfig.aug()
            val dnsList = databaseHelper.queryDomainUnits(host)
            dnsList.filter {
                it.aug == aug
            }
                .filter {
                    it.adg == deviceResource.deviceInfo.packageName
                }
        }.key(cacheKey).get().firstOrNull()
        return matchedEntity?.dnUnitSet
    }

    fun evictHost(host: String) {
        val cacheKey = buildCacheKey(host)
        // Only the cache entry is dropped; the database row is kept.
        cache.store().remove(cacheKey)
    }
}
