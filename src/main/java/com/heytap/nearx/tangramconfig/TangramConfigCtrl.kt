package com.heytap.nearx.tangramconfig

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import cloudconfig.internal.CloudConfigCore
import cache.Logger2
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener
import com.heytap.nearx.tangramconfig.api.IIdProvider
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.datasource.DiscreteTimeManager
import com.heytap.nearx.tangramconfig.impl.QueryExecutor
import com.heytap.nearx.tangramconfig.observable.Observable
import kotlin.jvm.internal.Ref
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.device.BuildKey
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.impl.EntitiesAdapterImpl
import com.heytap.nearx.tangramconfig.impl.EntityConverterImpl
import com.heytap.nearx.tangramconfig.impl.EntityDBProvider
import com.heytap.nearx.tangramconfig.impl.EntityFileProvider
import com.heytap.nearx.tangramconfig.kit.KitHelper
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import com.heytap.nearx.tangramconfig.proxy.ProxyManager
import com.heytap.nearx.tangramconfig.util.SPUtils
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The cloud config controller of one product. create() turns an interface annotated with @Config
 * into a service whose methods answer from the configs stored for the product; checkUpdate()
 * has the data source manager ask the update URL of the area host for newer versions and store
 * them, and the state listener's traces tell the services' observers.
 */
