/*
 * Builds and wires a HeyCenter for an OkHttp client from an ExtensionConfig. createHeyCenter
 * registers services, account info, statistics, the trace interceptor and HTTP DNS on the calling
 * thread. It then hands HTTP DNS startup and setupCloudLogics to an executor, so the cloud-driven
 * logics attach after the HeyCenter has already been returned. setupCloudLogics gets its
 * CloudConfigCtrl from createCloudConfigCtrl, which builds it through createCloudConfigBuilder and
 * ties product config versions to request and response headers. createCloudConfigBuilder reads
 * IRequestHandler from HeyCenter's static services, so createHeyCenter must register that handler
 * before the cloud logics run.
 */
package com.heytap.okhttp.extension

import android.content.Context
import android.content.SharedPreferences
import cache.Logger2
import com.heytap.okhttp.extension.ConfigInfoProvider
import cloudconfig.internal.IndexedEventRecorder
import cloudconfig.internal.UnexpectedExceptionHandler
import com.heytap.common.LogLevel
import com.heytap.common.manager.AccountManager
import com.heytap.common.manager.ApkInfo
import com.heytap.common.manager.ProcessProperties
import com.heytap.common.util.NetworkUtil
import com.heytap.common.util.orZero
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.env.EnvConfig
import com.heytap.httpdns.env.isDevOrTest
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.ipswitcher.IpSwitcherCenter
import com.heytap.ipswitcher.config.HostListProvider
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.RegionAreaProvider
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo2
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.okhttp.extension.NetworkAvailabilityChecker
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.connection.ConnectionConfigLogic
import com.heytap.okhttp.extension.connection.ConnectionConfigSource
import com.heytap.okhttp.extension.connection.ConnectionLogicCache
import com.heytap.okhttp.extension.gslbconfig.GslbConfigSource
import com.heytap.okhttp.extension.gslbconfig.GslbLogicCache
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleConfigLogic
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleConfigSource
import com.heytap.okhttp.extension.hubble.cloudconfig.HubbleLogicCache
import com.heytap.okhttp.extension.quicconfig.QuicConfigLogic
import com.heytap.okhttp.extension.quicconfig.QuicConfigLogicCache
import com.heytap.okhttp.extension.quicconfig.QuicConfigSource
import com.heytap.okhttp.extension.request.OKHttpRequestHandler
import com.heytap.okhttp.extension.retry.RetryConfigSource
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.retry.RetryLogicCache
import com.heytap.okhttp.extension.timeouts.TimeoutsConfigSource
import com.heytap.okhttp.extension.timeouts.TimeoutsLogic
import com.heytap.okhttp.extension.timeouts.TimeoutsLogicCache
import com.heytap.okhttp.extension.tlsreuse.TlsConfigCache
import com.heytap.okhttp.extension.tlsreuse.TlsConfigLogic
import com.heytap.okhttp.extension.tlsreuse.TlsReuseConfigSource
import com.heytap.okhttp.extension.util.HttpDetector
import com.heytap.okhttp.extension.util.HttpUrlParser
import com.heytap.okhttp.extension.weaknetdetect.cloudconfig.AppBackGroundRunningDetectConfigSource
import com.heytap.okhttp.extension.weaknetdetect.cloudconfig.AppRunningDetectConfigSource
import com.heytap.okhttp.extension.weaknetdetect.cloudconfig.WeakNetLogic
import com.heytap.okhttp.extension.weaknetdetect.cloudconfig.WeakNetLogicCache
import com.heytap.okhttp.trace.SampleRatioConfigSource
import com.heytap.okhttp.trace.TraceInterceptor
import com.heytap.trace.TraceUploader
import identity.IdentityHelper
import app.api.AccountInfo
import app.api.AppInfo2
import app.api.EntryCache
import app.api.ExceptionListener
import app.api.HeaderProvider
import iinterface.IRequestHandler
import app.api.MapResultCallback
import app.api.ResponseResultHandler
import app.api.ValueObserver
import iinterface.setDefaultUserAgent
import iinterface.setUnexpectedCallback
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.internal.Version

internal object HeyCenterHelper {
    /**
     * Config codes that configInfo returns for the matching config source classes; the remaining
     * codes are written inline there.
     */
    const val GSLB_KEY = "GSLB"

    const val RETRY_URL_KEY = "RetryUrl"

    const val HUBBLE_CONFIG_KEY = "HubbleConfig"

    const val WEAK_NET_APP_RUNNING_KEY = "WeakNetDetect_AppRunningDetect"

