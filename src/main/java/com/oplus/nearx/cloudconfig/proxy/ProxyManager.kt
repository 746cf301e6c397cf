/*
 * Builds dynamic proxies for config service interfaces and records which config id and type each
 * service class maps to. A call on a proxy is routed to a ServiceMethod that is built once per
 * reflected Method and cached, and that call receives the configId given at creation.
 * getConfigInfo resolves a service's (configId, type) pair in this order: pairs from
 * registerConfigService, then the provider from registerConfigParsers, then the default provider.
 * Parameter annotation parsers are kept in insertion order and queried by
 * getParameterAnnotationParser.
 */
package com.oplus.nearx.cloudconfig.proxy

import cache.Logger2 as Logger
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.ConfigServiceProvider
import com.oplus.nearx.cloudconfig.api.FileService
import com.oplus.nearx.cloudconfig.api.ListenableConfigProvider
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl
import com.oplus.nearx.cloudconfig.util.CloudConfigUtils
import t1.AnnotationParser
import java.lang.annotation.Annotation
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProxyManager(private val cloudConfigCtrl: CloudConfigCtrl) :
    ListenableConfigProvider, ConfigServiceProvider {

    /**
     * Keyed by reflected Method, so proxies of different services with the same method share one
     * entry; emptied only by clearCaches.
     */
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()

    /**
     * 参数解析器
     */
    private val parameterAnnotationHandlers = CopyOnWriteArrayList<AnnotationParser>()

    // 保存服务 通过configId定位配置文件
    private val configParserMap = ConcurrentHashMap<Class<*>, ListenableConfigProvider>()
    // 服务配置信息缓存，用于getConfig获取配置信息
    private val configServiceCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    internal val fileService: FileServiceImpl by lazy {
        FileServiceImpl(cloudConfigCtrl, cloudConfigCtrl.getLogger())
    }

    /**
     * Synchronized so the check and the put happen together, and two threads cannot both create a
     * ServiceMethod for one Method.
     */
    @Synchronized
    private fun getOrCreateServiceMethod(method: Method): ServiceMethod<Any> {
        return serviceMethodCache[method] ?: ServiceMethod.create<Any>(cloudConfigCtrl, method).also {
            serviceMethodCache[method] = it
        }
    }

    override fun getConfigInfo(service: Class<*>): Pair<String, Int> {
        // Pairs stored by registerConfigService take priority, and any provider result is stored
        // here too, so a provider is asked at most once per class.
        if (configServiceCache.containsKey(service)) {
            return configServiceCache[service] as Pair<String, Int>
        }
        val provider = configParserMap[service] ?: ListenableConfigProvider.defaultProvider()
        return provider.getConfigInfo(service)
            .also { configServiceCache[service] = it }
    }

    override fun registerConfigParsers(
        provider: ListenableConfigProvider?,
        apiEnv: Env,
        logger: Logger,
        vararg clazz: Class<*>
    ) {
        // An empty configCode is only logged; the provider is still registered below.
        provider?.apply {
            clazz.forEach {
                if (this.getConfigInfo(it).first.isNullOrEmpty()) {
                    CloudConfigUtils.log(
                        "custom configParser ${it.name} configCode must not be null or empty !!!",
                        apiEnv,
                        logger
                    )
                }
            }
        }
        // The first provider registered for a class wins; later calls skip classes already mapped.
        // A null provider maps them to the default provider.
        val notRegisterProvider = clazz.filter { !configParserMap.containsKey(it) }
        notRegisterProvider.forEach {
            configParserMap[it] = provider ?: ListenableConfigProvider.defaultProvider()
        }
    }

    /**
     * configServiceCache is left as is, so registered config ids and pairs already resolved remain
     * after this call.
     */
    fun clearCaches() {
        serviceMethodCache.clear()
        parameterAnnotationHandlers.clear()
        configParserMap.clear()
    }

    /**
     * create service
     *
     * @param service service interface clazz
     * @param configId configId of file
     * @param T service interface
     * @return service implement
     */
    fun <T> createService(service: Class<T>, configId: String? = null, configType: Int = 1): T {

        CloudConfigUtils.validateService(service)
        // Any FileService subtype gets the single lazily created FileServiceImpl instead of a
        // proxy.
        if (FileService::class.java.isAssignableFrom(service)) {
            return fileService as T
        }
        return Proxy.newProxyInstance(
            service.classLoader, arrayOf(service), object : InvocationHandler {
                // Java proxies pass null args for methods with no parameters; this empty array
                // stands in for them.
                private val emptyArgs = arrayOfNulls<Any>(0)
                @Throws(Throwable::class)
                override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
                    var inputArgs: Array<Any>
                    if (args != null) {
                        inputArgs = args
                    } else {
                        inputArgs = emptyArgs as Array<Any>
                    }
                    // Object methods such as equals, hashCode and toString run on the handler
                    // itself and never reach a ServiceMethod.
                    if (method.declaringClass == Any::class.java) {
                        return method.invoke(this, *inputArgs)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val serviceMethod: ServiceMethod<Any> =  getOrCreateServiceMethod(method)
                    return serviceMethod.invoke(configId, inputArgs)
                }
            }) as T
    }

    /**
     *  寻找参数的注解执行器
     */
    fun <H> getParameterAnnotationParser(
        method: Method,
        parameterIndex: Int,
        parameterType: Type,
        parameterAnnotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterAnnotationHandler<H>? {
        // Parsers are tried in the order they were added; the first whose supports accepts the
        // annotation creates the handler, and the result is null when none does.
        return parameterAnnotationHandlers
            .firstOrNull { it.supports(annotation) }
            ?.createHandler(
                cloudConfigCtrl,
                method,
                parameterIndex,
                parameterType,
                parameterAnnotations,
                annotation
            ) as ParameterAnnotationHandler<H>?
    }

    fun addAnnotationParser(annotationParser: AnnotationParser) {
        // Duplicates are judged by equals, so one parser is not added twice.
        if (!parameterAnnotationHandlers.contains(annotationParser)) {
            parameterAnnotationHandlers.add(annotationParser)
        }
    }

    /**
     * register service clazz and its configId,
     *
     * @param service service interface clazz
     * @param configId configId of file
     */
    fun registerConfigService(service: Class<*>, configId: String, configType: Int = 0) {
        // The first registration wins: registering Foo with "a" and then with "b" keeps ("a", 0)
        // and only logs a warning.
        if (!configServiceCache.containsKey(service)) {
            configServiceCache[service] = Pair(configId, configType)
        } else {
            cloudConfigCtrl.getLogger().warn(
                "ProxyManager",
                "you have already registered $service, ${configServiceCache[service]}"
            )
        }
    }
}
