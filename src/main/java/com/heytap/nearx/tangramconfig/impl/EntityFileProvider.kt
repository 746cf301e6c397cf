package com.heytap.nearx.tangramconfig.impl

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import java.io.File

/**
 * Answers queries from the JSON file stored for a config: one object, or an array of them. An
 * entity matches when each queryMap field equals, and each queryLike field contains, the given
 * value.
 */
class EntityFileProvider(private val configTrace: ConfigTrace) : EntityProvider<Any> {

    private val gson = Gson()

    override fun hasInit(): Boolean = configTrace.configPath.isNotEmpty() && File(configTrace.configPath).exists()

    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        // the file is read on every query, so a new version needs no reload here
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<Any> {
        if (!hasInit()) return emptyList()
        val root = JsonParser.parseString(File(configTrace.configPath).readText())
        val items: List<JsonElement> = if (root.isJsonArray) root.asJsonArray.toList() else listOf(root)
        return items.filter { matches(it, queryParams) }.map { gson.fromJson(it, queryParams.entityType()) }
    }

    private fun matches(item: JsonElement, queryParams: EntityQueryParams): Boolean {
        if (queryParams.queryMap.isEmpty() && queryParams.queryLike.isEmpty()) return true
        val obj: JsonObject = if (item.isJsonObject) item.asJsonObject else return false
        return queryParams.queryMap.all { (k, v) -> obj.get(k)?.let { !it.isJsonNull && it.asString == v } == true } &&
            queryParams.queryLike.all { (k, v) -> obj.get(k)?.let { !it.isJsonNull && it.asString.contains(v) } == true }
    }
}
