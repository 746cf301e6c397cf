/*
 * Builds and serves the config service objects for a CloudConfigCtrl. createProxy hands back the
 * shared fileService for FileService types and a dynamic proxy for other interfaces, whose calls
 * go through getServiceMethod to a cached ServiceMethod invoked with the proxy's configId.
 * registerConfigParser and registerConfig fill per-class maps that configInfo reads and then
 * caches into. Annotation parsers added through addAnnotationParser are searched in insertion
 * order by findAnnotationAdapter.
 */
package com.heytap.nearx.cloudconfig.proxy

import app.device.NetworkUtils
import cache.Logger2
import cloudconfig.binding.ProxyFactory
import api.ConfigParser
import cloudconfig.internal.ConfigParserRegistry
import api.FileService
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.impl.FileServiceImpl
import java.lang.annotation.Annotation
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 *@Description: Wrap the proxy object about interface in list configuration.
 *@Parma:  [cloudConfigCtrl]  config controller
 * the class is a proxy manager of config services, provides a function called [createProxy] to create a proxy object of a service interface.
 *
 */
class ProxyManager(private val cloudConfigCtrl: CloudConfigCtrl) :
        ConfigParser, ConfigParserRegistry {
    /**
     * Created on the first access only; every createProxy call for a FileService-compatible type
     * returns this one instance.
     */
    val fileService by lazy {
        FileServiceImpl(cloudConfigCtrl, cloudConfigCtrl.currentLogger)
    }
    // Cache of use ：interface method————ServiceMethod
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()
    // registered annotation parsers
    private val annotationParsers = CopyOnWriteArrayList<ProxyFactory>()
    //cache of parser config
    private val configParsers = ConcurrentHashMap<Class<*>, ConfigParser>()
    /**
     * Resolved (config code, version) pairs per service; filled by registerConfig or lazily by
     * configInfo, and the first entry for a class is kept.
     */
    private val configServiceCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

    override fun registerConfigParser(
            configParser: ConfigParser?, apiEnv: Env, logger: Logger2,
            vararg clazz: Class<*>
    ) {

        // A null parser skips this check and is later stored as ConfigParser.DEFAULT; an empty
        // code is only logged, and the class is still registered below.
        if (configParser != null) {
            clazz.forEach {
                val configInfo = configParser.configInfo(it)
                val configCode = configInfo.first
                if (configCode.isNullOrEmpty()) {
                    NetworkUtils.logError(
                            "custom configParser ${it.name} configCode must not be null or empty !!!",
                            apiEnv,
                            logger
                    )
                }
            }
        }

        // only classes that have no parser registered yet
        val classes = clazz.filter { !configParsers.containsKey(it) }

        // The first registration for a class wins: registering a second parser for the same class
        // later changes nothing.
        classes.forEach {
            configParsers[it] = configParser ?: ConfigParser.DEFAULT
        }
    }


    /**
     * On a miss, asks the registered parser, or DEFAULT when none is registered, then stores the
     * answer, so later parser registrations no longer affect this class.
     */
    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return if (configServiceCache.containsKey(service)) {
            configServiceCache[service]!!
        } else {
            val configInfo = (configParsers[service] ?: ConfigParser.DEFAULT).configInfo(service)
            configServiceCache[service] = configInfo
            return configInfo
        }
    }

    /**
     * configServiceCache is not cleared here, so pairs already resolved by configInfo or
     * registerConfig remain.
     */
    internal fun clearCaches() {
        serviceMethodCache.clear()
        annotationParsers.clear()
        configParsers.clear()
    }

    /**
     * Synchronized so that concurrent first calls for one Method build only one ServiceMethod.
     */
    @Synchronized
    internal fun getServiceMethod(method: Method): ServiceMethod<*> {
        // The braced block is a lambda invoked at once, running only when the cache has no entry.
        return serviceMethodCache[method] ?: {
            val serviceMethod = ServiceMethod.create<Any>(
                    cloudConfigCtrl,
                    method
            )
            serviceMethodCache[method] = serviceMethod
            serviceMethod
        }()
    }

    /**
     *
     * creates a proxy object of the service interface.
     */

    @Suppress("UNCHECKED_CAST")
    internal fun <T> createProxy(
            service: Class<T>,
            configId: String? = null,
            configVersion: Int = 1
    ): T {

        NetworkUtils.checkServiceInterface(service)

        // Any interface that FileService is assignable to bypasses the proxy and gets the shared
        // fileService.
        if (FileService::class.java.isAssignableFrom(service)) {
            return (fileService as T)
        }
        return Proxy.newProxyInstance(
                service.classLoader,
                arrayOf(service),
                object : InvocationHandler {

                    private val noArgs = emptyArray<Any>()

                    @Throws(Throwable::class)
                    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
                        /**
                         * allows "toString", hashCode(), equals()of [InvocationHandler], etc.
                         */
                        if (method.declaringClass == Any::class.java) {
                            // Object methods run on the handler itself, so toString, hashCode and
                            // equals reflect this handler, not the service.
                            return method.invoke(this, *(args ?: noArgs))
                        }
                        /**
                         * look up the cached [ServiceMethod] of the called method
                         */
                        val serviceMethod = getServiceMethod(method)
                        // Reflection passes null for methods without parameters; the empty array
                        // gives ServiceMethod a non-null argument list.
                        val methodArgs = args ?: noArgs

                        return serviceMethod.invoke(configId, methodArgs)
                    }
                }) as T
    }

    // find the first annotation parser that supports the annotation
    internal fun <H> findAnnotationAdapter(
            method: Method, parameterIndex: Int, type: Type,
            annotations: Array<Annotation>, annotation: Annotation
    ): ParameterHandler2<H>? {
        // Parsers are checked in the order they were added; the first whose isSupport accepts the
        // annotation builds the handler.
        for (adapter in annotationParsers) {
            if (adapter.isSupport(annotation)) {
                return adapter.createProxy(
                        cloudConfigCtrl,
                        method,
                        parameterIndex,
                        type,
                        annotations,
                        annotation
                )
            }
        }
        // Null tells the caller that no registered parser supports this annotation.
        return null
    }

    /**
     * register an extra [ProxyFactory].
     */

    fun addAnnotationParser(annotationParser: ProxyFactory) {
        // Duplicates are detected with equals, so adding the same parser again is ignored.
        if (!annotationParsers.contains(annotationParser)) annotationParsers.add(
                annotationParser
        )
    }


    /**
     * register the config info (id and version) of a service.
     */
    internal fun registerConfig(service: Class<*>, configId: String,
                                configVersion: Int = 0) {
        // For example, if configInfo already cached ("a", 2) for a service, a later
        // registerConfig(service, "b") only logs the existing ("a", 2) pair.
        if (!configServiceCache.containsKey(service)) {
            configServiceCache[service] = configId to configVersion
        } else {
            cloudConfigCtrl.currentLogger.log(
                    "ProxyManager",
                    "you have already registered $service, ${configServiceCache[service]}"
            )
        }
    }

}
