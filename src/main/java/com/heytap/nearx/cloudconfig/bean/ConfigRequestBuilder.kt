/*
 * Builds one cloud-config query for a config code and passes it to QueryExecutor2 as a
 * ConfigRequest. Callers first chain withConditions, withExtraConditions and withDefaultValue.
 * They then call observe, observeList, query or queryList, which set entityClass (plus
 * responseType for the list forms), check the default value and run the query. Builder state is
 * never reset after a call, so a reused builder keeps responseType as List once a list form has
 * run.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.impl.QueryExecutor2
import com.heytap.nearx.cloudconfig.observable.Observable
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * query请求参数
 */
class ConfigRequestBuilder(val cloudConfig: CloudConfigCtrl, val configCode: String) {
    companion object FACTORY {
        fun create(cloudConfig: CloudConfigCtrl, configCode: String): ConfigRequestBuilder {
            return ConfigRequestBuilder(cloudConfig, configCode)
        }
    }

    var responseType: Type? = null
    /**
     * Stays Any until a query method sets it, so before that any non-null default passes the
     * single-value check.
     */
    var entityClass: Class<*>? = Any::class.java as Class<*>

    val conditions = ConcurrentHashMap<String, String>()

    /**
     * 扩展条件
     */
    val extraConditions = ConcurrentHashMap<String, String>()

    var defaultValue: Any? = null

    /**
     * With responseType set (list forms), the default must be a List whose first element is an
     * entityClass instance; an empty list passes and a non-List throws. With responseType null,
     * the default itself must be an entityClass instance. Only the first list element is checked.
     */
    private fun checkDefaultValue() {
        defaultValue?.let { _defaultValue ->
            responseType?.let {
                if (_defaultValue is List<*>) {
                    val c = if (!_defaultValue.isNullOrEmpty()) {
                        entityClass!!.isAssignableFrom(_defaultValue.first()!!::class.java)
                    } else true
                    require(c) { "QueryParams -> DefaultValue Error: $defaultValue must be typeOf List<$entityClass>" }
                } else {
                    throw IllegalArgumentException("QueryParams -> DefaultValue Error: $defaultValue must be typeOf $responseType")
                }
            } ?: require(entityClass!!.isAssignableFrom(_defaultValue::class.java)) { "QueryParams -> DefaultValue Error: $defaultValue must be typeOf " + entityClass }
        }
    }

    fun withDefaultValue(value: Any): ConfigRequestBuilder {
        this.defaultValue = value
        return this
    }

    /**
     * 拉取数据 （流式-仅监听）
     *       responseType=Observable<T>
     */
    fun <T> observe(entityClass: Class<T>): Observable<T> {
        this.entityClass = entityClass
        checkDefaultValue()
        return executeObservable()
    }

    /**
     * 拉取数据 （流式-仅监听）
     *       responseType=Observable<T>
     */
    fun <T> observeList(entityClass: Class<T>): Observable<List<T>> {
        responseType = List::class.java
        this.entityClass = entityClass
        checkDefaultValue()
        return executeObservable()
    }

    /**
     * 拉取数据 （拉模式）
     *      responseType=T
     */
    fun <T> query(entityClass: Class<T>): T? {
        this.entityClass = entityClass
        checkDefaultValue()
        return executeQuery()
    }

    /**
     * 读取数据 （拉模式）
     *     responseType=List<T>
     */
    fun <T> queryList(entityClass: Class<T>): List<T>? {
        responseType = List::class.java
        this.entityClass = entityClass
        checkDefaultValue()
        return executeQuery()
    }

    /**
     * 操作执行-响应流
     */
    fun <R> executeObservable(): Observable<R> {
        val executor = QueryExecutor2.create(cloudConfig, configCode, isObservable = true)

        // The list holds the outer type, the payload type and the element class, e.g.
        // observeList(Foo) gives [Observable, List, Foo] and observe(Foo) gives [Observable, Foo,
        // Foo].
        val responseParams = listOf(Observable::class.java, responseType ?: entityClass, entityClass)

        return executor.query(ConfigRequest(configCode, conditions, extraConditions, defaultValue, null, responseParams)) as Observable<R>
    }

    /**
     * 操作执行
     */
    fun <R> executeQuery(): R? {
        val executor = QueryExecutor2.create(cloudConfig, configCode)

        val type = responseType ?: entityClass
        // query(Foo) gives [Foo, Foo, Foo] and queryList(Foo) gives [List, List, Foo].
        val responseParams = listOf(type, type, entityClass)

        // The cast is unchecked, so a type mismatch surfaces only where the caller uses the
        // result.
        return executor.query(ConfigRequest(configCode, conditions, extraConditions, defaultValue, null, responseParams)) as R
    }

    fun withConditions(condition: Map<String, String>): ConfigRequestBuilder {
        // Entries merge into earlier ones, and a repeated key takes the newest value.
        conditions.putAll(condition)
        return this
    }

    fun withExtraConditions(condition: Map<String, String>): ConfigRequestBuilder {
        extraConditions.putAll(condition)
        return this
    }


}
