// Stand-in for the track SDK's module database, which can't be had (the maker's SDK): a module's
// event beans (as JSON, by bean class and event time) and upload accounts, in SQLite.
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

class TrackDataDbMainIO(context: Context, moduleId: Long) :
    SQLiteOpenHelper(context, "track_$moduleId.db", null, 1) {
    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE meta_bean (_id INTEGER PRIMARY KEY AUTOINCREMENT, bean_class TEXT, event_time INTEGER, json TEXT)")
        db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, startTime INTEGER, endTime INTEGER, postCount INTEGER, " +
                "successRequestCount INTEGER, failRequestCount INTEGER, failRequestReason TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private fun beanValues(bean: ITrackMetaBean) = ContentValues().apply {
        put("bean_class", bean.javaClass.name)
        put("event_time", bean.eventTime)
        put("json", gson.toJson(bean))
    }

    private fun <T> inTransaction(block: SQLiteDatabase.() -> T): T {
        val db = writableDatabase
        db.beginTransaction()
        try {
            return db.block().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    fun insertList(beans: List<ITrackMetaBean>, callback: (Int) -> Unit) =
        callback(inTransaction { beans.count { insert("meta_bean", null, beanValues(it)) != -1L } })

    fun removeList(beans: List<ITrackMetaBean>, callback: (Int) -> Unit) =
        callback(removeIds(beans.map { it._id }))

    fun updateUploadTryCount(beans: List<ITrackMetaBean>, callback: (Int) -> Unit) =
        callback(inTransaction { beans.sumOf { update("meta_bean", beanValues(it), "_id = ?", arrayOf(it._id.toString())) } })

    fun removeIds(ids: List<Long>): Int = inTransaction { ids.sumOf { delete("meta_bean", "_id = ?", arrayOf(it.toString())) } }

    /** Removes the events older than overdueTime before ntpTime. */
    fun clearOverdue(overdueTime: Long, ntpTime: Long): Int =
        writableDatabase.delete("meta_bean", "event_time < ?", arrayOf((ntpTime - overdueTime).toString()))

    fun queryMetaBeans(start: Long, limit: Int, clazz: Class<out ITrackMetaBean>): List<ITrackMetaBean>? =
        readableDatabase.query("meta_bean", arrayOf("_id", "json"), "_id >= ? AND bean_class = ?",
            arrayOf(start.toString(), clazz.name), null, null, "_id ASC", limit.toString()).use { c ->
            List(c.count) { c.moveToNext(); gson.fromJson(c.getString(1), clazz).apply { _id = c.getLong(0) } }
        }

    /** Every stored event, as its JSON by its _id. */
    fun queryEvents(): Map<Long, String> =
        readableDatabase.query("meta_bean", arrayOf("_id", "json"), null, null, null, null, "_id ASC").use { c ->
            List(c.count) { c.moveToNext(); c.getLong(0) to c.getString(1) }.toMap()
        }

    fun updateAccount(account: TrackAccountData) {
        writableDatabase.replace("account", null, ContentValues().apply {
            if (account._id > 0) put("_id", account._id)
            put("startTime", account.startTime)
            put("endTime", account.endTime)
            put("postCount", account.postCount)
            put("successRequestCount", account.successRequestCount)
            put("failRequestCount", account.failRequestCount)
            put("failRequestReason", account.failRequestReason)
        })
    }

    fun queryAccountData(limit: Int, start: Long): List<TrackAccountData>? =
        readableDatabase.query("account", null, "_id >= ?", arrayOf(start.toString()), null, null, "_id ASC", limit.toString()).use { c ->
            List(c.count) {
                c.moveToNext()
                TrackAccountData(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3), c.getLong(4), c.getLong(5), c.getString(6))
            }
        }
}
