/*
 * Manages cloud-delivered configuration for one product id. A Builder gathers device conditions,
 * factories and components, then either returns a still-live instance for the same build key from
 * a weakly held map, or constructs a new one and starts initialization off the main thread.
 * Initialization prepares directories, loads delay parameters, attaches the area host, optionally
 * registers a connectivity receiver, and starts the data source manager; its callback marks the
 * instance initialized and may send a first update. Service interfaces are proxied through the
 * proxy manager, and each module's provider lives in configProviders and is rebuilt when a checked
 * item reports another storage type. Update requests go through innerForceUpdate, which either
 * asks the data source manager at once or queues one delayed request on a private handler thread,
 * and lastRequestTime throttles later checks.
 */
package com.heytap.nearx.cloudconfig

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import cloudconfig.binding.ProxyFactory
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.bean.ConfigEntity
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.datasource.DataSourceManager
import com.heytap.nearx.cloudconfig.datasource.DirConfig
import com.heytap.nearx.cloudconfig.datasource.RequestDelayManager
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.device.BuildKey
import com.heytap.nearx.cloudconfig.device.DeviceCondition
import com.heytap.nearx.cloudconfig.device.DeviceInfo
import com.heytap.nearx.cloudconfig.impl.DirDataProvider
import com.heytap.nearx.cloudconfig.impl.EntityAdapterImpl
import com.heytap.nearx.cloudconfig.impl.EntityConverterImpl
import com.heytap.nearx.cloudconfig.impl.EntityDBProvider
import com.heytap.nearx.cloudconfig.impl.FileDataProvider
import com.heytap.nearx.cloudconfig.impl.FileServiceImpl
import com.heytap.nearx.cloudconfig.impl.UrlAreaHost
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import com.heytap.nearx.cloudconfig.proxy.ProxyManager
import com.heytap.nearx.cloudconfig.receiver.NetStateChangeReceiver
import com.heytap.nearx.cloudconfig.stat.CloudConfigStat
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.INetworkCallback
import configapi.AreaHost
import cloudconfig.internal.CallAdapter
import cloudconfig.internal.ConfigParserRegistry
import cloudconfig.internal.ConfigStateListener
import configapi.DefaultStatisticHandler
import configapi.FileService
import configapi.ICloudConfig
import configapi.ICloudConfigCallback
import cloudconfig.internal.SourceBytesProvider
import configapi.StatisticHandler
import cloudconfig.internal.UnexpectedExceptionHandler
import cloudconfig.internal.WatchableFileProvider
import cloudconfig.internal.WatchableProvider
import cache.Logger2 as Logger
import retry.DefaultRetryPolicy
import retry.IRetryPolicy
import statistics.StatisticsSdk
import android.os.Looper
import app.device.AppLogger as GlobalLogger
import app.util6.ProcessUtils
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * CloudConfigCtrl 配置入口
 *
 * 注册服务:
 * [StatisticHandler] 统计服务
 * [AreaHost] 获取域名
 * [IRetryPolicy] 超时重试策略
 * [ICloudHttpClient] http请求
 * [INetworkCallback] 网络监听
 * [UnexpectedExceptionHandler] 全局异常捕获
 */
