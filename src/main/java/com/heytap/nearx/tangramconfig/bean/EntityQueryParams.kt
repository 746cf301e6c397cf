package com.heytap.nearx.tangramconfig.bean

import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * One query of a config: the field conditions, the default answer and the types involved, in the
 * order wrapper type (the method's return type), instance type, element type.
 */
data class EntityQueryParams @JvmOverloads constructor(
    val configCode: String,
    val queryMap: MutableMap<String, String> = ConcurrentHashMap(),
    val queryLike: MutableMap<String, String> = ConcurrentHashMap(),
    var defaultValue: Any? = null,
    val entityTypes: List<Type> = emptyList()
) {
    val extInfo: MutableMap<String, String> = ConcurrentHashMap()

    fun extParam(key: String, value: String) {
        extInfo[key] = value
    }

    fun returnType(): Type? = entityTypes.getOrNull(0)

    fun instanceType(): Type? = entityTypes.getOrNull(1)

    fun entityType(): Type = entityTypes.getOrNull(2) ?: Any::class.java
}