    const val WEAK_NET_APP_BACK_RUNNING_KEY = "WeakNetDetect_AppBackRunningDetect"

    const val TLS_REUSE_KEY = "TlsReuseConfig"

    /**
     * Runs on an executor thread from createHeyCenter. For each feature, it fetches the logic from
     * a per-productId cache, registers it with HeyCenter (globally through addService or per
     * instance through registerComponent), and then attaches it to the shared CloudConfigCtrl.
     */
    fun setupCloudLogics(
        heyCenter: HeyCenter,
        thisRun: ExtensionConfig,
        ipSwitcher: IpSwitcher,
        logger: Logger2,
        config: ExtensionConfig
    ) {
        // Renames whichever executor thread runs this method, and the new name stays on that
        // thread after the method returns.
        Thread.currentThread().name = "HeyCenterHelper"
        // A single controller is shared by all logics below; it is null when productId is blank.
        val cloudConfigCtrl = createCloudConfigCtrl(heyCenter, thisRun)
        if (thisRun.ipSwitchConfig.useCloudConfig()) {
            // IpSwitcher is fed from cloud config only when its config asks for it; otherwise it
            // keeps whatever init gave it.
            ipSwitcher.applyConfig(cloudConfigCtrl!!, heyCenter, thisRun.productId)
        }
        if (thisRun.traceConfig.useCloudConfig()) {
            // Returns the same per-product cache that createHeyCenter gave to TraceUploader, so
            // the cloud settings reach the interceptor already installed.
            val traceSettingCache = TraceSettingCache.getOrCreate(thisRun.productId, logger)
            traceSettingCache.setCloudConfigCtrl(cloudConfigCtrl!!)
        }
        if (thisRun.enableDetect) {
            // Any failure while creating or registering the detector is swallowed, so the
            // remaining logics are still set up.
            try {
                val networkDetectorManager = HttpDetector.createNetworkDetector(
                    thisRun.context, thisRun.productId, cloudConfigCtrl!!
                )
                heyCenter.registerComponent(NetworkDetectorManager::class.java, networkDetectorManager)
                // The result callback is registered only alongside a detector that was created.
                thisRun.detectCallback?.let {
                    heyCenter.registerComponent(MapResultCallback::class.java, it)
                }
            } catch (th: Throwable) {
            }
        }
        if (thisRun.productId.isNotBlank() && cloudConfigCtrl != null) {
            // Each logic is registered as a service before it receives the controller, so lookups
            // find the instance even while its config is still loading.
            val logic = ConnectionLogicCache.getLogic(thisRun.productId)
            HeyCenter.addService(ConnectionConfigLogic::class.java, logic)
            logic.setCloudConfigCtrl(cloudConfigCtrl, config, logger)
        }
        if (thisRun.productId.isNotBlank() && cloudConfigCtrl != null) {
            val logic = TimeoutsLogicCache.getLogic(thisRun.productId)
            HeyCenter.addService(TimeoutsLogic::class.java, logic)
            logic.setCloudConfigCtrl(cloudConfigCtrl, config, logger)
        }
        if (thisRun.productId.isNotBlank() && cloudConfigCtrl != null) {
            val logic = QuicConfigLogicCache.getLogic(thisRun.productId)
            HeyCenter.addService(QuicConfigLogic::class.java, logic)
            // Unlike the connection and timeouts logics, the QUIC logic receives the Context
            // rather than the ExtensionConfig.
            logic.setCloudConfigCtrl(cloudConfigCtrl, thisRun.context, logger)
        }
        if (thisRun.productId.isNotBlank()) {
            // The GSLB logic is only handed the controller and HeyCenter; it is not registered as
            // a component here.
            val logic = GslbLogicCache.getLogic(thisRun.productId)
            logic.setCloudConfigCtrl(cloudConfigCtrl!!, heyCenter)
        }
        if (thisRun.productId.isNotBlank()) {
            val logic = RetryLogicCache.getLogic(thisRun.productId)
            heyCenter.registerComponent(RetryLogic::class.java, logic)
            logic.setCloudConfigCtrl(cloudConfigCtrl!!)
        }
        if (thisRun.productId.isNotBlank() && cloudConfigCtrl != null) {
            val logic = HubbleLogicCache.getLogic(thisRun.productId)
            heyCenter.registerComponent(HubbleConfigLogic::class.java, logic)
            logic.setCloudConfigCtrl(cloudConfigCtrl, heyCenter)
        }
        if (thisRun.productId.isNotBlank() && cloudConfigCtrl != null) {
            val logic = WeakNetLogicCache.getOrCreate(thisRun.productId)
            heyCenter.registerComponent(WeakNetLogic::class.java, logic)
            logic.subscribeCloudConfig(cloudConfigCtrl, heyCenter)
        }
        if (thisRun.productId.isNotBlank() && cloudConfigCtrl != null) {
            val logic = TlsConfigCache.getLogic(thisRun.productId)
            HeyCenter.addService(TlsConfigLogic::class.java, logic)
            logic.setCloudConfigCtrl(cloudConfigCtrl, thisRun.context, logger)
        }
        if (thisRun.enableStat) {
            // Statistics tracking is initialised last, after every cloud logic has been attached.
            TrackException.init(thisRun.context, HttpStatHelper.STAT_CATEGORY)
        }
    }