class TangramConfigCtrl private constructor(
    val context: Context,
    val env: Env,
    val logger: Logger2,
    val productId: String,
    private val areaHost: AreaHost,
    private val buildInfo: ApkBuildInfo,
    private val defaultConfigs: List<String>,
    private val gatewayUpdate: Boolean,
    private val idProvider: IIdProvider?,
    private val updateListener: IConfigUpdateListener?
) : CloudConfigCore {
    /** Observers fire on the first local answer too, not only after a fetch. */
    val fireUntilFetched: Boolean = false

    private val proxyManager = ProxyManager(this)
    private val entityAdapterFactories = CopyOnWriteArrayList<EntityAdapter.Factory>(listOf(EntitiesAdapterImpl.FACTORY))
    private val converterFactories = listOf(EntityConverterImpl.CoreEntityFactory)
    private val providers = ConcurrentHashMap<String, EntityProvider<*>>()
    private val components = ConcurrentHashMap<Class<*>, Any>()
    val dirConfig = DirConfig(context, productId)
    private val discreteTimeManager = DiscreteTimeManager(this)
    private val kitHelper = KitHelper()
    private val dataSourceManager = DataSourceManager.create(
        this, productId, 0, dirConfig,
        MatchConditions(context.packageName, buildInfo.buildNo, buildInfo.region, Build.MODEL, Build.VERSION.RELEASE, buildInfo.customParams),
        defaultConfigs
    )
    private val initialized = AtomicBoolean(false)
    private val checking = AtomicBoolean(false)

    /** Configs a business adds to every update check; this program adds none. */
    val extConfigs: List<String>? = null

    fun isInitialized(): Boolean = initialized.get()

    fun isGatewayUpdate(): Boolean = gatewayUpdate

    override fun debuggable(): Boolean = env.isDebug()

    fun <T> create(service: Class<T>): T = proxyManager.newProxy(service)

    /**
     * A service for the given config, whatever its @Config says.
     */
    fun <T> create(service: Class<T>, configId: String, configType: Int): T {
        proxyManager.registerConfigInfo(service, configId, configType)
        return proxyManager.newProxy(service, configId, configType)
    }

    fun regionCode(): String = buildInfo.region

    fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun trace(configCode: String): ConfigTrace = dataSourceManager.getStateListener().trace(configCode)

    fun innerConfigInfo(service: Class<*>): Pair<String, Int> = proxyManager.configInfo(service)

    fun getConfigsCodeType(configCode: String): Int = trace(configCode).configType

    fun entityAdapter(returnType: Type, annotations: Array<Annotation>): EntityAdapter<*, *> {
        for (factory in entityAdapterFactories) {
            factory.get(returnType, annotations, this)?.let { return it }
        }
        throw IllegalArgumentException("Could not locate entity adapter for $returnType")
    }

    fun appendEntityAdapter(index: Int, factory: EntityAdapter.Factory) {
        if (!entityAdapterFactories.contains(factory)) {
            entityAdapterFactories.add(index.coerceIn(0, entityAdapterFactories.size), factory)
        }
    }

    fun registerAnnotationParser(parser: AnnotationParser) {
        proxyManager.registerAnnotationParser(parser)
    }

    fun <H> parseParamsHandler(
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H>? = proxyManager.parseParamsHandler(method, index, type, annotations, annotation)

    fun newEntityProvider(configCode: String, configType: Int): EntityProvider<*> {
        val trace = trace(configCode)
        if (trace.configType == 0) {
            trace.configType = configType
        }
        dataSourceManager.onConfigBuild(listOf(configCode))
        return providers.getOrPut(configCode) {
            if (trace.configType == TYPE_ENTITY) EntityDBProvider<List<CoreEntity>>(trace) else EntityFileProvider(trace)
        }
    }

    /**
     * The converter from the stored rows (inType) to the entities a service asks for.
     */
    fun <In> entityConverter(inType: Class<In>, outType: Type): EntityConverter<In, Any>? {
        for (factory in converterFactories) {
            factory.createConverter<In, Any>(this, inType, outType)?.let { return it }
        }
        return null
    }

    /**
     * Hands the JSON of a file config, and the object of clazz parsed from it, to callback once
     * the config is stored (a zip of one JSON file, unpacked beside it for the read).
     */
    fun <T> subcribeData(configCode: String, clazz: Class<T>, callback: AbsJSonCallBack<T>) {
        val trace = trace(configCode)
        if (trace.configType == 0) {
            trace.configType = TYPE_FILE
        }
        val queryParams = EntityQueryParams(configCode, entityTypes = listOf(Observable::class.java, File::class.java, File::class.java))
        QueryExecutor.newQuery<File>(this, configCode, true).queryEntities<Observable<File>>(queryParams)
            ?.subscribe(InnerGetDataCallback(callback, true, this, Ref.BooleanRef().apply { element = true }, configCode, clazz), { e ->
                callback.onError(-1, e)
            })
    }

    fun productVersion(): Pair<String, Int> = Pair(productId, dirConfig.productVersion())

    fun configCodeVersion(configCode: String): Pair<String, Int> = Pair(configCode, trace(configCode).configVersion)

    /**
     * A product version above the stored one, as a gateway reports it, starts an update check.
     */
    fun notifyProductUpdated(newProductVersion: Int) {
        if (newProductVersion > productVersion().second) {
            checkUpdate()
        }
    }

    /**
     * Starts an update check of the default configs and of every config a service asked for.
     * Returns false when a check is already running or the update chain has nothing to check or
     * can't start one. Configs that are stored neither before nor after the check fail, so their
     * services answer the default.
     */
    fun checkUpdate(): Boolean {
        if (!checking.compareAndSet(false, true)) {
            return false
        }
        getInnerConfigUpdateListener().onCheckUpdateStatus(CheckUpdateStatus.Start)
        return dataSourceManager.checkUpdate(context, providers.keys.toList()).also { started ->
            if (!started) checking.set(false)
        }
    }

    /** Checks the given configs now, whether or not a check runs. */
    fun innerForceUpdate(requestDelayedFlag: Boolean, keyList: List<String>) {
        dataSourceManager.checkUpdate(context, keyList)
    }

    /**
     * At 100 the running check is over: the configs still unstored fail and the listener hears
     * how it went.
     */
    fun updateProgress(percent: Int) {
        if (percent >= 100 && checking.compareAndSet(true, false)) {
            val allStored = dataSourceManager.getStateListener().checkingList().isEmpty()
            dataSourceManager.callOnCheckFailed()
            getInnerConfigUpdateListener().onCheckUpdateStatus(if (allStored) CheckUpdateStatus.Success else CheckUpdateStatus.Failed)
        }
    }

    fun setTaskRunning(running: AtomicBoolean) {
        checking.set(running.get())
    }

    fun getInnerConfigUpdateListener(): IConfigUpdateListener = updateListener ?: NO_UPDATE_LISTENER

    fun getKitHelper(): KitHelper = kitHelper

    internal fun getDiscreteTimeManager(): DiscreteTimeManager = discreteTimeManager

    override fun onConfigItemChecked(type: Int, configId: String, version: Int) {
        logger.debug(TAG, "config [$configId, $type] has version $version")
    }

    override fun onUnexpectedException(message: String, throwable: Throwable) {
        logger.error(TAG, message, throwable)
    }

    override fun recordCustomEvent(context: Context, category: String, eventId: String, params: Map<String, String>) {
        logger.debug(TAG, "event $category/$eventId: $params")
    }

    override fun <T> regComponent(clazz: Class<T>, component: T) {
        if (component != null) components[clazz] = component
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getComponent(clazz: Class<T>): T? = components[clazz] as T?

    fun destroy() {
        proxyManager.clear()
        providers.clear()
        dataSourceManager.destroy()
        ccMap.remove(BuildKey(productId, env.name))
    }

    /**
     * Loads the state of every config stored so far; services subscribed before this get their
     * first answer now.
     */
    private fun init() {
        SPUtils.init(context)
        discreteTimeManager.initProductTimeParams(false, "$productId-intervalParameter", "$productId-lastCheckUpdateTime")
        regComponent(AreaHost::class.java, areaHost)
        dataSourceManager.validateLocalConfigs(context, emptyList(), defaultConfigs) { _, loaded -> loaded() }
        initialized.set(true)
        areaHost.onAttach(this)
    }

    class Builder {
        private var productId = ""
        private var env = Env.RELEASE
        private var buildInfo = ApkBuildInfo()
        private var defaultConfigs: List<String> = emptyList()
        private var logLevel = LogLevel.LEVEL_ERROR
        private var logHook: Logger2.LogHook? = null
        private var areaHost: AreaHost? = null
        private var gatewayUpdate = false
        private var idProvider: IIdProvider? = null
        private var updateListener: IConfigUpdateListener? = null

        fun productId(productId: String) = apply { this.productId = productId }

        fun apiEnv(env: Env) = apply { this.env = env }

        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }

        fun setDefaultConfigs(configs: List<String>) = apply { this.defaultConfigs = configs }

        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        fun logHook(hook: Logger2.LogHook) = apply { this.logHook = hook }

        fun areaHost(areaHost: AreaHost) = apply { this.areaHost = areaHost }

        fun setGatewayUpdate() = apply { this.gatewayUpdate = true }

        fun executorService(executorService: ExecutorService) = apply { Scheduler.setExecutor(executorService) }

        fun setProvider(provider: IIdProvider) = apply { this.idProvider = provider }

        fun updateCallback(listener: IConfigUpdateListener) = apply { this.updateListener = listener }

        /**
         * One controller per product and environment: a second build returns the first while it
         * lives.
         */
        fun build(context: Context): TangramConfigCtrl {
            require(productId.isNotEmpty()) { "productId must not be empty" }
            val key = BuildKey(productId, env.name)
            ccMap[key]?.get()?.let { return it }
            val logger = Logger2(logLevel).apply { logHook?.let { setLogHook(it) } }
            val ctrl = TangramConfigCtrl(
                context.applicationContext ?: context, env, logger, productId,
                areaHost ?: DynamicAreaHost(), buildInfo, defaultConfigs, gatewayUpdate, idProvider, updateListener
            )
            ccMap[key] = WeakReference(ctrl)
            ctrl.init()
            return ctrl
        }
    }

    companion object {
        private const val TAG = "TangramConfig"
        private const val TYPE_ENTITY = 1
        private const val TYPE_FILE = 2

        private val ccMap by lazy(CcMapInitializer)

        private val NO_UPDATE_LISTENER = object : IConfigUpdateListener {
            override fun onConfigUpdateProgress(info: CheckupdateInfo, configInfo: ConfigVersionInfo) {}

            override fun addConfigUpdateListener(listener: IConfigUpdateListener) {}

            override fun onCheckUpdateStatus(status: CheckUpdateStatus) {}

            override fun onConfigUpdateAfter(info: ConfigVersionInfo) {}

            override fun onConfigUpdateFailed(info: ConfigVersionInfo) {}
        }
    }
}
