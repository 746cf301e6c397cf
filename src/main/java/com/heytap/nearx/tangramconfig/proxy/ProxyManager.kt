/*
 * Builds dynamic proxies for config service interfaces and sends each call not declared on Object
 * to a ServiceMethod that is parsed once per Method and then cached. It also resolves each service
 * class to a config id and type pair. It checks explicitly registered pairs first, then a parser
 * registered for that class, then ConfigParser.DEFAULT, and stores the answer. Parameter
 * annotation parsers are kept in registration order, and the first one whose isSupport accepts an
 * annotation builds the parameter handler. All lookup tables are concurrent collections shared by
 * every proxy this instance creates.
 */
package com.heytap.nearx.tangramconfig.proxy

import cache.Logger2 as Logger
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.api.IConfigParserRegister
import com.heytap.nearx.tangramconfig.util.configError
import com.heytap.nearx.tangramconfig.util.validateServiceInterface
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProxyManager(private val cloudConfigCtrl: TangramConfigCtrl) : ConfigParser,
    IConfigParserRegister {
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()
    private val parameterAnnotationHandlers = CopyOnWriteArrayList<AnnotationParser>()
    private val configParserMap = ConcurrentHashMap<Class<*>, ConfigParser>()
    private val configServiceCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

    /**
     * Synchronized so that two threads missing the cache for the same method parse it only once
     * and share one instance.
     */
    @Synchronized
    private fun loadServiceMethod(method: Method): ServiceMethod<*> {
        var mServiceMethod: ServiceMethod<*>? = serviceMethodCache[method]
        if (mServiceMethod == null) {
            mServiceMethod = ServiceMethod.parseAnnotations<Any>(cloudConfigCtrl, method)
            serviceMethodCache[method] = mServiceMethod
        }
        return mServiceMethod
    }

    /**
     * configServiceCache is not cleared here, so registered and already resolved config pairs
     * outlive clear().
     */
    fun clear() {
        serviceMethodCache.clear()
        parameterAnnotationHandlers.clear()
        configParserMap.clear()
    }

    /**
     * Once a pair is computed it is cached, so a parser registered later for the same class is
     * never consulted for it.
     */
    override fun configInfo(service: Class<*>): Pair<String, Int> {
        return if (configServiceCache.containsKey(service)) {
            configServiceCache[service]!!
        } else {
            val pair = configParserMap[service].let {
                it ?: ConfigParser.DEFAULT
            }.configInfo(service)
            configServiceCache[service] = pair
            pair
        }
    }

    internal fun <T> newProxy(
        service: Class<T>,
        configId: String? = null,
        configType: Int = 1
    ): T {
        service.validateServiceInterface()
        return Proxy.newProxyInstance(
            service.classLoader,
            arrayOf(service),
            object : InvocationHandler {
                private val emptyArgs = arrayOfNulls<Any>(0)
                // A null args, which is what a no-parameter method call gives, is replaced by the
                // shared empty array so ServiceMethod always gets a non-null array.
                override fun invoke(proxy: Any, method: Method, args: Array<Any?>?): Any? {
                    // Methods declared on Object are handled by the handler itself
                    if (method.declaringClass == Any::class.java) {
                        // These calls run on the handler object rather than the proxy, so equals,
                        // hashCode and toString reflect the handler instance.
                        return method.invoke(this, *(args ?: emptyArgs))
                    }
                    return loadServiceMethod(method).invoke(
                        configId,
                        args ?: emptyArgs
                    )
                }
            }) as T
    }

    fun <H> parseParamsHandler(
        method: Method,
        i: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H>? {
        // When more than one registered parser supports the same annotation, the one registered
        // earliest wins; the result is null when none supports it.
        val parser =
            parameterAnnotationHandlers.find { it.isSupport(annotation) }
        return parser?.parseParamAnnotationHandler<H>(
            cloudConfigCtrl, method, i, type,
            annotations, annotation
        )
    }

    fun registerAnnotationParser(annotationParser: AnnotationParser) {
        if (!parameterAnnotationHandlers.contains(annotationParser)) {
            parameterAnnotationHandlers.add(annotationParser)
        }
    }

    /**
     * The first registration wins and later ones are only logged. Because configInfo also writes
     * into this map, registering after a lookup for the same class is likewise only logged.
     */
    fun registerConfigInfo(service: Class<*>, configId: String, configType: Int = 0) {
        if (!configServiceCache.containsKey(service)) {
            configServiceCache[service] = Pair(configId, configType)
        } else {
            cloudConfigCtrl.logger.log(
                "ProxyManager",
                "you have already registered $service, ${configServiceCache[service]}"
            )
        }
    }

    override fun registerConfigParser(
        parser: ConfigParser?,
        apiEnv: Env,
        logger: Logger,
        vararg clazz: Class<*>
    ) {
        // A non-null parser must return a non-empty config id for every class passed in, otherwise
        // configError is raised for that class.
        parser?.apply {
            clazz.forEach {
                if (this.configInfo(it).first.isNullOrEmpty()) {
                    configError("custom configParser ${it.name} configCode must not be null or empty !!!", apiEnv, logger)
                }
            }
        }
        // Classes that are already mapped keep their existing parser, and a null parser maps new
        // classes to ConfigParser.DEFAULT.
        clazz.filter { !configParserMap.containsKey(it) }.forEach {
            configParserMap[it] = parser ?: ConfigParser.DEFAULT
        }
    }
}