    /**
     * Runs on the executor. The DNS preload is skipped when there is no network, but
     * IdentityHelper is initialised either way.
     */
    private fun startHttpDns(
        httpdns: HttpDnsCore,
        config: ExtensionConfig,
        logger: Logger2
    ) {
        if (NetworkUtil.isNetworkAvailable()) {
            httpdns.preload()
        }
        IdentityHelper.init(
            config.context,
            logger
        )
    }

    /**
     * Returns null when config is null or SharedPreferences cannot be opened, and throws when no
     * Context is set. Otherwise it returns a HeyCenter whose async setup may still be running.
     */
    fun createHeyCenter(builder: OkHttpClient.Builder, config: ExtensionConfig?): HeyCenter? {
        if (config == null) return null

        // 防御性检查
        @Suppress("SenselessComparison")
        val hasContext = config.context != null
        // Kotlin types context as non-null, but Java callers can still pass null, so it is checked
        // here to fail early with a clear message.
        if (!hasContext) throw IllegalArgumentException("ensure you have set correct application Context !!")

        // One logger is shared by HeyCenter, the DAO, HTTP DNS and the cloud logics.
        val logger = Logger2(config.logLevel)
        config.logHook?.let { logger.setLogHook(it) }

        val heyCenter = HeyCenter(config.context, logger)
        heyCenter.apply {
            logger.info("NetCore init", "config is $config")

            HeyCenter.apply {
                // These are static HeyCenter services, so they are shared across instances. The
                // IRequestHandler added here is the one createCloudConfigBuilder later casts and
                // uses for cloud config traffic.
                addService(EntryCache::class.java, HttpUrlParser())
                val sNetworkExecutor = OKHttpRequestHandler(config.dnsHandler)
                addService(IRequestHandler::class.java, sNetworkExecutor)
            }

            // init sp
            val processProperties = ProcessProperties(config.context, logger, config.appId)

            // The file name comes from ProcessProperties, which is built with the appId.
            val sp: SharedPreferences = try {
                config.context.getSharedPreferences(processProperties.getSpFileName(), Context.MODE_PRIVATE)
            } catch (e: Throwable) {
                logger.error("NetCore init", e.message ?: "")
                // Because apply is inline, this return leaves createHeyCenter with null, not just
                // the lambda.
                return null
            }

            // init app/account manager
            HeyCenter.apply {
                addService(AppInfo2::class.java, ApkInfo(config.context, logger))
            }
            // A null deviceRegion is passed as an empty string. The account manager shares the
            // same SharedPreferences as statistics and HTTP DNS.
            val accountInfo = AccountManager(
                config.context, logger, config.deviceRegion ?: "", config.allUseGlsbKey, sp
            )
            heyCenter.registerComponent(AccountInfo::class.java, accountInfo)

            // define dao
            val daoSuffix = if (config.appId.isEmpty()) config.appId else "_${config.appId}"
            val dao = HttpDnsDao.getOrCreate(
                config.context, heyCenter.logger, processProperties.getDbFileName(), daoSuffix
            )

            if (config.statConfig.enable) {
                val httpStatHelper =
                    HttpStatHelper(heyCenter, config.statConfig, sp, accountInfo)
                heyCenter.registerComponent(HttpStatHelper::class.java, httpStatHelper)
            }

            // init threads
            val executor = config.threadPool ?: HeyCenter.IOExcPool

            // module start
            val ipSwitcherCenter = IpSwitcherCenter()
            // Typed as the interface so setupCloudLogics can only use applyConfig. The center is
            // still passed even when ipSwitchConfig is disabled and init was skipped.
            val _ipSwitcher: IpSwitcher = ipSwitcherCenter
            if (config.ipSwitchConfig.enable) {
                ipSwitcherCenter.init(heyCenter)
            }

            // The uploader is shared by the trace interceptor and HTTP DNS; it stays null when
            // tracing is off.
            val traceUploader = if (config.traceConfig.enable) {
                val traceSettingCache =
                    TraceSettingCache.getOrCreate(config.productId, logger)
                TraceUploader(traceSettingCache)
            } else null
            if (config.traceConfig.enable) {
                // Removing any existing TraceInterceptor first keeps a reused builder from ending
                // up with two of them.
                builder.interceptors().removeAll { it is TraceInterceptor }
                builder.addInterceptor(TraceInterceptor(logger, traceUploader!!))
            }

            // One HttpDnsCore serves both the built-in and the external DNS configs, so it is
            // created if either is enabled.
            if (config.httpDnsConfig.enable || config.extDnsConf.enable) {
                val httpdns = HttpDnsCore(
                    this,
                    EnvConfig(config.apiEnv, config.httpDnsConfig.region),
                    config.httpDnsConfig,
                    config.extDnsConf,
                    dao,
                    sp,
                    traceUploader,
                    executor
                )
                // The preload runs off the caller's thread, while the handler is registered at
                // once for responses arriving in the meantime.
                executor.execute { startHttpDns(httpdns, config, logger) }
                heyCenter.registerComponent(ResponseResultHandler::class.java, httpdns)
            }
            // config is passed both as thisRun and as config, so both parameters of
            // setupCloudLogics see the same object.
            executor.execute { setupCloudLogics(heyCenter, config, _ipSwitcher, logger, config) }

            // A null or empty user agent falls back to OkHttp's own Version.userAgent().
            if (config.defUserAgent == null || config.defUserAgent?.length == 0) {
                heyCenter.setDefaultUserAgent(Version.userAgent())
            } else {
                heyCenter.setDefaultUserAgent(config.defUserAgent)
            }

            config.unexpectedCallback?.let { exceptionListener ->
                heyCenter.setUnexpectedCallback(exceptionListener)
            }
        }
        return heyCenter
    }

