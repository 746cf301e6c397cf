/*
 * Holds the app identity and statistics dependencies for IP-switching events. The package name and
 * version code are computed lazily on first access and then cached. logEvent only writes the event
 * name and its key-value pairs to the logger.
 */
package com.heytap.ipswitcher

import android.content.Context
import cache.Logger2 as Logger
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.StatisticCaller
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatHandler(val context: Context,
                  val sampleRate: Int = HttpStatHelper.SAMPLE_RATE,
                  val statistics: StatisticCaller?,
                  val logger: Logger?,
                  val executor: Executor = Executors.newSingleThreadExecutor()) {

    private val packageNameLazy = lazy { context.packageName }

    val packageName: String
        get() = packageNameLazy.value

    private val versionCodeLazy = lazy {
        // Any failure in looking up the package info, such as a missing package, leaves the
        // version code at 0.
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }.map { it.versionCode }.getOrElse { 0 }
    }

    val versionCode: Int
        get() = versionCodeLazy.value

    fun logEvent(event: String, vararg keyValue: Pair<String, String>) {
        logger?.log("IPv6 StatHandler", "event ${event},value ${keyValue.toList()}")
    }

}
