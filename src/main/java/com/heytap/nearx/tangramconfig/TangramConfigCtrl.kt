package com.heytap.nearx.tangramconfig

import android.content.Context
import android.net.ConnectivityManager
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
import com.heytap.nearx.tangramconfig.bean.STATE_LOCAL_EXIST
import com.heytap.nearx.tangramconfig.bean.STATE_INIT
import com.heytap.nearx.tangramconfig.bean.STATE_NET_FAILED
import com.heytap.nearx.tangramconfig.bean.STATE_NET_UPDATED
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.impl.QueryExecutor
import com.heytap.nearx.tangramconfig.observable.Observable
import kotlin.jvm.internal.Ref
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.device.BuildKey
import com.heytap.nearx.tangramconfig.impl.EntitiesAdapterImpl
import com.heytap.nearx.tangramconfig.impl.EntityConverterImpl
import com.heytap.nearx.tangramconfig.impl.EntityDBProvider
import com.heytap.nearx.tangramconfig.impl.EntityFileProvider
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import com.heytap.nearx.tangramconfig.proxy.ProxyManager
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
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
 * asks the update URL of the area host for newer versions, stores them and tells the services'
 * observers.
 *
 * An update check posts {productId, productVersion, configs: [{configCode, version}]} as JSON
 * and reads back {productVersion, configs: [{configCode, version, data}]}, where data is the
 * config's JSON: for an entity config its rows, one object or an array of them keyed data1 to
 * data100, as the beans' @FieldIndex name them.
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
) {
    /** Observers fire on the first local answer too, not only after a fetch. */
    val fireUntilFetched: Boolean = false

    private val proxyManager = ProxyManager(this)
    private val entityAdapterFactories = CopyOnWriteArrayList<EntityAdapter.Factory>(listOf(EntitiesAdapterImpl.FACTORY))
    private val converterFactories = listOf(EntityConverterImpl.CoreEntityFactory)
    private val traces = ConcurrentHashMap<String, ConfigTrace>()
    private val providers = ConcurrentHashMap<String, EntityProvider<*>>()
    val dirConfig = DirConfig(context, productId)
    private val initialized = AtomicBoolean(false)
    private val checking = AtomicBoolean(false)
    private val httpClient by lazy { OkHttpClient() }

    fun isInitialized(): Boolean = initialized.get()

    fun isGatewayUpdate(): Boolean = gatewayUpdate

    fun debuggable(): Boolean = env.isDebug()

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

    fun trace(configCode: String): ConfigTrace = traces.getOrPut(configCode) {
        ConfigTrace(configCode).apply {
            configVersion = dirConfig.configVersion(configCode)
            configPath = dirConfig.configFile(configCode).absolutePath
            if (initialized.get()) state = localState(this)
        }
    }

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
     * the config is stored.
     */
    fun <T> subcribeData(configCode: String, clazz: Class<T>, callback: AbsJSonCallBack<T>) {
        val trace = trace(configCode)
        if (trace.configType == 0) {
            trace.configType = TYPE_FILE
        }
        val queryParams = EntityQueryParams(configCode, entityTypes = listOf(Observable::class.java, File::class.java, File::class.java))
        QueryExecutor.newQuery<File>(this, configCode, true).queryEntities<Observable<File>>(queryParams)
            ?.subscribe(InnerGetDataCallback(callback, false, this, Ref.BooleanRef(), configCode, clazz), { e ->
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
     * Returns false when there is no update URL or a check is already running. Configs that are
     * stored neither before nor after the check fail, so their services answer the default.
     */
    fun checkUpdate(): Boolean {
        val codes = (defaultConfigs + traces.keys).distinct()
        val url = areaHost.getConfigUpdateUrl()
        if (url.isEmpty()) {
            logger.warn(TAG, "no config update url, check skipped")
            failUnstored(codes)
            return false
        }
        if (!checking.compareAndSet(false, true)) {
            return false
        }
        updateListener?.onCheckUpdateStatus(CheckUpdateStatus.Start)
        Scheduler.io().execute(Runnable {
            try {
                requestUpdate(url, codes)
                updateListener?.onCheckUpdateStatus(CheckUpdateStatus.Success)
            } catch (e: Exception) {
                logger.error(TAG, "check update failed: $e")
                updateListener?.onCheckUpdateStatus(CheckUpdateStatus.Failed)
            } finally {
                failUnstored(codes)
                checking.set(false)
            }
        })
        return true
    }

    private fun requestUpdate(url: String, codes: List<String>) {
        val configs = JSONArray()
        codes.forEach { configs.put(JSONObject().put("configCode", it).put("version", trace(it).configVersion)) }
        val body = JSONObject()
            .put("productId", productId)
            .put("productVersion", productVersion().second)
            .put("configs", configs)
        val request = Request.Builder().url(url)
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
            .build()
        val text = httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("http ${response.code()}")
            response.body()?.string().orEmpty()
        }
        val answer = JSONObject(text)
        if (answer.has("productVersion")) {
            dirConfig.updateProductVersion(answer.getInt("productVersion"))
        }
        val updated = answer.optJSONArray("configs") ?: JSONArray()
        for (i in 0 until updated.length()) {
            val item = updated.getJSONObject(i)
            val code = item.getString("configCode")
            val trace = trace(code)
            dirConfig.configFile(code).writeText(item.get("data").toString())
            trace.configVersion = item.getInt("version")
            dirConfig.updateConfigVersion(code, trace.configVersion)
            trace.state = STATE_NET_UPDATED
            updateListener?.onConfigUpdateAfter(versionInfo(trace))
            updateListener?.onConfigUpdateProgress(CheckupdateInfo(codes, (i + 1) * 100 / updated.length()), versionInfo(trace))
        }
    }

    private fun failUnstored(codes: List<String>) {
        codes.map { trace(it) }.filter { it.configVersion < 0 }.forEach {
            it.state = STATE_NET_FAILED
            updateListener?.onConfigUpdateFailed(versionInfo(it))
        }
    }

    private fun versionInfo(trace: ConfigTrace) = ConfigVersionInfo(
        trace.configId, trace.configType, trace.configVersion, dirConfig.configMaxVersion(trace.configId), productVersion().second
    )

    fun destroy() {
        proxyManager.clear()
        providers.clear()
        traces.clear()
        ccMap.remove(BuildKey(productId, env.name))
    }

    private fun localState(trace: ConfigTrace) =
        if (trace.configVersion >= 0 && File(trace.configPath).exists()) STATE_LOCAL_EXIST else STATE_INIT

    /**
     * Loads the state of every config stored so far; services subscribed before this get their
     * first answer now.
     */
    private fun init() {
        traces.values.forEach { it.state = localState(it) }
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
    }
}