class CloudConfigCtrl private constructor(
        val context: Context,
        private val env: Env,
        val logger: Logger,
        statisticRatio: Int,
        private val dataProviderFactory: WatchableProvider.Factory<*>,
        private val entityConverterFactory: WatchableFileProvider.Factory,
        private val callAdapterFactories: MutableList<CallAdapter.Factory>,
        private val iSources: MutableList<SourceBytesProvider>,
        private val configServices: List<Class<*>>,
        private val productId: String,
        dirName: String,
        private var deviceInfo: DeviceCondition,
        private val deviceInfoLite: DeviceCondition,
        val fireUntilFetched: Boolean = false,
        val registerNetReceiver: Boolean = false,
        processName: String,
        var gatewayUpdate: Boolean = false,
        var useGatewayDelay: Boolean = false,
        localConfigs: List<String>) : ICloudConfig, ICloudConfigCallback {

    /**
     * Wall-clock milliseconds of the last update request that reported a change, written only by
     * requestUpdate. canCheckUpdate and canRequestGateway both measure against it, and the
     * starting value 0 makes the first check pass.
     */
    private var lastRequestTime = 0L

    /**
     * Set in cloudInit only when registerNetReceiver is true; destroy unregisters it and clears
     * the field.
     */
    private var netStateChangeReceiver: NetStateChangeReceiver? = null

    /**
     * When true, innerForceUpdate skips the random delay and requests at once, and
     * checkUpdateInternal proceeds even without network or outside the throttle window. Set
     * through setDelayRequest.
     */
    var requestDelayed: Boolean = false

    /**
     * Created lazily under lock in innerForceUpdate on handlerThread's looper, and used to post
     * the delayed MSG_FORCE_UPDATE message.
     */
    var handler: Handler? = null

    /**
     * Started together with handler; destroy and the failure paths of innerForceUpdate quit it and
     * set it to null.
     */
    var handlerThread: HandlerThread? = null

    /**
     * findConverter searches this list in order; it holds a single entity converter factory.
     */
    private val converterFactories: List<WatchableFileProvider.ConverterFactory>? =
        listOf(EntityConverterImpl.converterFactory())

    private val proxyManager = ProxyManager(this)

    /**
     * Holds components registered through regComponent, keyed by class, and returns them through
     * getComponent.
     */
    private val componentHolder = CloudConfigCore()
    // 服务提供容器，key为moduleId
    private val configProviders = ConcurrentHashMap<String, WatchableProvider<*>>()
    // 用于保存模块的配置项 configType，目前只在调用了create方法的时候更新
    private val configTypeCache = ConcurrentHashMap<String, Int>()

    /**
     * Built during construction; its directories are set up later by initDir in checkUpdateAsync.
     */
    private val dirConfig = DirConfig(context, env, productId, dirName, deviceInfo, logger, registerNetReceiver, processName, deviceInfoLite)

    /**
     * Kotlin initializes properties in declaration order, so dirConfig must stay declared above
     * this line because it is passed in here.
     */
    private val dataSourceManager = DataSourceManager.create(this, productId, statisticRatio, dirConfig, deviceInfo, localConfigs)

    /**
     * Becomes true through the data source manager's start callback in cloudInit; fetchConfig does
     * nothing and newEntityProvider does not fetch while it is false.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Guards the lazy creation of handler and handlerThread, so concurrent callers create at most
     * one thread.
     */
    private val lock = Any()

    // 远程参数配置
    private val intervalParameterKey = "$productId-intervalParameter"

    private val lastCheckUpdateTimeKey = "$productId-lastCheckUpdateTime"

    /**
     * Supplies the random-delay switch, the limit check and the delay length that innerForceUpdate
     * uses.
     */
    val dataSourceConfig = RequestDelayManager(this)

    /**
     * innerForceUpdate switches it from false to true before queuing a delayed request; a caller
     * that finds it already true logs and sends nothing.
     */
    var requestPending = AtomicBoolean(false)

    companion object {
        // Milliseconds (90000 = 90 s) used by canRequestGateway. It lives in the companion, so
        // Builder.setMinRequestInterval changes it for every instance in the process.
        var minRequestIntervalGateway = 90000
        // Milliseconds (120000 = 120 s) that canCheckUpdate waits between requests unless forced.
        const val minRequestInterval = 120000
        // The what value of the delayed update message; ForceUpdateCallback reacts only to it.
        const val MSG_FORCE_UPDATE = 1

        // Instances keyed by build key and held weakly, so a controller nobody references can be
        // collected, and the next build for that key then creates a new one.
        val ccMap: ConcurrentHashMap<BuildKey, WeakReference<CloudConfigCtrl>> by lazy {
            ConcurrentHashMap<BuildKey, WeakReference<CloudConfigCtrl>>()
        }
    }

    fun <In, Out> getConverter(inType: Type, outType: Type): WatchableFileProvider<In, Out>? {
        // Passing null as skipPast starts the search at index 0. findConverter throws
        // IllegalArgumentException when no factory matches, so the nullable result is never null
        // in practice.
        return findConverter(null, inType, outType)
    }

    fun logWithTag(msg: Any, tag: String? = "CloudConfig") {
        // Logs at warn level; a null tag becomes the text "null" through toString.
        logger.warn(tag.toString(), msg.toString())
    }

    private fun logMessage(msg: String) {
        logger.warn("CloudConfig", msg)
    }

    @Deprecated(
        message = " use create(FileService::class.java)",
        replaceWith = ReplaceWith(expression = " use create(FileService::class.java), this method will be remove on 2.4.0")
    )
    fun fileServiceImpl(): FileServiceImpl {
        return proxyManager.fileService()
    }

    fun getConfigInfo(configCode: String): ConfigInfo {
        return ConfigInfo.of(this, configCode)
    }

    fun getConfigType(configCode: String): Int {
        // Returns the type cached by createService, or 0 when none was cached. Example: after
        // createService(S, "abc", 2), getConfigType("abc") is 2, and an unknown code gives 0.
        return if (configTypeCache.containsKey(configCode)) {
            configTypeCache[configCode]!!
        } else {
            0
        }
    }

    fun getDeviceHeaders(): Map<String, String> {
        // Reads the full condition map of deviceInfo, which setCountryCode can change in place.
        return deviceInfo.conditionMap()
    }

    private fun checkUpdateAsync() {
        // On the main thread, directory setup and cloudInit run on the Scheduler, so build returns
        // before initialization ends. On any other thread they run synchronously in the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Scheduler.execute(Runnable {
                dirConfig.initDir()
                GlobalLogger.logDebug("CloudConfigCtrl", " running Main Thread")
                cloudInit()
            })
        } else {
            dirConfig.initDir()
            GlobalLogger.logDebug("CloudConfigCtrl", "running IO Thread")
            cloudInit()
        }
    }

    fun innerConfigInfo(service: Class<*>): Pair<String, Int> {
        // The pair holds the config id and the config type registered for the service. The first
        // element is used as the module id in isServiceInit, initServices and cloudInit.
        return proxyManager.configInfo(service)
    }

    fun innerForceUpdate(requestDelayedFlag: Boolean,
                         keyList: List<String> = CopyOnWriteArrayList()): Boolean {
        // Returns true only when a request sent immediately reports an update. A queued delayed
        // request, a request refused by the limit, or any exception gives false.
        try {
            // Either flag bypasses the random delay. cloudInit passes true for its first request;
            // setDelayRequest sets the field for all calls.
            if (requestDelayedFlag || requestDelayed) {
                return requestUpdate(keyList)
            } else {
                val enableRandomTimeRequest = dataSourceConfig.enableRandomTimeRequest()
                logger.debug("Delay", "远程离散参数enableRandomTimeRequest : $enableRandomTimeRequest")
                if (enableRandomTimeRequest) {
                    // When the limit check fails, nothing is sent and the method falls through to
                    // return false.
                    val isAllowLimit = dataSourceConfig.isAllowRequestWithLimit()
                    logger.debug("Delay", "是否满足随机时间间隔isAllowRequestWithLimit : $isAllowLimit")
                    if (isAllowLimit) {
                        synchronized(lock) {
                            // Checked again inside the lock, so only the first caller creates the
                            // thread and handler.
                            if (handler == null) {
                                val handlerThreadName =
                                    productId + "_dd_" + System.currentTimeMillis()
                                handlerThread = HandlerThread(handlerThreadName)
                                handlerThread!!.start()
                                // If the thread did not start or has no looper, the request is
                                // sent directly, the thread is torn down, and false is returned
                                // even if that request succeeded.
                                if (!handlerThread!!.isAlive || handlerThread!!.looper == null) {
                                    logger.debug("Delay", "创建离散线程不成功")
                                    requestUpdate(keyList)
                                    if (handlerThread != null) {
                                        handlerThread!!.quitSafely()
                                        handlerThread = null
                                    }
                                    if (this.handler != null) {
                                        handler = null
                                    }
                                    return false
                                }
                                handler = Handler(handlerThread!!.looper, ForceUpdateCallback(this))
                            }
                        }

                        // Checked again outside the lock. If no handler exists, the request goes
                        // out directly and any leftover thread is quit.
                        if (handler == null) {
                            logger.debug("Delay", "没有准备好离散，直接发送请求")
                            requestUpdate(keyList)
                            if (handlerThread != null) {
                                handlerThread!!.quitSafely()
                                handlerThread = null
                            }
                            return false
                        }

                        // A queued MSG_FORCE_UPDATE means a delay window is already running, so no
                        // second message is added.
                        val hasMessage = handler!!.hasMessages(MSG_FORCE_UPDATE)
                        if (!hasMessage) {
                            // The second guard: only the caller that flips requestPending from
                            // false to true queues the message.
                            val randomTimeRequest = requestPending.compareAndSet(false, true)
                            if (randomTimeRequest) {
                                val message: Message? = handler?.obtainMessage()
                                if (message != null) {
                                    message.what = MSG_FORCE_UPDATE
                                    // The key list travels as obj, and ForceUpdateCallback casts
                                    // it back to List<String>.
                                    message.obj = keyList
                                    // Delay in milliseconds, as chosen by dataSourceConfig.
                                    val delayTime = dataSourceConfig.getDelayTime()
                                    //发送延迟消息
                                    handler?.sendMessageDelayed(message, delayTime)
                                }
                            } else {
                                logger.debug("Delay", "当前有任务尚未完成，请稍后重试。")
                            }
                        } else {
                            logger.debug("Delay", "正在延迟期间，请稍后重试。")
                        }
                    }
                } else {
                    // Random delay disabled: request at once and pass the result back.
                    return requestUpdate(keyList)
                }
            }
        } catch (e: Throwable) {
            // Any throwable, including one from requestUpdate, is logged and turned into false.
            logger.error("", "forceUpdate error", e)
        }
        return false
    }

    fun isInitialized(): Boolean {
        return this.initialized.get()
    }

    /**
     * 判断request condition
     */
    fun canCheckUpdate(force: Boolean): Boolean {
        // Example: last successful request at t, now t+60000. The delta of 60000 ≤ 120000, so
        // without force the result is false; with force it is true regardless of delta.
        val delta = System.currentTimeMillis() - lastRequestTime
        var canCheck = true
        if (delta <= minRequestInterval && !force) {
            canCheck = false
            logWithTag("you has already requested in last ${minRequestInterval / 1000} seconds from CheckUpdate", "Update($productId)")
        }
        return canCheck
    }

    /**
     * 判断request condition
     */
    fun canRequestGateway(): Boolean {
        // Has no force bypass and uses the adjustable gateway interval (90 s by default). It
        // shares lastRequestTime with canCheckUpdate.
        var canRequestGateway = true
        if (System.currentTimeMillis() - lastRequestTime <= minRequestIntervalGateway) {
            canRequestGateway = false
            logWithTag("you has already requested in last ${minRequestIntervalGateway / 1000} seconds [Gateway version checker] form Gateway", "Update($productId)")
        }
        return canRequestGateway
    }

    @Deprecated(
        message = "this api will not support anymore",
        replaceWith = ReplaceWith(expression = "this api will not support anymore")
    )
    fun isServiceInit(service: Class<*>): Boolean {
        // Looks up the provider under the service's module id; false when no provider exists yet.
        return configProviders[innerConfigInfo(service).first]?.hasInit() ?: false
    }

    fun isNetworkAvailable(): Boolean {
        // False both when no INetworkCallback is registered and when the registered one reports no
        // network.
        return getComponent(INetworkCallback::class.java)?.isNetworkAvailable() == true
    }

    fun <T> getResponseConverter(type: Type, annotations: Array<Annotation>): WatchableFileProvider<ConfigEntity, T>? {
        // Delegates to the converter factory chosen in the Builder, passing this controller.
        return entityConverterFactory.create(type, annotations, this)
    }

    /**
     * Unless isConfigChanged is set, an existing provider for moduleId is returned. Otherwise a new
     * provider is created, replaces the map entry for moduleId and registers one more observer on
     * the trace. The trace's configType is set from the argument only while it is
     * still 0. A type cached by createService then takes precedence.
     */
    fun newEntityProvider(moduleId: String, configType: Int, isConfigChanged: Boolean = false): WatchableProvider<out Any>? {
        if (!isConfigChanged) {
            @Suppress("UNCHECKED_CAST")
            configProviders[moduleId]?.let { return it as WatchableProvider<out Any> }
        }
        val configTrace = getConfigTrace(moduleId)
        if (configTrace.configType == 0) {
            configTrace.configType = configType
        }
        // Fetching starts only after initialization and only when the trace asks for it; before
        // that, creation just builds the provider.
        if (this.initialized.get() && configTrace.shouldFetch()) {
            fetchConfig(moduleId)
        }
        if (configTypeCache.containsKey(moduleId)) {
            configTrace.configType = configTypeCache[moduleId]!!
        }
        logger.debug("CloudConfig", "configTrace.configType : ${configTrace.configType}")
        // The observer forwards the configType argument, not the trace's value, which the cache
        // may have replaced above.
        return dataProviderFactory.create(this.context, configTrace).let { provider ->
            configTrace.registerObserver { state ->
                // the module's provider follows the state of its trace
                provider.onConfigChanged(moduleId, configType, state)
            }
            proxyManager.fileService().watchProvider(provider)
            // Overwrites any earlier provider for moduleId, so later lookups, including
            // onConfigItemChecked's type test, see the new one.
            configProviders[moduleId] = provider
            provider
        }
    }

    private fun getCallAdapterOf(skipPast: CallAdapter.Factory?, returnType: Type?, annotations: Array<Annotation>?): CallAdapter<*, *> {
        // Adapter factories are scanned from just after skipPast. indexOf gives -1 for null or
        // absent, so the scan starts at 0, and the first non-null adapter wins.
        returnType ?: throw IllegalArgumentException("returnType == null")
        annotations ?: throw IllegalArgumentException("annotations == null")
        val start = callAdapterFactories.indexOf(skipPast).plus(1)
        for (i in start until callAdapterFactories.size) {
            val entityAdapter = callAdapterFactories[i].get(returnType, annotations, this)
            if (entityAdapter != null) {
                return entityAdapter
            }
        }

        // No factory matched: the message lists the skipped and the tried factory classes, then
        // IllegalArgumentException is thrown.
        val builder = StringBuilder("Could not locate call adapter for ").append(returnType)
                .append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until callAdapterFactories.size) {
            builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    override fun checkUpdate(): Boolean {
        // A non-forced check, so network availability and the 120 s throttle apply unless
        // requestDelayed is set.
        return checkUpdateInternal(false)
    }

    /**
     * Taken from the data source manager's match conditions, not from deviceInfo.
     */
    override fun conditions(): Map<String, String> = dataSourceManager.matchConditions.conditionMap()

    override fun configCodeVersion(configCode: String): Pair<String, Int> {
        // Example: productId "p" and configCode "c" give the pair ("p_c", the version dirConfig
        // holds for "c").
        val configId = "${this.productId}_$configCode"
        val configVersion = dirConfig.configVersion(configCode)
        return Pair(configId, configVersion)
    }

    //代理获取服务
    override fun <T> create(service: Class<T>): T = proxyManager.newProxy(service)

    private fun <In, Out> findConverter(skipPast: WatchableFileProvider.ConverterFactory?, inType: Type, outType: Type): WatchableFileProvider<In, Out> {
        // Same search and error report as getCallAdapterOf, applied to converterFactories.
        val start = converterFactories!!.indexOf(skipPast).plus(1)
        for (i in start until converterFactories!!.size) {
            val converter = converterFactories[i].create<In, Out>(this, inType, outType)
            if (converter != null) {
                return converter
            }
        }
        val builder = StringBuilder(
                "Could not locate converter from ").append(inType).append(" to ").append(outType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until converterFactories.size) {
            builder.append("\n   * ").append(converterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Taken straight from the environment given to the Builder.
     */
    override fun debuggable(): Boolean = env.isDebug()

    @Synchronized
    override fun destroy() {
        // Removes a pending delayed update first. The handler and thread are cleared only when the
        // thread is still alive.
        handler?.apply {
            removeMessages(MSG_FORCE_UPDATE)
            if (handlerThread != null && handlerThread!!.isAlive) {
                handlerThread?.quit()
                handlerThread = null
                handler = null
            }
        }
        // Providers and proxies are dropped before the data source manager is destroyed.
        configProviders.clear()
        proxyManager.clear()
        dataSourceManager.destroy()
        //取消网络监听
        if (registerNetReceiver) {
            // Unregisters only a receiver that cloudInit actually registered.
            if (netStateChangeReceiver != null) {
                context.unregisterReceiver(netStateChangeReceiver)
                netStateChangeReceiver = null
            }
        }
    }

    fun <H> createProxyHandler(method: Method, index: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<H>? {
        // Delegates to the proxy manager for the parameter at the given index.
        return proxyManager.newParameterHandler(method, index, type, annotations, annotation)
    }

    fun fetchConfig(configId: String) {
        // 未初始化不执行
        if (!initialized.get()) {
            return
        }
        // Passes the current network availability to the request.
        dataSourceManager.requestConfig(context, configId, isNetworkAvailable())
    }

    override fun fileService(): FileService = proxyManager.fileService()

    fun logWithTagAlt(msg: Any, tag: String? = "CloudConfig") {
        // Debug-level counterpart of logWithTag.
        logger.debug(tag.toString(), msg.toString())
    }

    override fun <T> getComponent(clazz: Class<T>): T? {
        // Null when no component was registered for the class.
        return componentHolder.getService(clazz)
    }

    fun getAppId(): String {
        // Taken from the device conditions built by the Builder.
        return deviceInfo.appId
    }

    fun registerAnnotationParser(annotationParser: ProxyFactory) {
        // Delegates to the proxy manager.
        proxyManager.registerAnnotationParser(annotationParser)
    }

    fun registerConfigParser(configParser: ConfigParserRegistry? = null, vararg clazz: Class<*>) {
        // A null or DEFAULT registry is ignored, so only a custom parser is registered for the
        // given classes.
        if (configParser != null && configParser != ConfigParserRegistry.DEFAULT) {
            proxyManager.registerConfigParser(configParser, env, logger, *clazz)
        }
    }

    @Deprecated(" use registerConfigParser", ReplaceWith(expression = " use registerConfigParser"))
    fun registerParser(configParser: ConfigParserRegistry? = null, vararg clazz: Class<*>) {
        // Alias that forwards to registerConfigParser.
        registerConfigParser(configParser, *clazz)
    }

    @Synchronized
    override fun notifyConditionDimenChanged(productVersion: Int) {
        // Synchronized with destroy and notifyProductUpdated. After the condition change, a
        // non-forced check runs, so the network and 120 s throttle still apply.
        dataSourceManager.onConditionDimenChanged(productVersion)
        checkUpdateInternal(false)
    }

    @Synchronized
    override fun notifyProductUpdated(newProductVersion: Int) {
        logWithTagAlt("notify Update :productId $productId, new version $newProductVersion")
        // Needs network, an expired gateway interval and a newer version. Example: local version 5
        // and newProductVersion 6 start a non-forced update; 5 or lower does nothing.
        if (isNetworkAvailable() && canRequestGateway()) {
            if (newProductVersion > dirConfig.productVersion()) {
                innerForceUpdate(false)
            }
        }
    }

    override fun onConfigItemChecked(configType: Int, configId: String, version: Int) {
        logWithTagAlt("onConfigChecked: NetWork configType:$configType, configId:$configId, version:$version", "ConfigState")
        // Rebuilds the module provider when the reported storage type differs from the current
        // one: 1 maps to EntityDBProvider, 2 to DirDataProvider, 3 to FileDataProvider. Example:
        // type 2 while an EntityDBProvider is held creates a new provider; any other type is only
        // logged.
        when (configType) {
            1 -> if (configProviders[configId] !is EntityDBProvider) {
                newEntityProvider(configId, 1, true)
            }
            2 -> if (configProviders[configId] !is DirDataProvider) {
                newEntityProvider(configId, 2, true)
            }
            3 -> if (configProviders[configId] !is FileDataProvider) {
                newEntityProvider(configId, 3, true)
            }
            else -> {
                logWithTagAlt("NewWork excation configType：$configType,configId:$configId,version:$version", "ConfigCheck")
            }
        }
    }

    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        // The exception is dropped when no handler is registered.
        val exceptionHandler = getComponent(UnexpectedExceptionHandler::class.java)
        exceptionHandler?.onUnexpectedException(msg, throwable)
    }

    private fun initServices(services: Array<out Class<*>>?) {
        // Called for cached instances from setupCached; a null or empty array does nothing.
        if (services.isNullOrEmpty()) {
            return
        }
        // Adds the services' module ids to the data source manager before any update request.
        this.dataSourceManager.addConfigIds(
                services.map {
                    innerConfigInfo(it).first
                })
        //init check update
        if (gatewayUpdate && dirConfig.productVersion() != 0) {
            logger.debug("InitCheckUpdate", "本地存在配置并且已有网关，初始化不进行请求更新")
        } else {
            innerForceUpdate(false)
        }
    }

    override fun productVersion(): Pair<String, Int> {
        // Pairs the productId with the version held in dirConfig.
        return Pair(productId, dirConfig.productVersion())
    }

    fun addEntityAdapterFactory(index: Int, entityAdapterFactory: CallAdapter.Factory) {
        // A factory already in the list is ignored. An index at or past the end appends, and a
        // negative index is clamped to 0. Example: size 1 with index 5 appends; index -3 inserts
        // at the front, where it is tried first.
        if (callAdapterFactories.contains(entityAdapterFactory)) {
            return
        }
        if (index >= callAdapterFactories.size) {
            callAdapterFactories.add(entityAdapterFactory)
        } else {
            callAdapterFactories.add(Math.max(0, index), entityAdapterFactory)
        }
    }

    fun addConfigSource(iSource: SourceBytesProvider): CloudConfigCtrl {
        // Adds to the same list that cloudInit passes to dataSourceManager.start; returns this for
        // chaining.
        iSources.add(iSource)
        return this
    }

    /**
     * Traces come from the data source manager's state listener, keyed by config id.
     */
    fun getConfigTrace(configId: String): ConfigTrace = dataSourceManager.stateListener.trace(configId)

    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // Nothing is recorded without a registered StatisticHandler.
        val statisticHandler = getComponent(StatisticHandler::class.java)
        statisticHandler?.recordCustomEvent(context, 20246, categoryId, eventId, map)
    }

    override fun <T> regComponent(clazz: Class<T>, t: T) {
        // Stores the instance in componentHolder under the given class.
        componentHolder.registerService(clazz, t)
    }

    private fun checkUpdateInternal(force: Boolean): Boolean {
        // Goes ahead when the network is up and the throttle allows, or whenever requestDelayed is
        // set. Example: offline with requestDelayed true still calls innerForceUpdate.
        return if ((isNetworkAvailable() && canCheckUpdate(force)) || requestDelayed) {
            innerForceUpdate(force)
        } else false
    }

    fun setCountryCode(countryCode: String) {
        // Changes the condition object in place, so later getDeviceHeaders calls reflect the new
        // code.
        this.deviceInfo.setCountryCode(countryCode)
    }

    private fun cloudInit() {
        // Statistics setup and delay parameters load before any request, because innerForceUpdate
        // reads dataSourceConfig.
        StatisticsSdk.init(context, deviceInfo.processName)
        dataSourceConfig.loadParameters(useGatewayDelay, intervalParameterKey, lastCheckUpdateTimeKey)
        // The area host is attached only if one was registered; build always registers one.
        getComponent(AreaHost::class.java)?.apply {
            attach(this@CloudConfigCtrl)
        }
        //注册网络监听广播
        if (registerNetReceiver) {
            // Listens for connectivity changes only when registerNetReceiver is set.
            val connectFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            val receiver = NetStateChangeReceiver(this, dirConfig)
            netStateChangeReceiver = receiver
            // API 33 and above use the overload with flags and pass RECEIVER_EXPORTED; the
            // permission string limits senders to apps holding it.
            if (Build.VERSION.SDK_INT >= 33) { //android 13及以上版本
                context.registerReceiver(receiver, connectFilter, "android.permission.CHANGE_NETWORK_STATE", null, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, connectFilter, "android.permission.CHANGE_NETWORK_STATE", null)
            }
        }

        //CloudConfig 打点配置收集
        CloudConfigStat.init(context, "2.4.3.7")
        // The retry policy is initialized with the current device condition map.
        getComponent(IRetryPolicy::class.java)?.apply {
            init(this@CloudConfigCtrl, context, deviceInfo.conditionMap())
        }

        // Module ids of the services given at construction.
        val configIds = configServices.map {
            innerConfigInfo(it).first
        }

        // Without fireUntilFetched the instance counts as initialized before stateListener runs.
        // With it, initialized becomes true only after the first forced update attempt or when
        // offline; in the gateway branch below this callback does not set it.
        dataSourceManager.start(context, iSources, configIds) { _, stateListener ->
            if (!fireUntilFetched) {
                // without fireUntilFetched the instance counts as initialized at once
                initialized.set(true)
            }
            stateListener()
            if (isNetworkAvailable()) {
                logger.debug("InitCheckUpdate", "isGatewayUpdate : $gatewayUpdate")
                logger.debug("InitCheckUpdate", "dirConfig.productVersion() : ${dirConfig.productVersion()}")
                // Gateway mode with an existing local product version skips the first request.
                if (gatewayUpdate && dirConfig.productVersion() != 0) {
                    logger.debug("InitCheckUpdate", "本地存在配置并且已有网关，初始化不进行请求更新")
                } else {
                    logger.debug("InitCheckUpdate", "初始化进行请求更新")
                    // Passing true bypasses the random delay, so the result reflects a real
                    // request.
                    val changed = innerForceUpdate(true)
                    initialized.compareAndSet(false, true)
                    logWithTagAlt("on ConfigInstance initialized , net checkUpdating ${if (changed) "success" else "failed"}, and " +
                            "fireUntilFetched[${fireUntilFetched}]\n")
                    // When the request reported a change, the end of initialization is not
                    // signalled here.
                    if (!changed) {
                        dataSourceManager.notifyInitFinished()
                    }
                }
            } else {
                // notify init-end forcefully.
                initialized.compareAndSet(false, true)
                dataSourceManager.notifyInitFinished()
            }
        }
    }

    /**
     * The same listener that getConfigTrace reads traces from.
     */
    fun getStateListener(): ConfigStateListener = dataSourceManager.stateListener

    fun <T> createService(service: Class<T>, configId: String, configType: Int = 0): T {
        // Config info is registered only for a non-empty id, but the type is cached even for an
        // empty one. First value wins: createService(A, "x", 3) followed by createService(B, "x",
        // 1) keeps 3, and newEntityProvider for "x" then uses 3.
        if (configId.isNotEmpty()) {
            proxyManager.registerConfigInfo(service, configId, configType)
        } else {
            logger.error("Create", "create方法中配置项config_code 参数没有设置，请检查设置...")
        }
        if (!configTypeCache.containsKey(configId)) {
            configTypeCache[configId] = configType
        }
        return proxyManager.getService(service, configId, configType)
    }

    //请求配置项，返回是否有更新
    private fun requestUpdate(products: List<String>): Boolean {
        // lastRequestTime moves only when the check reports an update, so unchanged or failed
        // requests do not start a throttle window.
        return dataSourceManager.checkUpdate(context, products).apply {
            if (this) {
                lastRequestTime = System.currentTimeMillis()
            }
        }
    }

    fun setDelayRequest(requestDelayed: Boolean) {
        // See requestDelayed for the effect of this flag.
        this.requestDelayed = requestDelayed
    }

    //gson 构建CallAdapter
    fun getCallAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
        // No factory is skipped, so every adapter factory is tried from index 0; an exception is
        // thrown when none matches.
        return getCallAdapterOf(null, returnType, annotations)
    }

    /**
     * Runs on the handler thread once the delay expires. It sends the queued key list and returns
     * true, so every message counts as handled.
     */
    class ForceUpdateCallback(private val configCtrl: CloudConfigCtrl) : Handler.Callback {
        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == MSG_FORCE_UPDATE) {
                configCtrl.requestUpdate(msg.obj as List<String>)
            }
            return true
        }
    }

    /**
     * Holds mutable settings with chained setters; build turns them into a controller or reuses a
     * live one.
     */
    class Builder {
        var isDebugCheck: Boolean = false
        var areaVersion: Int = 0
        var log: Logger.LogHook? = null
        var areaHost: AreaHost? = null
        var urls: Array<out String>? = null
        var services: Array<out Class<*>>? = null
        var exceptionHandler: UnexpectedExceptionHandler? = null
        var statisticHandler: StatisticHandler? = null
        var fireUntilFetched: Boolean = false
        var retryPolicy: IRetryPolicy? = null
        var registerNetReceiver: Boolean = false
        var gatewayUpdate: Boolean = false
        var env: Env = Env.RELEASE
        var logLevel: LogLevel = LogLevel.LEVEL_ERROR
        var areaCode: AreaCode = AreaCode.CN
        var productId: String = ""
        var dirName: String = ""
        var sources: MutableList<SourceBytesProvider> = CopyOnWriteArrayList()
        /**
         * Statistic sample ratio, clamped to 1..100 by setStatisticHandler and passed as
         * statisticRatio.
         */
        var minRout: Int = 100
        var parser: ConfigParserRegistry = ConfigParserRegistry.DEFAULT
        var dataProviderFactory: WatchableProvider.Factory<*> = WatchableProvider.DEFAULT_FACTORY
        var converterFactory: WatchableFileProvider.Factory = EntityConverterImpl.entityConverterFactory()
        /**
         * Starts with the entity adapter factory, so factories added later are tried after it.
         */
        var callAdapterFactories: MutableList<CallAdapter.Factory> = CopyOnWriteArrayList<CallAdapter.Factory>().apply {
            add(EntityAdapterImpl.factory())
        }
        /**
         * Its buildKey(productId) is the ccMap key that decides instance reuse.
         */
        var deviceId: ApkBuildInfo = ApkBuildInfo()
        var httpClient: ICloudHttpClient = ICloudHttpClient.DEFAULT
        var networkCallback: INetworkCallback = INetworkCallback.DEFAULT
        var processName: String = ""
        var appName: String = ""
        var configs: List<String> = CopyOnWriteArrayList()

        fun setDeviceInfo(params: ApkBuildInfo) = apply { this.deviceId = params }

        fun setConfigs(configs: List<String>) = apply { this.configs = configs }

        fun enableGatewayCheck() = apply { gatewayUpdate = true }

        fun setHttpClient(client: ICloudHttpClient) = apply { this.httpClient = client }

        fun setMinRequestInterval(minRequestInterval: Int) = apply {
            // Takes seconds and stores milliseconds globally. Example: 60 becomes 60000 for every
            // instance.
            CloudConfigCtrl.minRequestIntervalGateway = minRequestInterval * 1000
            GlobalLogger.logDebug("CloudConfigCtrl", "MIN_REQUEST_INTERVAL_GATEWAY is ${CloudConfigCtrl.minRequestIntervalGateway / 1000} seconds")
        }

        fun enableNetReceiver() = apply { this.registerNetReceiver = true }

        fun setProcessName(processName: String) = apply { this.processName = processName }

        fun setRetryPolicy(mIRetryPolicy: IRetryPolicy) = apply { this.retryPolicy = mIRetryPolicy }

        fun setVersionOverride(version: Int) = apply { this.areaVersion = version }

        @JvmOverloads
        fun setStatisticHandler(statisticHandler: StatisticHandler, sampleRatio: Int = 100) = apply {
            this.statisticHandler = statisticHandler
            // Clamped to 1..100. Example: 0 becomes 1, 250 becomes 100, 50 stays 50.
            this.minRout = Math.min(Math.max(1, sampleRatio), 100)
        }

        fun addCallAdapterFactory(factory: CallAdapter.Factory) = apply { this.callAdapterFactories.add(factory) }

        fun setEnv(env: Env) = apply {
            this.env = env
            // A debug env raises the log level to verbose; a later setLogLevel call overrides
            // that, so call order matters.
            if (env.isDebug()) {
                setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
        }

        fun setAreaCode(areaCode: AreaCode) = apply { this.areaCode = areaCode }

        fun setAreaHost(areaHost: AreaHost) = apply { this.areaHost = areaHost }

        @Synchronized
        fun build(context: Context): CloudConfigCtrl {
            // A blank productId fails with IllegalArgumentException before anything else happens.
            require(!productId.isBlank()) {
                "ensure you have set correct product id before use configs!"
            }

            val appContext = ProcessUtils.getAppContext(context) ?: context
            val buildKey = deviceId.buildKey(productId)
            // Cache hit: a live instance keeps its own components, and only setupCached applies
            // the log hook, parser and services from this builder.
            if (ccMap[buildKey] != null && ccMap[buildKey]!!.get() != null) {
                return ccMap[buildKey]!!.get()!!.apply {
                    setupCached(this)
                }
            }

            if (areaHost == null) {
                // Default host: a debug env uses its test update URL, any other env the host of
                // the area code.
                areaHost = if (env.isDebug()) UrlAreaHost(env.testUpdateUrl()) else areaCode.areaHost()
            }
            if (urls != null) {
                // Each local config path becomes a LocalConfigSource added to this builder's
                // sources list.
                sources.addAll(urls!!.map { localConfig ->
                    LocalConfigSource(localConfig, appContext)
                }.toList())
            }

            val logger = Logger(logLevel, "NearX.CloudConfig($productId)")
            if (log != null) {
                logger.setLogHook(log!!)
            }
            // The global logger is replaced, so the most recent uncached build decides it.
            GlobalLogger.setLogger(logger)
            val ctrlContext = ProcessUtils.getAppContext(appContext) ?: appContext

            // Arguments are positional: minRout fills statisticRatio, isDebugCheck fills
            // useGatewayDelay and configs fills localConfigs.
            val ctrl = CloudConfigCtrl(ctrlContext,
                    env,
                    logger,
                    minRout,
                    dataProviderFactory,
                    converterFactory,
                    callAdapterFactories,
                    sources,
                    services?.toMutableList() ?: CopyOnWriteArrayList(),
                    productId,
                    dirName,
                    buildConditions(deviceId, appContext),
                    buildLiteConditions(deviceId, appContext),
                    fireUntilFetched,
                    registerNetReceiver,
                    processName,
                    gatewayUpdate,
                    isDebugCheck,
                    configs)

            // A DefaultStatisticHandler is used when none was set.
            val statistic = statisticHandler ?: DefaultStatisticHandler(appContext, logger)
            ctrl.regComponent(StatisticHandler::class.java, statistic)
            //regComponent
            exceptionHandler?.apply { ctrl.regComponent(UnexpectedExceptionHandler::class.java, this) }
            ctrl.regComponent(ICloudHttpClient::class.java, this.httpClient)
            // areaHost is non-null here because of the default chosen above.
            ctrl.regComponent(AreaHost::class.java, areaHost!!)
            ctrl.regComponent(IRetryPolicy::class.java, retryPolicy ?: DefaultRetryPolicy())
            ctrl.regComponent(INetworkCallback::class.java, this.networkCallback)

            // The parser is registered for the services before initialization starts.
            services?.also {
                if (it.isNotEmpty()) {
                    ctrl.registerConfigParser(parser, *it)
                }
            }
            // Initialization starts before the instance is put into ccMap.
            ctrl.checkUpdateAsync()
            ccMap[buildKey] = WeakReference(ctrl)
            return ctrl
        }

        fun buildLiteConditions(params: ApkBuildInfo, context: Context): DeviceCondition {
            val deviceInfo = DeviceInfo(context)
            val localVersion = deviceInfo.getVersionCode()
            // A positive areaVersion replaces the installed version code.
            val versionCode = if (areaVersion > 0) areaVersion else localVersion
            // An explicit processName wins; otherwise the current process name is looked up, with
            // "" as fallback.
            val currentProcess = if (processName.length > 0) {
                processName
            } else {
                ProcessUtils.getProcessName(context) ?: ""
            }
            val packageName = deviceInfo.getPackageName()
            val osVersion = deviceInfo.getOsVersion()
            val region = params.region.trim().toUpperCase()
            val brand = if (params.brand.isEmpty()) Build.BRAND else params.brand
            // Differs from buildConditions only in passing the package name where that one passes
            // the app name. extraVersion keeps its last four digits, so 123456 becomes 3456.
            return DeviceCondition(currentProcess, region, packageName, versionCode, params.buildNo, params.channelId, brand,
                    osVersion = osVersion,
                    extraVersion = params.extraVersion % 10000,
                    customParams = params.customParams.toMutableMap())
        }

        fun buildConditions(params: ApkBuildInfo, context: Context): DeviceCondition {
            val deviceInfo = DeviceInfo(context)
            val localVersion = deviceInfo.getVersionCode()
            // Same version override as in buildLiteConditions.
            val versionCode = if (areaVersion > 0) areaVersion else localVersion
            val currentProcess = if (processName.length > 0) {
                processName
            } else {
                ProcessUtils.getProcessName(context) ?: ""
            }
            // An explicit appName wins over the one read from the device.
            val currentAppName = if (appName.length > 0) appName else deviceInfo.getAppName()
            val osVersion = deviceInfo.getOsVersion()
            val region = params.region.trim().toUpperCase()
            // Region is trimmed and upper-cased, and an empty brand falls back to Build.BRAND.
            val brand = if (params.brand.isEmpty()) Build.BRAND else params.brand
            return DeviceCondition(currentProcess, region, currentAppName, versionCode, params.buildNo, params.channelId, brand,
                    osVersion = osVersion,
                    extraVersion = params.extraVersion % 10000,
                    customParams = params.customParams.toMutableMap())
        }

        fun setDirName(dir: String) = apply { this.dirName = dir }

        /**
         * Replaces any area host, so build skips the default host choice.
         */
        fun setDebugUrl(url: String) = apply { this.areaHost = UrlAreaHost(url) }

        fun setConverterFactory(factory: WatchableFileProvider.Factory) = apply { this.converterFactory = factory }

        fun setParser(parser: ConfigParserRegistry? = null, vararg clazz: Class<*>) = apply {
            // Services are replaced even when parser is null, which leaves the previous parser in
            // place.
            this.services = clazz
            if (parser != null) {
                this.parser = parser
            }
        }

        /**
         * Module ids of these classes feed dataSourceManager.addConfigIds through initServices on
         * cached instances.
         */
        fun setServices(vararg clazz: Class<*>) = apply { this.services = clazz }

        fun setDebugCheck(debugCheck: Boolean) = apply { this.isDebugCheck = debugCheck }

        fun setDataProviderFactory(factory: WatchableProvider.Factory<*>) = apply { this.dataProviderFactory = factory }

        fun setExceptionHandler(exceptionHandler: UnexpectedExceptionHandler) = apply { this.exceptionHandler = exceptionHandler }

        /**
         * Sets a process-wide executor on Scheduler, not one tied to this builder.
         */
        fun setExecutor(executorService: ExecutorService) = apply { Scheduler.setExecutor(executorService) }

        fun enableFireUntilFetched() = apply { this.fireUntilFetched = true }

        /**
         * Appends to the sources list that build hands to the controller.
         */
        fun addSources(vararg configs: SourceBytesProvider) = apply { this.sources.addAll(configs) }

        /**
         * These paths become LocalConfigSource entries during build.
         */
        fun setLocalConfigs(vararg localConfigs: String) = apply { this.urls = localConfigs }

        fun setLogWithDefault(hook: Logger.LogHook) = apply { this.log = hook }

        /**
         * Takes effect for the logger created in build.
         */
        fun setLogLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        /**
         * Compares this builder with a cached instance and only logs mismatches; differing
         * components are not replaced. The log hook, a custom parser and the services are then
         * applied, and initServices may trigger an update.
         */
        fun setupCached(new_ctrl: CloudConfigCtrl) {
            // check env whether same
            if (env.ordinal != new_ctrl.env.ordinal) {
                new_ctrl.logMessage("you have set different apiEnv with same cloudInstance[$productId], current env is ${new_ctrl.env}")
            }

            //check httpClient whether same
            if (this.httpClient != new_ctrl.getComponent(ICloudHttpClient::class.java)) {
                new_ctrl.logMessage("you have reset httpClient with cloudInstance[$productId]")
            }
            exceptionHandler?.apply {
                if (this != new_ctrl.getComponent(UnexpectedExceptionHandler::class.java)) {
                    new_ctrl.logMessage("you have reset ExceptionHandler with cloudInstance[$productId]")
                }
            }
            statisticHandler?.apply {
                if (this != new_ctrl.getComponent(StatisticHandler::class.java)) {
                    new_ctrl.logMessage("you have reset StatisticHandler with cloudInstance[$productId]")
                }
            }
            retryPolicy?.apply {
                if (this != new_ctrl.getComponent(IRetryPolicy::class.java)) {
                    new_ctrl.logMessage("you have reset IRetryPolicy with cloudInstance[$productId]")
                }
            }
            // networkCallback has a non-null type, so this comparison always runs.
            networkCallback?.apply {
                if (this != new_ctrl.getComponent(INetworkCallback::class.java)) {
                    new_ctrl.logMessage("you have reset INetworkCallback with cloudInstance[$productId]")
                }
            }
            if (dataProviderFactory != new_ctrl.dataProviderFactory) {
                new_ctrl.logMessage("you have set different dataProviderFactory with same cloudInstance[$productId]..")
            }
            if (converterFactory != new_ctrl.entityConverterFactory) {
                new_ctrl.logMessage("you have set different entityConverterFactory with same cloudInstance[$productId]..")
            }
            // Kotlin != on lists compares their elements, not identity.
            if (callAdapterFactories != new_ctrl.callAdapterFactories) {
                new_ctrl.logMessage("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
            }
            log?.apply { new_ctrl.logger.setLogHook(this) }
            if (parser != ConfigParserRegistry.DEFAULT) {
                if (!services.isNullOrEmpty()) {
                    new_ctrl.registerConfigParser(parser, *services!!)
                }
            }

            // Runs the services' update path on the cached instance.
            new_ctrl.initServices(services)
            new_ctrl.logger.info("CloudConfig", "use cached cloudConfig Instance...")
        }

        fun setNetworkCallback(networkCallback: INetworkCallback) = apply { this.networkCallback = networkCallback }

        fun setProductId(productId: String) = apply { this.productId = productId }

        fun setAppName(appName: String) = apply { this.appName = appName }
    }
}
