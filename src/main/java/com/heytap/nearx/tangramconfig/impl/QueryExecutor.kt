package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams

open class QueryExecutor<T>(
    private val cloudConfig: TangramConfigCtrl,
    configCode: String
) {

    val configCode: String = configCode

    protected val TAG = "Observable[${this.configCode}]"

    @Suppress("UNCHECKED_CAST")
    private val entityProvider: EntityProvider<*> = cloudConfig.newEntityProvider(
        configCode,
        cloudConfig.getConfigsCodeType(configCode)
    ) as EntityProvider<Any>

    open fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper
    = IDataWrapper.default): R? {
        return realQuery(queryParams, adapter)
    }

    private fun updateThreadName() {
        val name = Thread.currentThread().name
        // A name that already contains "aw" anywhere is left as is, so the prefix is added once
        // per thread.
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
            return if (async)
                ObservableQueryExecutor(cloudConfig, configCode)
            else QueryExecutor(cloudConfig, configCode)
        }
    }
}
