/*
 * Builds an entity query for one config code from exact-match conditions, like-match conditions
 * and an optional default value, and runs it through QueryExecutor. Callers get a builder through
 * from, chain where, whereLike and defaultValue, then end with one of four typed calls. Each of
 * these calls stores the element type, plus List for the list variants, checks the default against
 * them and builds EntityQueryParams. The observable variants ask QueryExecutor for an observing
 * query, and the others for a one-shot read.
 */
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.impl.QueryExecutor
import com.heytap.nearx.tangramconfig.observable.Observable
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

class QueryBuilder private constructor(private val cloudConfig: TangramConfigCtrl, private val configCode: String) {
    private val queryMap = ConcurrentHashMap<String, String>()
    private val queryLike = ConcurrentHashMap<String, String>()

    private var defaultValue: Any? = null

    private var entityType: Class<*> = Any::class.java

    /**
     * Only the list calls set this, and nothing clears it, so after a list call every later call
     * on the same builder also uses the List type.
     */
    private var collectionType: Type? = null

    companion object {
        internal fun from(cloudConfig: TangramConfigCtrl, configCode: String): QueryBuilder {
            return QueryBuilder(cloudConfig, configCode)
        }
    }

    /**
     * Only a non-null default can be set here; it is checked against the entity type when a
     * terminal call runs, not at this point.
     */
    fun defaultValue(value: Any) = apply {
        defaultValue = value

    }

    /**
     * The default must be an instance of entityType, boxed if entityType is primitive. For list
     * queries only the first element is checked, and an empty list
     * always passes.
     */
    private fun checkDefaultValue() {
        defaultValue?.let {
            if (collectionType != null) {
                if (it !is List<*>) {
                    throw IllegalArgumentException("QueryParams -> DefaultValue Error: $defaultValue must be " +
                            "typeOf $collectionType")
                } else if (it.isNotEmpty() && !entityType.kotlin.javaObjectType.isAssignableFrom(it.first()!!.javaClass)) {
                    throw IllegalArgumentException("QueryParams -> DefaultValue Error: $defaultValue must be " +
                            "typeOf List<$entityType>")
                }
            } else {
                // Example: entityType int.class with default 5 compares Integer with Integer, so
                // the check passes.
                if (!entityType.kotlin.javaObjectType.isAssignableFrom(it::class.java))
                    throw IllegalArgumentException("QueryParams -> DefaultValue Error: $defaultValue must be " +
                            "typeOf $entityType")
            }
        }
    }

    fun <T> observable(entityClass: Class<T>): Observable<T> {
        entityType = entityClass
        checkDefaultValue()
        return realObservable()
    }

    fun <T> observableList(entityClass: Class<T>): Observable<List<T>> {
        collectionType = List::class.java
        entityType = entityClass
        checkDefaultValue()
        return realObservable()
    }

    fun <T> query(entityClass: Class<T>): T? {
        entityType = entityClass
        checkDefaultValue()
        return realQuery()
    }

    fun <T> queryList(entityClass: Class<T>): List<T>? {
        collectionType = List::class.java
        entityType = entityClass
        checkDefaultValue()
        return realQuery()
    }

    /**
     * If the same key appears in several calls, the value from the last call is kept.
     */
    fun where(condition: Map<String, String>): QueryBuilder {
        queryMap.putAll(condition)
        return this
    }

    fun whereLike(condition: Map<String, String>): QueryBuilder {
        queryLike.putAll(condition)
        return this
    }


    private fun <R> realObservable(): Observable<R> {
        val query = QueryExecutor.newQuery<Any>(cloudConfig, configCode, true)

        // entityTypes holds the Observable class, then the collection or element type, then the
        // element type; observableList(Foo) sends Observable, List, Foo.
        val queryParams = EntityQueryParams(configCode, queryMap, queryLike, defaultValue, entityTypes =
        listOf(Observable::class.java, collectionType ?: entityType, entityType))

        // If queryEntities returns null, this line throws a NullPointerException.
        return query.queryEntities(queryParams)!!
    }

    private fun <R> realQuery(): R? {
        val query = QueryExecutor.newQuery<Any>(cloudConfig, configCode)

        val insType = collectionType ?: entityType

        // The result type is passed twice, so query(Foo) sends Foo, Foo, Foo and queryList(Foo)
        // sends List, List, Foo.
        val queryParams = EntityQueryParams(configCode, queryMap, queryLike, defaultValue, entityTypes =
        listOf(insType, insType, entityType))

        return query.queryEntities(queryParams)
    }
}
