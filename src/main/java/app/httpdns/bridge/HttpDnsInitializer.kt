/*
 * Builds a configured HeyCenter for the DNS SDK from a public config object, or returns null when
 * the config is absent or the shared preferences cannot be opened. The steps run in dependency
 * order. The logger is made first because most later objects take it. Process properties then give
 * the preferences file name. Account info, stats and the DNS store depend on those preferences,
 * and HttpDnsCore is built last from the environment, DNS config, store and preferences. Objects
 * are handed to HeyCenter.i and to the new HeyCenter as they are created, with their interface
 * class as the key.
 */
package app.httpdns.bridge

import android.content.Context
import app.api.AccountInfo
import app.api.AppInfo2
import app.api.EntryCache
import app.api.HeaderProvider
import app.api.NetworkExecutor
import app.api.ResponseResultHandler
import app.api.VersionRegistry
import cache.Logger2
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.Locale

/** Encapsulates dependency initialization for HttpDns SDK. */
object HttpDnsInitializer {
    fun createHeyCenter(
        context: Context,
        config: com.heytap.httpdns.webkit.extension.api.b_2?
    ): HeyCenter? {
        // A null config ends setup at once, before any logger or HeyCenter is created.
        config ?: return null

        // The log hook is attached only when the config supplies a log printer; otherwise the
        // logger uses its level alone.
        val logger = Logger2(DnsEnumMapper.toLogLevel(config.logLevel)).apply {
            config.logHook?.let { logPrinter ->
                setLogHook(DnsEnumMapper.toLogHook(logPrinter))
            }
        }
        val heyCenter = HeyCenter(context, logger)

        // The caller's request handler is added only when one is configured, while the
        // DefaultEntryCache is always passed.
        HeyCenter.i.apply {
            a(EntryCache::class.java, DefaultEntryCache())
            config.requestHandler?.let { requestHandler ->
                a(
                    NetworkExecutor::class.java,
                    DnsEnumMapper.toRequestHandler(requestHandler)
                )
            }
        }

        // A null or blank productId becomes an empty key, for example "  " gives "".
        val appKey = config.productId?.takeIf { it.isNotBlank() }.orEmpty()

        val processProperties = ProcessProperties(context, logger, appKey)

        // If opening the preferences throws, the error message is logged and setup returns null,
        // and the HeyCenter built above is dropped.
        val sharedPreferences = try {
            context.getSharedPreferences(
                processProperties.f(),
                Context.MODE_PRIVATE
            )
        } catch (e: Throwable) {
            logger.logError("HeyTap init", e.message.orEmpty())
            return null
        }

        HeyCenter.i.a(AppInfo2::class.java, ApkInfo(context, logger))

        val accountInfo = com.heytap.common.manager.b_2(
            context,
            logger,
            config.heyTapId,
            config.allUseGlsbKey,
            sharedPreferences
        )

        heyCenter.p(AccountInfo::class.java, accountInfo)

        // A non-blank key adds a suffix, so appKey "abc" gives "_abc", and an empty key gives "".
        val dnsDao = HttpDnsDao.e.b(
            context,
            logger,
            processProperties.g(),
            if (appKey.isNotBlank()) "_$appKey" else ""
        )

        // Stats config exists only when config.d is non-null with enable true, so the enable
        // passed on is always true.
        val statConfig = config.d?.takeIf { it.enable }?.let {
            val enable: Boolean = it.enable
            val sampleRatio = it.sampleRatio
            com.heytap.nearx.taphttp.statitics.a_2(enable, null, sampleRatio)
        }

        statConfig?.let {
            heyCenter.p(
                HttpStatHelper::class.java,
                HttpStatHelper(heyCenter, it, sharedPreferences, accountInfo)
            )
        }

        // The region is upper-cased with the default locale, for example "cn" becomes "CN", while
        // dnsConfig below receives it unchanged.
        val envConfig = com.heytap.httpdns.env.c_2(
            DnsEnumMapper.toApiEnv(config.apiEnv),
            config.region.uppercase(Locale.getDefault())
        )

        // When no AppInfo2 entry is found, or its region is null, the account region falls back to
        // an empty string.
        val accountRegion = HeyCenter.i.c(AppInfo2::class.java)?.region.orEmpty()
        val dnsConfig = com.heytap.httpdns.env.e_2(
            true,
            config.region,
            accountRegion,
            true,
            config.f
        )

        val allNetDnsHandler = com.heytap.httpdns.allnetHttpDns.a_2(false, "")
        val httpDnsCore = HttpDnsCore(
            heyCenter,
            envConfig,
            dnsConfig,
            allNetDnsHandler,
            dnsDao,
            sharedPreferences,
            null,
            null
        )

        // D() on the core is called only when j_2.a.a() returns true.
        if (com.heytap.common.util.j_2.a.a()) {
            httpDnsCore.D()
        }

        heyCenter.p(
            ResponseResultHandler::class.java,
            httpDnsCore
        )

        // This version string matches the header value in GslbHeaderProvider, so a change to one
        // needs the same change to the other.
        VersionRegistry.register(heyCenter, "dns/3.12.12.340")
        heyCenter.e(GslbHeaderProvider())

        return heyCenter
    }

    /** Adds the SDK version header to every request. */
    class GslbHeaderProvider : HeaderProvider {
        /**
         * The url is ignored, so every request gets the same single header.
         */
        override fun getHeaders(url: String): Map<String, String> =
            mapOf("GSLB-OKHTTP" to "dns/3.12.12.340")
    }
}
