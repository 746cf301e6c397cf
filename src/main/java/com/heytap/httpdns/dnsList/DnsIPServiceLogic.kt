/*
 * Looks up one stored AddressInfo for a host through a CacheLoader that is built once and shared
 * by every DnsIPServiceLogic. The cache key joins the host, the device token and dnsConfig.aug().
 * The loader queries HttpDnsDao for a TYPE_HTTP record and wraps it as a list of zero or one
 * entries, so getLocalAddressInfo returns the first entry or null.
 */
package com.heytap.httpdns.dnsList

import androidx.concurrent.futures.b
import app.api.AccountInfo
import cache.CacheLoader
import com.heytap.common.bean.DnsType
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.DnsConfig
import java.util.concurrent.ExecutorService

class DnsIPServiceLogic(
    val dnsConfig: DnsConfig,
    val deviceResource: DeviceResource,
    val database: HttpDnsDao,
) {

    companion object {
        // Shared by all instances, created on first use.
        @Volatile
        private var sharedCache: CacheLoader<AddressInfo>? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the loader exists, and the
         * second check inside the lock stops two threads that both saw null from each creating
         * one; executors passed by later callers are ignored.
         */
        fun getOrCreateCache(executor: ExecutorService): CacheLoader<AddressInfo> {
            if (sharedCache == null) {
                synchronized(DnsIPServiceLogic::class.java) {
                    if (sharedCache == null) {
                        sharedCache = CacheLoader.create(executor)
                    }
                }
            }
            return sharedCache!!
        }
    }

    private val cacheLazy: Lazy<CacheLoader<AddressInfo>> = lazy {
        getOrCreateCache(deviceResource.ioExecutor)
    }
    private val deviceInfoLazy: Lazy<AccountInfo> = lazy {
        deviceResource.deviceInfo
    }

    val cache: CacheLoader<AddressInfo>
        get() = cacheLazy.value

    val deviceInfo: AccountInfo
        get() = deviceInfoLazy.value

    fun buildCacheKey(host: String, carrier: String?): String {
        // A blank aug() is replaced by "-1", so the key never carries a blank segment.
        val aug = dnsConfig.aug().ifBlank { "-1" }
        return b.a(host, carrier, aug)
    }

    fun getLocalAddressInfo(host: String): AddressInfo? {
        val carrier = deviceInfo.token
        val cacheKey = buildCacheKey(host, carrier)
        val list = cache.load {
            val addressInfo =
                database.queryAddressInfoList(host, DnsType.TYPE_HTTP, carrier ?: "")
            if (addressInfo == null) {
                emptyList()
            } else {
                listOf(addressInfo)
            }
        }.key(cacheKey).get()
        if (list.isNotEmpty()) {
            return list.first()
        }
        return null
    }
}
