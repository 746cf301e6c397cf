package com.heytap.nearx.tangramconfig.impl

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import java.io.File

/**
 * The rows of an entity config, kept as the JSON the update check stored: one object, or an
 * array of them, keyed data1 to data100. A query answers one element, T being List<CoreEntity>:
 * the rows whose columns equal each queryMap value and contain each queryLike value.
 */
class EntityDBProvider<T>(private val configTrace: ConfigTrace) : EntityProvider<T> {

    private val gson = Gson()

    override fun hasInit(): Boolean = configTrace.configPath.isNotEmpty() && File(configTrace.configPath).exists()

    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        // the rows are read on every query, so a new version needs no reload here
    }

    @Suppress("UNCHECKED_CAST")
    override fun queryEntities(queryParams: EntityQueryParams): List<T> {
        if (!hasInit()) return listOf(emptyList<CoreEntity>()) as List<T>
        val root = JsonParser.parseString(File(configTrace.configPath).readText())
        val rows: List<JsonElement> = if (root.isJsonArray) root.asJsonArray.toList() else listOf(root)
        return listOf(rows.map { gson.fromJson(it, CoreEntity::class.java) }.filter { matches(it, queryParams) }) as List<T>
    }

    private fun matches(row: CoreEntity, queryParams: EntityQueryParams): Boolean {
        val columns = gson.toJsonTree(row).asJsonObject
        return queryParams.queryMap.all { (k, v) -> columns.get(k)?.asString == v } &&
            queryParams.queryLike.all { (k, v) -> columns.get(k)?.asString?.contains(v) == true }
    }
}
