/*
 * Builds the country code for a method parameter annotated with CountryCode and writes it into the
 * outgoing request parameters. The companion's factory creates one handler per annotated parameter
 * after rejecting unresolvable parameter types. When apply gets no usable argument it falls back
 * to a lazily cached code. That code comes from the controller's configured value, or else from
 * resolve, which reads several system properties and then the device locale. The chosen code is
 * upper-cased, with "OC" mapped to "CN", before it is stored.
 */
package com.heytap.nearx.cloudconfig.impl

import android.content.Context
import annotations.CountryCode
import cache.Logger2 as Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.CloudConfigSettings
import com.heytap.nearx.cloudconfig.bean.RequestParams
import com.heytap.nearx.cloudconfig.device.SystemPropertyReader
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import com.heytap.nearx.cloudconfig.util.ParameterUtils
import parser.ParameterHandlerFactory
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * The methodName argument is the annotation's fieldName as passed by the factory, so it is the key
 * used in params.pages, not the Java method's name.
 */
class CountryCodeHandler<T>(
        private val cloudConfigCtrl: CloudConfigCtrl,
        private val method: Method,
        private val paramIndex: Int,
        private val methodName: String
) : ParameterHandler<T>() {
    companion object CountryCodeResolver {
        /**
         * Only claims CountryCode annotations, so a handler is built only for parameters carrying
         * that annotation.
         */
        private val defaultParser: ParameterHandlerFactory = object : ParameterHandlerFactory {
            override fun supports(annotation: Annotation): Boolean {
                return annotation is CountryCode
            }

            override fun <T> create(
                    cloudConfigCtrl: CloudConfigCtrl,
                    method: Method,
                    parameterIndex: Int,
                    parameterType: Type,
                    annotations: Array<Annotation>,
                    annotation: Annotation
            ): ParameterHandler<T> {
                // Type variables and wildcards are rejected up front, so no handler is built for a
                // parameter whose concrete type cannot be known.
                if (ParameterUtils.isUnresolvable(parameterType)) {
                    throw ParameterUtils.parameterError(
                            method, parameterIndex, "Parameter type must not include a type variable or wildcard: %s",
                            parameterType
                    )
                }

                return when (annotation) {
                    is CountryCode ->
                        CountryCodeHandler(cloudConfigCtrl, method, parameterIndex, annotation.fieldName)
                    else ->
                        throw ParameterUtils.parameterError(method,
                                parameterIndex,
                                "Parameter <areaHost> must not be null or empty",
                                parameterType
                        )
                }
            }

        }

        fun getDefaultParser() = defaultParser

        /**
         * Tries six sources in a fixed order: five system properties, then the locale country, and
         * returns the first non-empty value. Each source has its own try/catch, so an exception is
         * logged and the next source is tried. For example, if the first property is empty and the
         * registered-region key gives "in", the result is "in". If every source is empty or
         * throws, the result is "".
         */
        fun resolve(context: Context, logger: Logger? = null): String {
            try {
                val value = SystemPropertyReader
                        .getProperty("persist.sys.oplus.region", "")
                if (value.isNotEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getVendorCountryCode【$value】 from UserRegionCode")
                    return value
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }

            try {
                val value = SystemPropertyReader
                        .getProperty(CloudConfigSettings.registeredRegionKey(), "")
                if (!value.isNullOrEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$value】 from UserRegionCode")
                    return value
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }


            try {
                val value = SystemPropertyReader
                        .getProperty("ro.oplus.pipeline.region", "")
                if (value.isNotEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getPICountryCode【$value】 from TrackRegionCode")
                    return value
                }
            } catch (e: java.lang.Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }

            try {
                val value = SystemPropertyReader
                        .getProperty(CloudConfigSettings.trackRegionKey(), "")
                if (!value.isNullOrEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$value】 from TrackRegionCode")
                    return value
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }

            try {
                val value = SystemPropertyReader
                        .getProperty("ro.vendor.oplus.regionmark", "")
                if (!value.isNullOrEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$value】 from TrackRegionCode")
                    return value
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }
            //方式6：如果以上都没取到，则从手机设定的地区获取
            try {
                val resources = context.resources
                // A locale with no region, such as plain English, has an empty country and falls
                // through to the empty return.
                val locale = resources.configuration.locale
                val country = locale.country
                if (!country.isNullOrEmpty()) {
                    logger?.d("DynamicAreaHost", "==== getCountryCode【$country】 from SettingRegionCode")
                    return country
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getSettingRegionError", e)
            }

            // An empty result is not an error; apply stores it as an empty code.
            return ""
        }

    }

    /**
     * Computed at most once per handler, on the first apply call without a usable argument. A
     * configured code overrides device lookup, and an empty resolved value is cached too, so
     * resolve is not retried.
     */
    private val countryCode by lazy {
        val configuredCountryCode = cloudConfigCtrl.getConfiguredCountryCode()
        if (configuredCountryCode.isEmpty()) {
            resolve(cloudConfigCtrl.getContext(), cloudConfigCtrl.getLogger())
        } else {
            configuredCountryCode
        }
    }

    override fun apply(params: RequestParams, value: T?) {
        // A non-null argument wins only when its string form is non-empty; for example, "us"
        // becomes "US" below, and "" falls back to the cached code.
        val countryCode = if (value != null && value.toString().isNotEmpty()) value.toString() else countryCode
        val uc = countryCode.toUpperCase()

        var cc = uc
        // The check runs after upper-casing, so "oc" and "Oc" also become "CN".
        if ("OC" == cc) {
            cc = "CN"
        }

        // The same code goes into both the pages map and the generic parameter map under
        // "countryCode".
        params.pages[methodName] = cc
        params.setParam("countryCode", cc)
        // Copies the request's current areaHost value into the parameter map alongside the country
        // code.
        params.setParam("areaHost", params.areaHost)
    }
}
