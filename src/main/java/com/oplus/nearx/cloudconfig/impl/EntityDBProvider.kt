/*
 * Serves cloud-config entities from a per-config database through TapDatabase, and answers queries
 * only while the shared ConfigTrace reports a ready state. updateConfig writes the new version and
 * path onto that trace, and switches configName when a database file for the new path already
 * exists. queryEntities opens that database lazily and turns each returned row into a CoreEntity.
 * It closes the database when the last concurrent query finishes. An empty result after a filtered
 * query, or any exception, sets the trace to state 4 with status 200.
 */
package com.oplus.nearx.cloudconfig.impl

import android.content.Context
import com.oplus.nearx.cloudconfig.api.ConfigProvider
import com.oplus.nearx.cloudconfig.bean.ConfigStates
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.bean.QueryParams
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.util.LogUtils
import com.oplus.nearx.database.DatabaseConfig
import com.oplus.nearx.database.TapDatabase
import query.SqlQuery
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicInteger

internal class EntityDBProvider(private val context: Context, private val configTrace: ConfigTrace) :
    ConfigProvider<CoreEntity> {
    private val tag = "EntityDBProvider"

    /**
     * Volatile because it is read outside the lock, in queryEntities and in the first null check
     * of createDatabase.
     */
    @Volatile
    private var db: TapDatabase? = null

    // Set once a query carried selection parameters.
    private var queryFlag: Boolean = false
    /**
     * Holds only the file name of the config path, and doubles as the database name.
     */
    private var configName = getFileName(configTrace.configPath)
    /**
     * Counts queries in flight, so the database is closed only after the last one ends.
     */
    private val queryingCount = AtomicInteger(0)


    /**
     * Exact parameters take precedence over LIKE parameters. With neither, an unfiltered SqlQuery
     * is returned. Nothing here clears queryFlag once it is set.
     */
    private fun buildQuery(queryParams: QueryParams): SqlQuery {
        return if (!queryParams.exactParams.isNullOrEmpty()) {
            queryFlag = true
            buildSelection("=", queryParams.exactParams!!)
        } else {
            if (!queryParams.likeParams.isNullOrEmpty()) {
                queryFlag = true
                buildSelection("LIKE", queryParams.likeParams!!)
            } else {
                SqlQuery()
            }

        }
    }


    private fun closeDb() {
        db?.close()
        db = null
    }

    /**
     * For example, "/a/b/conf.db" gives "conf.db", and an empty path gives "".
     */
    private fun getFileName(path: String): String {
        return if (path.isEmpty()) "" else File(path).name
    }

    /**
     * Opens the database only when it is not yet open, the trace is ready, the name is non-empty
     * and the database file already exists. When getDatabasePath returns null, the existence check
     * is skipped.
     */
    private fun ensureDatabase() {
        if (db == null && isAvailable()) {
            configName = getFileName(configTrace.configPath)
            if (configName.isEmpty()) {
                return
            }
            val databasePath = context.getDatabasePath(configName)
            if (databasePath != null && !databasePath.exists()) {
                return
            }

            createDatabase()
        }
    }


    /**
     * Double-checked locking, so concurrent callers build at most one TapDatabase, with schema
     * version 1 and CoreEntity as its only entity class.
     */
    private fun createDatabase() {
        if (db == null)
            synchronized(this) {
                if (db == null)
                    db = TapDatabase(
                        context,
                        DatabaseConfig(
                            configName,
                            1, arrayOf(CoreEntity::class.java)
                        )
                    )
            }
    }

    @Deprecated(message = "此过程多一次反射，不推荐")
    private fun queryCoreEntities(queryParams: QueryParams): List<CoreEntity> {
        return db?.queryEntities(buildQuery(queryParams), CoreEntity::class.java)
            ?.takeIf { it.isNotEmpty() } ?: emptyList()
    }

    override fun isAvailable(): Boolean {
        return ConfigStates.isReady(configTrace.state)
    }

    /**
     * Adopts the new file name only when it differs from configName and its database exists.
     * Otherwise, a version of -1 makes the listener get onConfigLoaded with state 1 on the
     * Scheduler.
     */
    override fun updateConfig(configId: String, version: Int, path: String) {
        val fileName = getFileName(path)
        val databasePath =
            if (fileName.isNotEmpty() && fileName != configName) context.getDatabasePath(fileName)
            else null

        if ((databasePath != null && databasePath.exists())) {
            configName = fileName
        } else {
            if (version == -1) {
                Scheduler.execute(Callable {
                    configTrace.stateListener.onConfigLoaded(configId, 1, File(path))
                })
            }
        }
        // The trace is written only when the version or the path actually changed.
        if (!(configTrace.configVersion == version && configTrace.configPath == path)) {
            configTrace.configVersion = version
            configTrace.configPath = path
        }
    }

    override fun queryEntities(queryParams: QueryParams): List<CoreEntity> {
        if (!isAvailable()) {
            return emptyList()
        }
        return try {
            synchronized(this) {
                // The increment and the open happen under one lock, so a finishing query cannot
                // close the database between them.
                queryingCount.incrementAndGet()
                ensureDatabase()
            }
            // Every entity gets id 0. Columns are read by the names data1 through data20, one per
            // constructor argument in order.
            db?.queryValues(buildQuery(queryParams), CoreEntity::class.java)
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    val list = ArrayList<CoreEntity>(it.size)
                    it.forEach { contentValues ->
                        list.add(
                            CoreEntity(
                                0,
                                contentValues.getAsString("data1"),
                                contentValues.getAsString("data2"),
                                contentValues.getAsString("data3"),
                                contentValues.getAsString("data4"),
                                contentValues.getAsString("data5"),
                                contentValues.getAsString("data6"),
                                contentValues.getAsString("data7"),
                                contentValues.getAsString("data8"),
                                contentValues.getAsString("data9"),
                                contentValues.getAsString("data10"),
                                contentValues.getAsString("data11"),
                                contentValues.getAsString("data12"),
                                contentValues.getAsString("data13"),
                                contentValues.getAsString("data14"),
                                contentValues.getAsString("data15"),
                                contentValues.getAsString("data16"),
                                contentValues.getAsString("data17"),
                                contentValues.getAsString("data18"),
                                contentValues.getAsString("data19"),
                                contentValues.getAsString("data20")
                            )
                        )
                    }
                    list
                }
                ?: let {
                    // Reached when there is no database or no rows. The trace is reset only for an
                    // unlocked trace whose queries have carried selection parameters.
                    if (!configTrace.isLocked && queryFlag) resetConfigTrace()
                    emptyList<CoreEntity>()
                }
        } catch (e: Exception) {
            // Unlike the empty case, this reset ignores isLocked and queryFlag.
            resetConfigTrace()
            LogUtils.e(tag, "queryEntities error ,message : ${e.message}")
            emptyList<CoreEntity>()
        } finally {
            // The database is closed once no query is running any more.
            synchronized(this) {
                // For example, with two queries running, the first to finish drops the count from
                // 2 to 1 and keeps the database open. The second drops it to 0 and closes it.
                if (queryingCount.decrementAndGet() <= 0)
                    closeDb()
            }
        }

    }

    private fun resetConfigTrace() {
        configTrace.statusCode = 200
        configTrace.state = 4
    }


    private fun buildSelection(operator: String, map: Map<String, String>): SqlQuery {

        // For the keys a and b with "=", this builds "a = ? and b = ?". The values are taken in
        // the same map order, so each argument lines up with its key.
        val selection = "${map.keys.joinToString(separator = " $operator ? and ") { it }} $operator ?"
        return if (operator == "LIKE") {
            // LIKE values are wrapped as "%v%", so each one matches anywhere in its column.
            val selectionArgs = map.values.map {
                "%$it%"
            }.toTypedArray()
            SqlQuery(
                selection = selection, selectionArgs = selectionArgs
            )
        } else {
            SqlQuery(selection = selection, selectionArgs = map.values.toTypedArray())

        }
    }
}
