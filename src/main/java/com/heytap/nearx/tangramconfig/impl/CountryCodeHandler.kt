/*
 * Turns a method parameter annotated with CountryCode into query data for a config request. The
 * parser builds a CountryCodeHandler for that parameter, and the handler's apply writes a country
 * code into EntityQueryParams. That code is the call's argument when one is given; otherwise it is
 * resolved once per handler, from the controller's region code or, failing that, from device
 * properties and the locale. getCountryCode returns the first non-empty value from a fixed order
 * of sources, or an empty string.
 */
package com.heytap.nearx.tangramconfig.impl

import android.content.Context
import cache.Logger2
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.annotation.CountryCode
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import com.heytap.nearx.tangramconfig.util.SystemProperty
import com.heytap.nearx.tangramconfig.util.hasUnresolvableType
import com.heytap.nearx.tangramconfig.util.parameterError
import java.lang.reflect.Method
import java.lang.reflect.Type

class CountryCodeHandler<T>(
    private val cloudConfigCtrl: TangramConfigCtrl,
    private val method: Method,
    private val p: Int,
    private val methodName: String
) : ParameterHandler<T>() {

    /**
     * A null or empty argument falls back to the lazily resolved code, and the result is
     * upper-cased. For example, "oc" becomes "OC" and then "CN". A null argument with an empty
     * regionCode and a device property of "in" yields "IN".
     */
    override fun apply(params: EntityQueryParams, value: T?) {
        var tempCountryCode = if (value == null || value.toString().isEmpty()) {
            countryCode
        } else {
            value.toString()
        }.uppercase()
        // The comparison runs after upper-casing, so "oc" and "Oc" are also mapped to "CN".
        if (tempCountryCode == "OC") {
            tempCountryCode = "CN"
        }
        // methodName holds the annotation's fieldName, so the pair is keyed by that field, not by
        // the Java method name.
        params.queryLike += methodName to tempCountryCode
        params.extParam("countryCode", tempCountryCode)
        // areaHost takes whatever configCode params already holds, so configCode must be set
        // before this handler runs.
        params.extParam("areaHost", params.configCode)
    }

    /**
     * Computed on first access and then cached for the lifetime of this handler instance. It can
     * still be an empty string when no source yields a code, and apply then upper-cases it to "".
     */
    private val countryCode by lazy {
        cloudConfigCtrl.regionCode().run {
            if (isEmpty()) {
                getCountryCode(cloudConfigCtrl.context, cloudConfigCtrl.logger)
            } else {
                this
            }
        }
    }

    companion object {
        /**
         * Resolves the region code from system properties, falling back to the locale's country;
         * returns an empty string when none is found.
         */
        @JvmStatic
        fun getCountryCode(context: Context, logger: Logger2? = null): String {
            // Each group of sources sits in its own try block. A failure while reading one group
            // is logged at debug level, and the lookup falls through to the next group instead of
            // aborting.
            try {
                SystemProperty.get("persist.sys.oplus.region", "").let {
                    if (it.isNotEmpty()) {
                        logger?.info("DynamicAreaHost", "==== getOplusCountryCode【$it】 from UserRegionCode")
                        return it
                    }
                }
                SystemProperty.get("persist.sys.oppo.region", "").let {
                    if (it.isNotEmpty()) {
                        logger?.info("DynamicAreaHost", "==== getOplusCountryCode【$it】 from UserRegionCode")
                        return it
                    }
                }
            } catch (e: Exception) {
                logger?.d("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }
            /*
             * Get UserRegionCode
             */
            try {
                // takeUnless turns an empty value into null, so apply, and with it the early
                // return, runs only for a non-empty property.
                SystemProperty.get(DynamicAreaHost.USER_REGION, "").takeUnless {
                    it.isNullOrEmpty()
                }?.apply {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$this】 from UserRegionCode")
                    return this
                }
            } catch (e: Exception) {
                logger?.d("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }
            /*
             * Get PICountryCode
             */
            try {
                SystemProperty.get("ro.oplus.pipeline.region", "").let {
                    if (it.isNotEmpty()) {
                        logger?.info("DynamicAreaHost", "==== getPICountryCode【$it】 from TrackRegionCode")
                        return it
                    }
                }
            } catch (e: Exception) {
                logger?.d("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }
            /*
             * Get TrackRegionCode
             */
            try {
                SystemProperty.get(DynamicAreaHost.TRACK_REGION, "").takeUnless {
                    it.isNullOrEmpty()
                }?.apply {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$this】 from TrackRegionCode")
                    return this
                }
            } catch (e: Exception) {
                logger?.d("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }
            /*
             * Get TrackRegionCode
             */
            try {
                // Two regionmark properties share one try block, so an exception while reading the
                // first one skips the second.
                SystemProperty.get("ro.vendor.oplus.regionmark", "").takeUnless {
                    it.isNullOrEmpty()
                }?.apply {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$this】 from TrackRegionCode")
                    return this
                }
                SystemProperty.get("ro.boot.regionmark", "").takeUnless {
                    it.isNullOrEmpty()
                }?.apply {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$this】 from TrackRegionCode")
                    return this
                }
            } catch (e: Exception) {
                logger?.d("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }
            /*
             * Get SettingRegionCode
             */
            try {
                // This is the last fallback. It uses the country of the configuration's locale,
                // which can be empty when the locale names no country.
                context.resources.configuration.locale.country.takeUnless {
                    it.isNullOrEmpty()
                }?.apply {
                    logger?.info("DynamicAreaHost", "==== getCountryCode【$this】 from SettingRegionCode")
                    return this
                }
            } catch (e: Exception) {
                logger?.d("DynamicAreaHost", e.message ?: "getSettingRegionError", e)
            }
            // Reached only when every property and the locale were empty or threw.
            return ""
        }

        lateinit var countryCode: Any

        /**
         * Registered as the default parser. It claims only CountryCode annotations and validates
         * the parameter type before building a handler.
         */
        val DEFAULT_PARSER: AnnotationParser = object : AnnotationParser {

            override fun isSupport(annotation: Annotation): Boolean {
                return annotation is CountryCode
            }

            override fun <T> parseParamAnnotationHandler(
                cloudConfigCtrl: TangramConfigCtrl,
                method: Method,
                p: Int,
                type: Type,
                annotations: Array<Annotation>,
                annotation: Annotation
            ): ParameterHandler<T> {

                // The check runs before the annotation type is examined, so a type variable or
                // wildcard in the parameter type fails even for a CountryCode parameter.
                if (type.hasUnresolvableType()) {
                    throw method.parameterError(
                        p,
                        "Parameter type must not include a type variable or wildcard: %s",
                        type
                    )
                }
                if (annotation is CountryCode) {
                    return CountryCodeHandler(
                        cloudConfigCtrl,
                        method,
                        p,
                        annotation.fieldName
                    )
                } else {
                    // Reached only when the annotation passed in is not a CountryCode, for example
                    // when isSupport was not consulted first.
                    throw method.parameterError(
                        p,
                        "Parameter <areaHost> must not be null or empty",
                        type
                    )
                }
            }
        }
    }
}
