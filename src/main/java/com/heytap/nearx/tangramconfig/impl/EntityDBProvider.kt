package com.heytap.nearx.tangramconfig.impl

import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import java.io.File

/**
 * The rows of an entity config, kept in the SQLite database the update check stored: table
 * CoreEntity, columns id and data1 to data100. A query answers one element, T being
 * List<CoreEntity>: the rows whose columns equal each queryMap value and contain each queryLike
 * value.
 */
class EntityDBProvider<T>(private val configTrace: ConfigTrace) : EntityProvider<T> {

    private val gson = Gson()

    override fun hasInit(): Boolean = configTrace.configPath.isNotEmpty() && File(configTrace.configPath).exists()

    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        // the database is opened on every query, so a new version needs no reload here
    }

    @Suppress("UNCHECKED_CAST")
    override fun queryEntities(queryParams: EntityQueryParams): List<T> {
        if (!hasInit()) return listOf(emptyList<CoreEntity>()) as List<T>
        val selection = queryParams.queryMap.keys.map { "$it = ?" } + queryParams.queryLike.keys.map { "$it LIKE ?" }
        val args = queryParams.queryMap.values + queryParams.queryLike.values.map { "%$it%" }
        val rows = mutableListOf<CoreEntity>()
        SQLiteDatabase.openDatabase(configTrace.configPath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.query(TABLE, null, selection.joinToString(" AND ").ifEmpty { null }, args.toTypedArray(), null, null, null).use {
                while (it.moveToNext()) {
                    val row = JsonObject()
                    for (i in 0 until it.columnCount) it.getString(i)?.let { value -> row.addProperty(it.getColumnName(i), value) }
                    rows.add(gson.fromJson(row, CoreEntity::class.java))
                }
            }
        }
        return listOf(rows) as List<T>
    }

    private companion object {
        const val TABLE = "CoreEntity"
    }
}
