package com.heytap.nearx.tangramconfig.proxy

import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import java.lang.reflect.Method

/**
 * Puts one argument of a service method into the query.
 */
abstract class ParameterHandler<T> {

    abstract fun apply(params: EntityQueryParams, value: T?)

    /** The argument answers when nothing is stored. */
    class DefaultValue<T>(private val method: Method, private val p: Int) : ParameterHandler<T>() {
        override fun apply(params: EntityQueryParams, value: T?) {
            params.defaultValue = value
        }
    }

    /** The argument must equal the entity field fieldName. */
    class QueryName<T>(private val method: Method, private val p: Int, private val fieldName: String) :
        ParameterHandler<T>() {
        override fun apply(params: EntityQueryParams, value: T?) {
            if (value != null) {
                params.queryMap[fieldName] = value.toString()
            }
        }
    }

    /** Each pair of the map must equal an entity field. */
    class QueryMap<T>(private val method: Method, private val p: Int) : ParameterHandler<T>() {
        override fun apply(params: EntityQueryParams, value: T?) {
            (value as? Map<*, *>)?.forEach { (k, v) ->
                if (k != null && v != null) params.queryMap[k.toString()] = v.toString()
            }
        }
    }

    /** Each pair of the map must be contained in an entity field. */
    class QueryLike<T>(private val method: Method, private val p: Int) : ParameterHandler<T>() {
        override fun apply(params: EntityQueryParams, value: T?) {
            (value as? Map<*, *>)?.forEach { (k, v) ->
                if (k != null && v != null) params.queryLike[k.toString()] = v.toString()
            }
        }
    }
}
