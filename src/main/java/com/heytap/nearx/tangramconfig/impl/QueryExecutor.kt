/*
 * Runs the queries for one config code. At construction it asks the controller for an entity
 * provider matched to the code's type, and each query dispatches on that provider. Database
 * results are core entities, each passed through an optional entity converter, while file results
 * are used as returned; any other provider yields an empty list. The list then goes through the
 * caller's data wrapper, and any exception is logged and wrapped as an empty list instead. The
 * companion factory picks the observable subclass when async is requested.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.QueryConverter
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import java.util.concurrent.atomic.AtomicBoolean

open class QueryExecutor<T>(
    private val cloudConfig: TangramConfigCtrl,
    configCode: String
) {

    val configCode: String = configCode

    protected val TAG = "Observable[${this.configCode}]"

    /**
     * Shared by every query on this executor, so query maps are rewritten only on the first query
     * that carries a non-empty map or like-map; later queries pass their maps through unchanged.
     */
    private val isQueryConverted: AtomicBoolean = AtomicBoolean(false)

    @Suppress("UNCHECKED_CAST")
    private val entityProvider: EntityProvider<*> = cloudConfig.newEntityProvider(
        configCode,
        cloudConfig.getConfigsCodeType(configCode)
    ) as EntityProvider<Any>

    @Suppress("UNCHECKED_CAST")
    private fun convertQueryParams(target: Any?, queryParams: MutableMap<String, String>?) {
        // Rewrites the map in place, so the caller's EntityQueryParams sees the converted entries
        // afterwards. A null or empty map, or a target that is not a QueryConverter, leaves it
        // untouched.
        if (queryParams != null && queryParams.isNotEmpty() && target is QueryConverter<*, *>) {
            val converted = (target as QueryConverter<Map<String, String>, Map<String, String>>).convertQuery(queryParams)
            queryParams.run {
                clear()
                putAll(converted)
            }
        }
    }

    /**
     * convert QueryParams by entity
     */
    private fun <T> entityConverter(queryParams: EntityQueryParams, coreEntity: Class<T>)
            : EntityConverter<T, Any>? {
        val entityConverter = cloudConfig.entityConverter(coreEntity, queryParams.entityType())
        // With neither map holding entries there is nothing to convert, so the converter is
        // returned without setting the once-only flag.
        if ((queryParams.queryMap == null || queryParams.queryMap!!.isEmpty())
            && (queryParams.queryLike == null || queryParams.queryLike!!.isEmpty())
        ) return entityConverter
        if (!isQueryConverted.get()) {
            // queryMap is converted before queryLike, and both use the same converter.
            convertQueryParams(entityConverter, queryParams.queryMap)
            convertQueryParams(entityConverter, queryParams.queryLike)
            isQueryConverted.set(true)//only convert once
        }
        return entityConverter
    }

    open fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper
    = IDataWrapper.default): R? {
        return realQuery(queryParams, adapter)
    }

    private fun updateThreadName() {
        val name = Thread.currentThread().name
        // A name that already contains "aw" is left alone, so a reused pool thread gets the prefix
        // only once: "pool-1" becomes "aw-pool-1" and stays that way.
        if (!name.contains("aw")) {
            Thread.currentThread().name = "aw-$name"
        }
        cloudConfig.logger.debug("adapter.wrap", "adapter.wrap thread name : ${Thread.currentThread().name}")
    }

    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
    protected fun <R> realQuery(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        var entities: List<Any?> = listOf()
        var result: Any? = null
        try {
            when (entityProvider) {
                is EntityDBProvider -> {
                    // A null converter, or a convert call that returns null, keeps the raw
                    // CoreEntity in the list.
                    val entityConverter = entityConverter(queryParams, CoreEntity::class.java)
                    //query all the entities from core entity
                    entities =
                        ((entityProvider as EntityDBProvider<T>).queryEntities(queryParams)
                            .first() as List<CoreEntity>).map {
                            if (entityConverter == null) it else entityConverter.convert(it) ?: it
                        }
                }
                is EntityFileProvider -> {
                    entities = entityProvider.queryEntities(queryParams)
                }
                else -> {

                }
            }
            cloudConfig.logger.info(
                "Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${entityProvider::class.java.simpleName}, " +
                        "\nQueryResult：$entities"
            )
            // Both the success path and the failure path rename the thread before wrap, so the
            // adapter always runs on a prefixed thread.
            updateThreadName()
            result = adapter.wrap<Any?, Any?>(queryParams, entities)
        } catch (e: Exception) {
            cloudConfig.logger.error(
                "Query[$configCode]",
                "query entities failed , reason is $e"
            )
            updateThreadName()
            result = adapter.wrap<Any?, Any?>(queryParams, listOf())
        }
        // R is not reified, so this cast is unchecked here, and a type mismatch only shows where
        // the caller uses the value.
        return result as? R
    }

    companion object {
        /**
         * Generate query actuator instance
         * @param cloudConfig TangramConfigCtrl
         * @param configCode String
         * @param async Boolean
         * @return QueryExecutor<T>
         */
        fun <T> newQuery(
            cloudConfig: TangramConfigCtrl,
            configCode: String,
            async: Boolean = false
        ): QueryExecutor<T> {
            // Defaults to the plain executor; async selects ObservableQueryExecutor.
            return if (async)
                ObservableQueryExecutor(cloudConfig, configCode)
            else QueryExecutor(cloudConfig, configCode)
        }
    }
}
