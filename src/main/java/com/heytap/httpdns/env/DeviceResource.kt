/*
 * Bundles the device context, logger, preferences, account info and IO executor, and keeps the
 * TAP-GSLB-KEY value in a lazily built header cache seeded from SharedPreferences. saveTapGslbKey
 * writes changed values to both stores, tapGslbKey reads them back, and buildGslbKey joins the
 * stored per-host and global update times.
 */
package com.heytap.httpdns.env

import android.content.Context
import android.content.SharedPreferences
import cache.Logger2
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.command.GslbCommandHandler
import app.api.AccountInfo
import java.util.concurrent.ExecutorService

/**
 * 设备资源, 封装账号和缓存对象
 */
class DeviceResource(
        val context: Context,
        val logger: Logger2,
        val spConfig: SharedPreferences,
        val deviceInfo: AccountInfo,
        val ioExecutor: ExecutorService) {

    val logTag = "DeviceResource"

    val headerCache by lazy {
        HttpDnsCore.headerCache(ioExecutor)
    }

    /**
     * The lambda reads tapGslbKey each time it is invoked, not once here.
     */
    init {
        // 向设备信息提供当前的TAP-GSLB-KEY
        deviceInfo.fetchToken { tapGslbKey }
    }

    /**
     * 封装读取全局更新时间
     */
    val lastUpdateTime: Long
        get() = spConfig.getLong(GslbCommandHandler.globalVersionKey, 0)

    /**
     * 封装读取指定域名更新时间
     */
    fun getHostUpdateTime(host: String): Long {
        return spConfig.getLong(GslbCommandHandler.hostVersionKeyPrefix + host, 0)
    }

    /**
     * 更新tap-gslb-key
     */
    fun saveTapGslbKey(value: String?) {
        // Null or empty values are ignored, so a stored key is never cleared.
        if (value.isNullOrEmpty()) {
            return
        }
        logger.debug(logTag, "saveTapGslbKey value:$value")
        // Save to cache if changed
        if (value != tapGslbKey) {
            // Both stores are written only when the value differs from the current key.
            headerCache?.editor()?.put("TAP-GSLB-KEY", listOf(value))
            spConfig.edit()?.putString("TAP-GSLB-KEY", value)?.commit()
        }
    }

    /**
     * tap-gslb-key
     */
    val tapGslbKey: String
        get() {
            // The load lambda supplies the saved preference value, or an empty list when none
            // exists.
            val ret = headerCache?.load {
                spConfig.getString("TAP-GSLB-KEY", null)?.let {
                    listOf(it)
                } ?: emptyList()
            }?.where("TAP-GSLB-KEY")?.get("TAP-GSLB-KEY")

            // Yields an empty string when no key is stored.
            return if (ret.isNullOrEmpty()) "" else ret[0]
        }

    /**
     * 构建gslb-key
     */
    fun buildGslbKey(host: String): String {
        // For example, a host time of 5 and a global time of 9 give "5,9"; missing times read as
        // 0.
        return "${getHostUpdateTime(host)},$lastUpdateTime"
    }

}
