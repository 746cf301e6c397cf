/*
 * Resolves area-specific hosts for AreaHostEntity queries before handing results to the base
 * entities adapter. The factory chooses this adapter when the return type resolves to
 * AreaHostEntity, whether directly, as a List element or inside Observable; the Observable form is
 * marked async. In wrap, queried entities get state 1. An entity with an area but no host, or an
 * empty query, falls back to spliceAreaHost, which builds an area-specific host and keeps it only
 * if DNS resolves it.
 */
package com.heytap.nearx.tangramconfig.impl

import android.net.Uri
import cache.Logger2
import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.util.getParameterUpperBound
import com.heytap.nearx.tangramconfig.util.getRawType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress

internal class AreaHostAdapter<T, R>(
    val cloudConfig: TangramConfigCtrl,
    returnType: Type,
    entityType: Type,
    isAsync: Boolean
) : EntitiesAdapterImpl<T, R>(cloudConfig, returnType, entityType, isAsync) {

    private val logger: Logger2 = cloudConfig.logger

    /**
     * Tags each debug line with the config code, for example DynamicAreaHost[abc].
     */
    private fun Logger2.logDebug(string: String, id: String = "") {
        d("DynamicAreaHost[$id]", string)
    }

    private fun Logger2.logInfo(string: String, id: String = "") {
        i("DynamicAreaHost[$id]", string)
    }

    /**
     * The whole source host must match this, with an optional http, https or ftp scheme, before
     * any splicing is attempted.
     */
    @Suppress("RegExpRedundantEscape")
    private val URL_REGEX =
        Regex("((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?")

    @Suppress("RegExpSimplifiable")
    private val HOST_REGEX = Regex("[0-9a-zA-Z]([-.\\\\w]*[0-9a-zA-Z])*(:(0-9)*)*")

    /**
     * Returns an empty list when there is no network, when the source host is missing or fails
     * URL_REGEX, or when the spliced host does not resolve. Returns null only when no host can be
     * extracted at all. The DNS lookup runs on the calling thread.
     */
    private fun spliceAreaHost(configCode: String, areaCode: String, sourceHost: String?, tag:String = ""): List<T>? {
        if (!cloudConfig.isNetworkAvailable()) {
            logger.logDebug("②>> 降级拼接域名失败，无可用网络", configCode)
            return emptyList()
        }

        if (sourceHost.isNullOrEmpty() || !URL_REGEX.matches(sourceHost)) {
            logger.logDebug("②>> 降级拼接域名失败，未知的域名: $sourceHost", configCode)
            return emptyList()
        }

        // Strips the scheme and takes the first HOST_REGEX match, falling back to Uri's host
        // parsing if nothing matches.
        val host = HOST_REGEX.find(sourceHost.substringAfter("://"))?.groupValues?.get(0)
            ?: Uri.parse(sourceHost).host
        host?.let {
            val domainGroup = it.split('.')[0]
            // Example: host api.example.com with area SG gives domainGroup api and fakeHost
            // api-sg.example.com.
            val fakeHost = it.replaceFirst(domainGroup, "$domainGroup-${areaCode.lowercase()}", false)

            // A lookup error is treated like an unresolved host and is not rethrown.
            val allByName = try {
                InetAddress.getAllByName(fakeHost)
            } catch (e: Exception) {
                emptyArray<InetAddress>()
            }

            if (allByName.isNotEmpty()) {
                logger.logDebug("②>> 使用域名降级策略, 尝试拼接域名: $fakeHost", configCode)
                return listOf(
                    AreaHostEntity(
                        countryCode = areaCode,
                        host = sourceHost.replaceFirst(it, fakeHost, false)
                    ,area = areaCode, tag, state = 2)
                ) as List<T>
            }

            logger.logDebug("②>> 降级拼接域名失败，未知的域名: $fakeHost", configCode)
            return emptyList()
        }
        return null
    }

    override fun <ResultT : Any?, ReturnT : Any?> wrap(
        queryParams: EntityQueryParams,
        queryList: List<ResultT>?
    ): ReturnT? {
        val defaultValue = queryParams.defaultValue
        val extInfo = queryParams.extInfo
        val configCode = extInfo["config_code"]?.toString() ?: ""
        val countryCode = extInfo["countryCode"]?.toString()
        val areaHost = extInfo["areaHost"]?.toString()

        // Only the default's country code is used below, as the fallback when extInfo has no
        // countryCode.
        val (defaultCountryCode, defaultAreaHost) = if (defaultValue is AreaHostEntity) {
            Pair(
                defaultValue.countryCode ?: "",
                defaultValue.host
            )
        } else Pair("", "")

        //实际返回的结果
        val resultDatas = if (!queryList.isNullOrEmpty()) {
            queryList.map { data ->
                if (data is AreaHostEntity) {
                    // State 1 marks an entry that came straight from the query; it is set on the
                    // existing object before any splice.
                    data.state = 1
                    if (data.host.isNullOrEmpty() && data.area.isNotEmpty())
                        // Uses the extInfo areaHost as the base URL. On any failure this entry
                        // becomes null in the list rather than being dropped.
                        spliceAreaHost(configCode, data.area, areaHost, data.tag)?.firstOrNull()
                    else data
                } else data
            }.also {
                logger.logDebug("①>> 查询匹配的国家或地区码和对应域名为： $queryList", configCode)
            }
        } else {
            logger.logDebug("①>> 未查询到匹配的国家或地区码和对应域名", configCode)
            // With no query hits, the result is at most one spliced entity, an empty list or null.
            spliceAreaHost(configCode, countryCode ?: defaultCountryCode, areaHost)
        }
        return super.wrap(queryParams, resultDatas)
    }

    companion object {
        val FACTORY: EntityAdapter.Factory = object : EntityAdapter.Factory() {

            // Unwraps List<X> to the raw type of X, so single entities and lists match alike.
            fun entityType(returnType: Type, entityType: Type): Type {
                return if (entityType !== List::class.java) {
                    entityType
                } else getRawType(getParameterUpperBound(0, returnType as ParameterizedType))
            }

            override fun get(
                returnType: Type,
                annotations: Array<out Annotation>,
                cloudConfig: TangramConfigCtrl
            ): EntityAdapter<*, *>? {
                val rawEntityType = getRawType(returnType)
                val entityType = entityType(returnType, rawEntityType)

                if (entityType == AreaHostEntity::class.java)
                    return AreaHostAdapter<Any, Any>(
                        cloudConfig,
                        returnType,
                        rawEntityType,
                        false
                    )

                if (returnType !is ParameterizedType) return null
                val innerReqType: Type = getParameterUpperBound(0, returnType)
                val rawInnerRequestType: Type = getRawType(innerReqType)

                // Observable whose argument resolves to AreaHostEntity; any other type returns
                // null, declining it.
                return if (rawEntityType !== Observable::class.java || entityType(
                        innerReqType,
                        rawInnerRequestType
                    ) != AreaHostEntity::class.java
                ) {
                    null
                } else AreaHostAdapter<Any, Observable<Any>>(
                    cloudConfig,
                    returnType,
                    rawInnerRequestType,
                    true
                )
            }

        }
    }

}