    /**
     * Returns null when productId is blank. Otherwise it builds the controller and adds one
     * response observer and one request header provider tied to it.
     */
    fun createCloudConfigCtrl(
        heyCenter: HeyCenter,
        config: ExtensionConfig
    ): CloudConfigCtrl? {
        val cloudConfigCtrl: CloudConfigCtrl?
        val ipSwitcherConfig = config.ipSwitchConfig
        val traceConfig = config.traceConfig
        val httpStatConfig = config.statConfig
        val areaHost = config.apiEnv
        val productId = config.productId
        val region = config.cloudRegion
        val logLevel = config.logLevel
        val channelId = config.channelId
        val buildNum = config.builderNum

        val context = heyCenter.context
        if (productId.isNotBlank()) {
            cloudConfigCtrl = createCloudConfigBuilder(
                productId, region, areaHost, channelId, buildNum, logLevel, heyCenter, httpStatConfig
            ).setParser(
                object : ConfigInfoProvider {
                    // Maps each config source class to the code it is fetched under, always with
                    // -1 as the second value. Unknown classes get an empty code.
                    override fun configInfo(service: Class<*>): Pair<String, Int> {
                        return when (service) {
                            HostListProvider::class.java -> Pair(ipSwitcherConfig.configCode, -1)
                            SampleRatioConfigSource::class.java -> Pair(traceConfig.configCode, -1)
                            RetryConfigSource::class.java -> Pair(RETRY_URL_KEY, -1)
                            GslbConfigSource::class.java -> Pair(GSLB_KEY, -1)
                            TimeoutsConfigSource::class.java -> Pair("CallTimeoutsConfig", -1)
                            ConnectionConfigSource::class.java -> Pair("ConnectionsConfig", -1)
                            QuicConfigSource::class.java -> Pair("QuicConfig", -1)
                            HubbleConfigSource::class.java -> Pair(HUBBLE_CONFIG_KEY, -1)
                            AppRunningDetectConfigSource::class.java -> Pair(WEAK_NET_APP_RUNNING_KEY, -1)
                            AppBackGroundRunningDetectConfigSource::class.java -> Pair(WEAK_NET_APP_BACK_RUNNING_KEY, -1)
                            TlsReuseConfigSource::class.java -> Pair(TLS_REUSE_KEY, -1)
                            else -> Pair("", -1)
                        }
                    }
                },
                HostListProvider::class.java,
                SampleRatioConfigSource::class.java,
                RetryConfigSource::class.java,
                GslbConfigSource::class.java,
                TimeoutsConfigSource::class.java,
                ConnectionConfigSource::class.java,
                QuicConfigSource::class.java
            )
                .build(context)
        } else {
            cloudConfigCtrl = null
        }
        cloudConfigCtrl?.let {
            // auto sync version
            heyCenter.addResponseHeaderObserver(object : ValueObserver {
                // Parses a response header such as "prod:12" into key "prod" and version 12.
                // Anything after the second colon is ignored, and a value with no colon is
                // skipped.
                override fun observe(url: String, headerGet: (String) -> String?) {
                    headerGet("TAP-APP-CONF-VER")?.let { verKey ->
                        val parts = verKey.split(":")
                        if (parts.size >= 2) {
                            val key = parts.first()
                            // A non-numeric version such as "prod:x" is passed through orZero
                            // instead of failing.
                            val version = parts[1].toIntOrNull().orZero()
                            // Only versions reported for this product's id trigger an update, so
                            // headers from other products are ignored.
                            if (key == productId) {
                                it.notifyProductUpdated(version)
                            }
                        }
                    }
                }
            })
            // auto add version header
            heyCenter.addRequestHeaderProvider(object : HeaderProvider {
                override fun getHeaders(url: String): Map<String, String> {
                    // Produces the same "key:version" form the observer parses, so servers see the
                    // version the controller currently holds.
                    val (key, version) = cloudConfigCtrl.productVersion()
                    return mapOf(
                        Pair("TAP-APP-CONF-VER", "$key:$version"),
                        Pair("GSLB-OKHTTP", Version.userAgent())
                    )
                }
            })
        }
        return cloudConfigCtrl
    }

