/*
 * Runs queries for one config code against the provider the controller creates for it, and hands
 * the entity list to a ResultAdapter that shapes the return value. For a DB provider it also gets
 * a ConfigEntity service and maps each entity through its convert. On the first such query that
 * carries params or headers, it can rewrite those maps through QueryConverter2. Any Throwable is
 * logged, and the adapter then receives an empty list. create returns ObservableQueryExecutor when
 * observable is true.
 */
package com.heytap.nearx.cloudconfig.impl

import cloudconfig.internal.QueryConverter2
import cloudconfig.internal.WatchableFileProvider
import cloudconfig.internal.WatchableProvider
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.ConfigEntity
import com.heytap.nearx.cloudconfig.bean.ConfigRequest
import java.util.concurrent.atomic.AtomicBoolean

internal open class QueryExecutor2<T>(val cloudConfig: CloudConfigCtrl, val configCode: String) {

    /**
     * For code "abc" this is "Observable[abc]".
     */
    val observableName = "Observable[${configCode}]"
    /**
     * Created once per executor, using the config type the controller reports for this code.
     */
    protected val entityProvider = cloudConfig.createEntityProvider<T>(configCode, cloudConfig.getConfigType(configCode)) as WatchableProvider<Any>
    private val queryParamsApplied = AtomicBoolean(false)

    /**
     * Rewrites the caller's map in place with clear then putAll, so the request object itself
     * carries the converted entries.
     */
    private fun convertQueryMap(service: Any?, queryMap: MutableMap<String, String>?) {
        if (queryMap != null && queryMap.isNotEmpty() && service is QueryConverter2) {
            val convertedQueryMap = service.convertQuery(queryMap)
            queryMap.clear()
            queryMap.putAll(convertedQueryMap)
        }
    }

    open fun <R> queryEntities(queryParams: ConfigRequest, adapter: ResultAdapter = ResultAdapter.DEFAULT): R? {
        return queryInternal(queryParams, adapter)
    }

    fun <R> queryInternal(queryParams: ConfigRequest, adapter: ResultAdapter): R? {
        return try {
            val entities = when (entityProvider) {
                is EntityDBProvider -> {
                    val provider = createProvider(queryParams, ConfigEntity::class.java)
                    // An entity stays unchanged when there is no service or when convert returns
                    // null.
                    entityProvider.query(queryParams).toList()
                        .map { provider?.convert(it) ?: it }
                }
                is ManifestProvider -> entityProvider.query(queryParams)
                is ListProvider -> entityProvider.query(queryParams)
                else -> {
                    // Unhandled provider types still reach the adapter, with an empty list.
                    emptyList()
                }
            }

            cloudConfig.logger.info(
                "Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${entityProvider::class.java.simpleName}, \nQueryResult：$entities"
            )

            // Unchecked cast: R must match what the adapter returns.
            adapter.adapt(queryParams, entities) as R?
        } catch (t: Throwable) {
            cloudConfig.logger.error(
                "Query[$configCode]",
                "query entities failed , reason is $t"
            )
            adapter.adapt(queryParams, emptyList()) as R?
        }
    }

    private fun <T> createProvider(queryParams: ConfigRequest, serviceClass: Class<T>): WatchableFileProvider<T, Any>? {
        val service =
            cloudConfig.createService<T, Any>(serviceClass, queryParams.configType)
        // With no params and no headers, the service is returned and the flag is left unset.
        if (queryParams.paramMap.isNullOrEmpty() && queryParams.headerMap.isNullOrEmpty()) {
            return service
        }

        // The flag is set even when the service is not a QueryConverter2, so later requests' maps
        // pass through unchanged.
        if (!queryParamsApplied.get()) {
            convertQueryMap(service, queryParams.paramMap)
            convertQueryMap(service, queryParams.headerMap)
            queryParamsApplied.set(true)
        }
        return service
    }

    companion object {
        fun <T> create(
            cloudConfig: CloudConfigCtrl,
            configCode: String,
            observable: Boolean = false
        ): QueryExecutor2<T> {
            return when (observable) {
                true -> ObservableQueryExecutor(cloudConfig, configCode)
                else -> QueryExecutor2<T>(cloudConfig, configCode)
            }
        }

    }



}
