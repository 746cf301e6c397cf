/*
 * Turns one reflected config-interface method into a MethodParams record made of a config id, the
 * method and an optional ParameterHandler for each parameter position. parseAnnotations hands the
 * method to a Builder, and build then works in two steps. First it resolves the method-level @Key,
 * falling back to the declaring interface's config info from TangramConfigCtrl, and settles the
 * config type on that id's trace. Then it walks each parameter's annotations to pick at most one
 * handler. Annotations this code does not recognise are passed to ccfit.parseParamsHandler.
 */
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.anotation.Default
import com.heytap.nearx.tangramconfig.anotation.Key
import com.heytap.nearx.tangramconfig.anotation.QueryLike
import com.heytap.nearx.tangramconfig.anotation.QueryMap
import com.heytap.nearx.tangramconfig.anotation.QueryName
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import com.heytap.nearx.tangramconfig.util.getParameterUpperBound
import com.heytap.nearx.tangramconfig.util.getRawType
import com.heytap.nearx.tangramconfig.util.hasUnresolvableType
import com.heytap.nearx.tangramconfig.util.methodError
import com.heytap.nearx.tangramconfig.util.parameterError
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A null entry in parameterHandlers means that parameter got no handler.
 */
class MethodParams private constructor(
    internal val moduleId: String,
    internal val method: Method,
    internal val parameterHandlers: Array<ParameterHandler<Any>?>?
) {
    companion object {

        fun parseAnnotations(ccfit: TangramConfigCtrl, method: Method): MethodParams {
            return MethodParams.Builder(ccfit, method).build()
        }

    }

    class Builder(
        private val ccfit: TangramConfigCtrl,
        private val method: Method
    ) {

        private val methodAnnotations = method.annotations

        /**
         * If reading the generic types fails, the array is empty, and
         * parseParameterHandlerAnnotation then leaves every handler entry null.
         */
        private val parameterTypes: Array<Type> = try {
            method.genericParameterTypes
        } catch (e: Exception) {
            emptyArray()
        }

        private val parameterAnnotationsArray = method.parameterAnnotations

        /**
         * This is filled only by parseParameterHandlerAnnotation, so it stays null until build
         * runs.
         */
        private var parameterHandlers: Array<ParameterHandler<Any>?>? = null


        /**
         * Accepts only a Map whose key type is String. Map<String, Int> passes, Map<Int, String>
         * fails the key check, a raw Map fails the generic-types check and a List fails the
         * must-be-Map check.
         */
        private fun checkAnnotationParamenter(index: Int, type: Type) {
            validateResolvableType(index, type)
            if (Map::class.java.isAssignableFrom(type.getRawType())) {
                val mapType = Util.getSupertype(type, type.getRawType(), Map::class.java) as? ParameterizedType
                if (mapType != null) {
                    // Type argument 0 of a Map is its key type.
                    val keyClass = getParameterUpperBound(0, mapType)
                    if (String::class.java != keyClass) {
                        throw parameterError(
                            method, index, ("@QueryMap or @QueryLike keys must be of type String: "
                                    + keyClass)
                        )
                    }
                } else {
                    throw parameterError(
                        method, index,
                        ("Map must include generic types (e.g., Map<String, String>)")
                    )
                }
            } else {
                throw parameterError(
                    method, index,
                    ("@QueryMap or @QueryLike parameter type must be Map.")
                )
            }
        }


        private fun parseMethodAnnotation(): Pair<String, Boolean> {
            var configIdInner = ""
            var type = -1
            var nonull = false
            methodAnnotations.forEach {
                if (it is Key) {
                    if (!configIdInner.isBlank()) {
                        methodError(
                            method, "unsupport duplicate Key annotation"
                        )
                    }
                    configIdInner = it.configId
                    nonull = it.nonull
                    type = 0
                }
            }
            // Without a @Key on the method, fall back to the config info of the declaring interface
            if (configIdInner.isBlank()) {
                // first of innerConfigInfo is the interface's config id. second is its type, used
                // below.
                configIdInner = ccfit.innerConfigInfo(method.declaringClass).first
            }
            require(configIdInner.isNotBlank()) {
                "Key method annotation is required."

            }
            // The trace is looked up only after the id is known to be non-blank.
            val trace = ccfit.trace(configIdInner)
            // Only when the method has no @Key does the type come from the interface. With @Key it
            // stays 0.
            if (type == -1) {
                type = ccfit.innerConfigInfo(method.declaringClass).second
            }
            // A trace configType of 0 counts as unset. A positive type is adopted. Otherwise it
            // defaults to 1 with a log line, so a @Key method on a fresh trace always ends at 1.
            if (trace.configType == 0) {
                if (type > 0) {
                    trace.configType = type
                } else {
                    trace.configType = 1
                    ccfit.logger.log(
                        "MethodParams", "ConfigType类型未设置!....请检查Type类型参数设置! "
                    )
                }
            } else if (trace.configType != type) {
                ccfit.logger.log(
                    "MethodParams", "@Config注解设置Type与Trace中的type类型不一致." +
                            "ConfigTrace configType：${trace.configType}  Config configType：${type}"
                )
            }
            return Pair(configIdInner, nonull)
        }

        private fun parseParameter(index: Int, type: Type, annotations: Array<Annotation>?): ParameterHandler<Any>? {
            var result: ParameterHandler<Any>? = null
            annotations?.let {
                if (it.isEmpty()) {
                    return null
                }
                for (annotation in it) {
                    val annotationAction = parseParameterAnnotation(index, type, it, annotation)
                        ?: continue
                    if (result != null) {
                        throw parameterError(
                            method, index, "Multiple annotations found, only one allowed."
                        )
                    }
                    result = annotationAction
                }
            }
            return result
        }

        private fun parseParameterAnnotation(
            index: Int,
            type: Type, annotations: Array<Annotation>, annotation: Annotation
        ): ParameterHandler<Any>? {
            // Each branch checks the parameter type before building its handler. @QueryMap and
            // @QueryLike additionally require a Map with String keys.
            return when (annotation) {
                is Default -> {
                    validateResolvableType(index, type)
                    return ParameterHandler.DefaultValue(method, index)
                }
                is QueryName -> {
                    validateResolvableType(index, type)
                    return ParameterHandler.QueryName(
                        method,
                        index, annotation.fieldName
                    )
                }
                is QueryMap -> {
                    checkAnnotationParamenter(index, type)
                    return ParameterHandler.QueryMap(method, index)

                }
                is QueryLike -> {
                    checkAnnotationParamenter(index, type)
                    return ParameterHandler.QueryLike(method, index)
                }
                else -> ccfit.parseParamsHandler(method, index, type, annotations, annotation)
            }
        }

        /**
         * Sizes the handler array by the annotation array, giving one slot per declared parameter.
         * It also tracks the single DefaultValue handler that a nonull method needs.
         */
        private fun parseParameterHandlerAnnotation(nonull: Boolean) {
            val parameterCount = parameterAnnotationsArray.size
            var default: ParameterHandler<Any>? = null
            parameterHandlers = arrayOfNulls(parameterCount)
            for (index in 0 until parameterCount) {
                parameterHandlers?.let {
                    if (this.parameterTypes.isNotEmpty())
                        it[index] =
                            parseParameter(index, this.parameterTypes[index], this.parameterAnnotationsArray[index])
                    if (it[index] is ParameterHandler.DefaultValue) {
                        if (default != null) {
                            methodError(
                                method, "unspport duplicate default annotation"
                            )
                        }
                        default = it[index]
                    }
                }
            }
            // nonull comes from @Key, so a method without @Key never needs a @Default parameter.
            if (nonull && default == null) {
                methodError(
                    method, "you must annotate at least one param with @Default if you want a default value"
                )

            }
        }

        private fun validateResolvableType(index: Int, type: Type) {
            if (type.hasUnresolvableType()) {
                throw parameterError(
                    method,
                    index, "Parameter type must not include a type variable or wildcard: %s", type
                )
            }
        }

        /**
         * The method annotation is parsed first, which also updates the trace. The parameters are
         * parsed after it, using its nonull flag.
         */
        fun build(): MethodParams {
            val nameAndNonull = parseMethodAnnotation()
            val moduleId = nameAndNonull.first
            parseParameterHandlerAnnotation(nameAndNonull.second)
            return MethodParams(moduleId, method, parameterHandlers)
        }

    }
}