    /**
     * Requires an IRequestHandler to be registered already; the unchecked cast throws if it is
     * missing.
     */
    fun createCloudConfigBuilder(
        productId: String,
        cloudRegion: String,
        env: ApiEnv,
        channelId: String,
        builderNum: String,
        level: LogLevel,
        heyCenter: HeyCenter,
        httpStatConfig: HttpStatConfig
    ): CloudConfigCtrl.Builder {
        val networkExecutor = HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler
        return CloudConfigCtrl.Builder()
            .setProductId(productId)
            .setAreaHost(RegionAreaProvider())
            .setEnv(
                if (env.isDevOrTest()) {
                    // Dev and test API environments both map to the TEST cloud environment; every
                    // other environment uses RELEASE.
                    Env.TEST
                } else {
                    Env.RELEASE
                }
            )
            .setLogLevel(level)
            .setBuildInfo(
                ApkBuildInfo2(
                    channelId,
                    builderNum,
                    cloudRegion
                )
            )
            .setStatisticHandlerWithLimit(
                object : IndexedEventRecorder {
                    override fun recordCustomEvent(
                        context: Context,
                        index: Int,
                        categoryId: String,
                        eventId: String,
                        map: Map<String, String>
                    ) {
                        // Events are dropped when no statisticCaller is set. The limit passed to
                        // the builder is the stat config's sampleRatio.
                        httpStatConfig.statisticCaller?.recordCustomEvent(context, index, categoryId, eventId, map)
                    }
                },
                httpStatConfig.sampleRatio
            )
            .setExceptionHandler(
                object : UnexpectedExceptionHandler {
                    override fun onUnexpectedException(msg: String, throwable: Throwable) {
                        // The listener is looked up on each exception, so one registered after
                        // build still receives it; with none registered, the exception is dropped.
                        heyCenter.getComponent(ExceptionListener::class.java)?.onUnexpectedException(msg, throwable)
                    }
                }
            )
            .setHttpClient(
                object : ICloudHttpClient {
                    @Throws(IOException::class)
                    override fun sendRequest(request: HttpRequest): HttpResponse {
                        // Cloud config requests go through the same IRequestHandler as other
                        // HeyCenter traffic, and IOExceptions reach the caller unchanged.
                        return networkExecutor.execute(request)
                    }
                })
            .setNetworkCallback(object : NetworkAvailabilityChecker {
                // Uses the same network check that gates the HTTP DNS preload.
                override fun isNetworkAvailable(): Boolean {
                    return NetworkUtil.isNetworkAvailable()
                }
            })
    }
}
