package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.util.getRawType

/**
 * Shapes the entities a query found into what the service method returns.
 */
interface IDataWrapper {
    fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, queryList: List<ResultT>?): ReturnT?

    companion object {
        /**
         * A list type gets the whole list, any other type the first entity; an empty result gets
         * the query's default value.
         */
        val default: IDataWrapper = object : IDataWrapper {
            @Suppress("UNCHECKED_CAST")
            override fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, queryList: List<ResultT>?): ReturnT? {
                val instanceType = queryParams.instanceType()?.let { getRawType(it) }
                val result: Any? = if (instanceType != null && List::class.java.isAssignableFrom(instanceType)) {
                    if (queryList.isNullOrEmpty()) queryParams.defaultValue else queryList
                } else {
                    queryList?.firstOrNull() ?: queryParams.defaultValue
                }
                return result as ReturnT?
            }
        }
    }
}
