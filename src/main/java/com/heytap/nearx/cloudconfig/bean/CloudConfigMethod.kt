/*
 * Turns a reflected interface method into a CloudConfigMethod that holds its config key, the
 * Method and one handler slot per parameter. FACTORY.create builds a CloudConfigMethodBuilder, and
 * its build first resolves the key and the nonull flag from the method's annotations, falling back
 * to the declaring class's info from CloudConfigCtrl. It then parses each parameter's annotations
 * into at most one handler. Key resolution also reconciles the config type stored in the trace for
 * that key, and it must run first because parameter parsing needs the nonull flag it returns.
 */
package com.heytap.nearx.cloudconfig.bean

import cloudconfig.binding.FieldNameParam
import cloudconfig.binding.MethodConfig
import cloudconfig.binding.ParamTag
import annotations.QueryLike
import annotations.QueryMap
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler2
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import cache.Logger2
import app.device.NetworkUtils

class CloudConfigMethod(
        val path: String,
        val method: Method,
        val parameterHandlers: Array<ParameterHandler2<Any>?>?
) {
    companion object FACTORY {
        fun create(ccfit: CloudConfigCtrl, method: Method): CloudConfigMethod {
            val builder = CloudConfigMethodBuilder(ccfit, method)
            return builder.build()
        }
    }

    /**
     * 方法解析
     */
    class CloudConfigMethodBuilder constructor(ccfit: CloudConfigCtrl, private val method: Method) {
        private val cloudConfig: CloudConfigCtrl = ccfit
        private val methodAnnotations: Array<Annotation> = method.getAnnotations()
        private val parameterAnnotations = method.getParameterAnnotations()
        @Suppress("UNCHECKED_CAST")
        private val parameterTypes : Array<Type> = try {
            method.getGenericParameterTypes() as Array<Type>
        } catch (e: Throwable) {
            arrayOf()
        }

        /**
         * Filled by parseParameters and stays null until build runs it.
         */
        var handlers: Array<ParameterHandler2<Any>?>? = null

        fun build(): CloudConfigMethod {

            // first is the config key; second is the nonull flag from MethodConfig, which is false
            // when the method has no MethodConfig.
            val path = parseConfigKey()

            parseParameters(path.second)


            return CloudConfigMethod(path.first, method, handlers)

        }


        /**
         * Accepts only a Map whose generic key type is String, e.g. Map<String, String> or
         * Map<String, Int>; a raw Map fails the ParameterizedType check and Map<Int, String> fails
         * the key check.
         */
        private fun validateQueryMap(p: Int, type: Type) {
            checkParameterType(p, type)
            val rawParameterType = NetworkUtils.getRawType(type)
            if (!Map::class.java.isAssignableFrom(rawParameterType)) {
                throw NetworkUtils.parameterError(method, p, "@QueryMap or @QueryLike parameter type must be Map.")
            }
            val mapType = TypeResolver.getSupertype(type!!, rawParameterType, Map::class.java)
            if (mapType !is ParameterizedType) {
                throw NetworkUtils.parameterError(method, p, "Map must include generic types (e.g., Map<String, String>)")
            }

            val keyType = NetworkUtils.getParameterUpperBound(0, mapType)

            if (String::class.java != keyType) {
                throw NetworkUtils.parameterError(method, p, "@QueryMap or @QueryLike keys must be of type String: $keyType")
            }

        }

        private fun parseConfigKey(): Pair<String, Boolean> {
            var key: String = ""
            // -1 marks that no MethodConfig was seen; a MethodConfig sets it to 0, so the
            // class-level type is consulted only when the method carries no MethodConfig.
            var type: Int? = -1
            var nonull = false
            for (annotation in methodAnnotations) {
                if (annotation is MethodConfig) {

                    if (key.isNotBlank()) {
                        NetworkUtils.methodError(method, "unsupport duplicate Key annotation")
                    }

                    key = annotation.configId
                    nonull = annotation.nonull
                    type = 0
                }
            }
            // Without a method-level configId, the key comes from the declaring class's config
            // info.
            if (key.isBlank()) {
                key = cloudConfig.innerConfigInfo(method.declaringClass).first
            }
            require(key.isNotBlank()) { "Key method annotation is required." }
            // Throws NullPointerException if the controller has no trace for this key.
            val configTrace = cloudConfig.getConfigTrace(key)!!
            if (type == -1) {
                type = cloudConfig.innerConfigInfo(method.declaringClass).second
            }
            // A trace type of 0 takes the resolved type when it is positive, otherwise 1 with a
            // log; e.g. a method with MethodConfig has type 0, so a fresh trace becomes 1, while a
            // method without MethodConfig whose class type is 2 sets the trace to 2. A trace that
            // already has a different type is only logged, never changed.
            if (configTrace.configType == 0) {
                if (type!! > 0) {
                    configTrace.configType = type
                } else {
                    configTrace.configType = 1
                    Logger2.log(cloudConfig.logger, "MethodParams", "ConfigType类型未设置!....请检查Type类型参数设置! ")
                }
            } else if (configTrace.configType != type) {
                Logger2.log(cloudConfig.logger, "MethodParams", "@Config注解设置Type与Trace中的type类型不一致.ConfigTrace configType：${configTrace.configType}  " +
                        "Config configType：$type")
            }
            return Pair(key, nonull)
        }


        /**
         * Returns null when the parameter has no annotations or none of them yields a handler;
         * throws when two annotations each yield one.
         */
        private fun parseParameter(p: Int, type: Type, annotations: Array<Annotation>): ParameterHandler2<Any>? {
            var result: ParameterHandler2<Any>? = null
            if (annotations.isNotEmpty())
                for (annotation in annotations) {
                    // Passing the whole annotation array lets the controller's proxy handler see
                    // sibling annotations.
                    val annotationAction: ParameterHandler2<Any>? = parseParameterAnnotation(p, type, annotations, annotation)
                    if (annotationAction == null) {
                        continue
                    }

                    if (result != null) {
                        throw NetworkUtils.parameterError(method, p, "Multiple annotations found, only one allowed.")
                    }

                    result = annotationAction
                }


            return result
        }

        private fun parseParameterAnnotation(p: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler2<Any>? {
            return when {
                annotation is ParamTag -> {
                    checkParameterType(p, type)
                    ParameterHandler2.DefaultHandler(method, p)
                }
                annotation is FieldNameParam -> {
                    checkParameterType(p, type)
                    ParameterHandler2.FieldHandler(method, p, annotation.fieldName)
                }
                annotation is QueryMap -> {
                    validateQueryMap(p, type)
                    ParameterHandler2.QueryMapHandler(method, p)
                }
                annotation is QueryLike -> {
                    validateQueryMap(p, type)
                    ParameterHandler2.QueryLikeHandler(method, p)
                }
                else -> cloudConfig.createProxyHandler(method, p, type, annotations, annotation)
            }
        }

        private fun parseParameters(nonull: Boolean) {
            /** 参数所有的注解  */

            val parameterCount = parameterAnnotations.size


            // One slot per parameter, counted from the annotation array, so a parameter without a
            // recognized annotation keeps a null slot.
            handlers = arrayOfNulls(parameterCount)
            var defalutHandler: ParameterHandler2<Any>? = null
            for (p in 0 until parameterCount) {

                // Skipped for every parameter when the generic parameter types could not be read.
                handlers?.takeIf { parameterTypes.any() }?.let {
                    it[p] = parseParameter(p, parameterTypes[p], parameterAnnotations[p])
                    // Tracks the single ParamTag (DefaultHandler) parameter; a second one is
                    // reported as a method error.
                    if (it[p] is ParameterHandler2.DefaultHandler) {
                        defalutHandler?.let {
                            NetworkUtils.methodError(method, "unspport duplicate default annotation")
                        }
                        defalutHandler = it[p]
                    }
                }

            }

            // When MethodConfig sets nonull, one parameter must carry ParamTag.
            if (nonull && defalutHandler == null) {
                NetworkUtils.methodError(method, "you must annotate at least one param with @Default if you want a default value")
            }
        }


        /**
         * Rejects types that contain type variables or wildcards, e.g. List<T> or List<? extends
         * Foo>.
         */
        private fun checkParameterType(p: Int, type: Type) {
            if (NetworkUtils.hasUnresolvableType(type)) {
                throw NetworkUtils.parameterError(method, p,
                        "Parameter type must not include a type variable or wildcard: %s", type)
            }
        }

    }
}
