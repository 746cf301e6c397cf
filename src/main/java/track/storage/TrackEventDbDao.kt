/*
 * Stores tracking events for one appId in a local TapDatabase, and every read, write and delete
 * runs inside one shared lock object. Before an insert, the database file's byte size is compared
 * with the app's configured maximum. When the file is full, up to 100 of the oldest events are
 * removed, TECH data before BIZ data, and then the batch is written grouped by runtime class.
 * Queries and cache-status updates build selection strings from the _id, event_cache_status and
 * data_type columns and pass them to the database object together with the concrete event class.
 * Failures caught inside the try blocks become 0 or -1 instead of being thrown.
 */
package track.storage

import android.content.ContentValues
import android.os.SystemClock
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.TrackLogHolder
import event.TrackEvent2
import query.QueryParams
import java.io.File

/**
 * desc: 执行对数据库的相关操作
 */
class TrackEventDbDao constructor(
    private val appId: Long,

    /**
     * 数据库连接
     */
    private val database: TapDatabase,

    /**
     * 数据库所在文件
     */
    private val databaseFile: File) : TrackEventDao {

    /**
     * 数据库操作锁
     */
    private val lock = Any()


    /**
     * Asks for events with _id at or above start and the given cache status, ordered by ascending
     * _id and capped at limit; passing ANY_DATA_TYPE drops the data_type condition.
     */
    override fun queryEvents(
        start: Long,
        limit: Int,
        dataType: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent2>
    ): List<TrackEvent2>? {
        TrackLogHolder.logger.debug(
            TAG,
            "appId[$appId]  queryTrackMetaBeanList start, clazz=${clazz.simpleName}, eventCacheStatus:$eventCacheStatus , dataType:$dataType"
        )
        // The whole method, from building the selection to reading the result, runs under lock, so
        // it cannot interleave with inserts, trims or deletes on other threads.
        synchronized(lock) {
            // For start=10, eventCacheStatus=0 and dataType=2 this builds "_id >= 10 AND
            // event_cache_status=0 AND data_type=2"; with dataType=-1 the last clause is left out.
            val sb = StringBuilder().apply {
                append("_id >= $start")
                append(" AND ")
                append("event_cache_status=$eventCacheStatus")
                if (dataType != ANY_DATA_TYPE) {
                    append(" AND ")
                    append("data_type=$dataType")
                }
            }
            // The limit is carried as a string, so limit=50 becomes "50".
            val queryParams = QueryParams(
                selection = sb.toString(),
                orderBy = "_id ASC",
                limit = limit.toString()
            )
            return database.g(
                queryParams,
                clazz
            )
        }
    }

    /**
     * Returns data.size when the grouped insert succeeds, and -1 for an empty list, a failed
     * insert, or a full database from which nothing could be removed.
     */
    override fun insertEvents(data: List<TrackEvent2>): Int {
        TrackLogHolder.logger.info(TAG, "insert ITrackEventList:${data.size}")
        // This early return also guarantees that trimOldestEvents, which reads data[0], always
        // receives a non-empty list.
        if (data.isEmpty()) {
            return -1
        }
        synchronized(lock) {
            // The size check, the trim and the insert all hold the same lock, so no other write
            // can slip in between them.
            if (isDatabaseFull()) {
                TrackLogHolder.logger.info(
                    TAG,
                    "There is not enough space left on the device to store events, so will delete 100 oldest events"
                )
                val deleteCount = trimOldestEvents(data)
                // The batch is inserted only after at least one deletion; if the trim removed
                // nothing, the batch is dropped and -1 is returned.
                return if (deleteCount > 0) {
                    insertGroupedEvents(data)
                } else {
                    -1
                }
            } else {
                return insertGroupedEvents(data)
            }
        }
    }


    /**
     * Sets event_cache_status on every row whose _id is in ids and returns what b reports, or 0 on
     * any throwable.
     */
    override fun updateCacheStatus(
        ids: List<Long>,
        eventCacheStatus: Int,
        dataType: Int,
        clazz: Class<out TrackEvent2>
    ): Int {
        synchronized(lock) {
            return try {
                // ids [3,7,9] become "3,7,9,", and the trailing comma is then cut off, giving "_id
                // in (3,7,9)".
                val sb = StringBuilder()
                ids.forEach {
                    sb.append(it).append(",")
                }
                // With an empty ids list the builder is empty, so substring(0, -1) throws and the
                // catch below returns 0.
                val eventIds = sb.substring(0, sb.length - 1)
                val values = ContentValues().apply {
                    put(
                        "event_cache_status",
                        eventCacheStatus
                    )
                }
                database.b(
                    values,
                    "_id in ($eventIds)",
                    clazz
                )
            } catch (t: Throwable) {
                0
            }
        }
    }

    /**
     * Rows are filtered only by data_type; cache status is not part of this selection.
     */
    override fun countEvents(dataType: Int, clazz: Class<out TrackEvent2>): Int {
        synchronized(lock) {
            return database.d(
                clazz,
                "data_type=$dataType"
            )
        }
    }

    /**
     * Returns data.size after a call that does not throw, rather than a count reported by the
     * database; returns 0 for an empty list or any throwable.
     */
    override fun deleteEvents(data: List<TrackEvent2>): Int {
        if (data.isEmpty()) {
            TrackLogHolder.logger.debug(
                "TrackRecord",
                "appId=[$appId], delete event data is null or empty."
            )
            return 0
        }
        // deleteOldestEvents reaches this point while insertEvents already holds lock; JVM
        // monitors are reentrant, so the nested synchronized does not block.
        synchronized(lock) {
            return try {
                val sb = StringBuilder()
                data.forEach {
                    sb.append(it._id).append(",")
                }
                val eventIds = sb.substring(0, sb.length - 1)
                // All ids are matched under the class of the first element in the list.
                database.j(
                    "_id in ($eventIds)",
                    data[0].javaClass
                )
                data.size
            } catch (t: Throwable) {
                0
            }
        }
    }

    /**
     * Delegates with ANY_DATA_TYPE, so only start, cache status and limit filter the rows.
     */
    override fun queryEventsAllTypes(
        start: Long,
        limit: Int,
        eventCacheStatus: Int,
        clazz: Class<out TrackEvent2>
    ): List<TrackEvent2>? {
        return queryEvents(
            start,
            limit,
            ANY_DATA_TYPE,
            eventCacheStatus,
            clazz
        )
    }

    /**
     * A missing file counts as not full; otherwise the file's byte length is compared with
     * maxDatabaseSize from this appId's track context, and reaching it exactly also counts as
     * full.
     */
    fun isDatabaseFull(): Boolean {
        return if (databaseFile.exists()) {
            TrackLogHolder.logger.debug(
                TAG,
                "database size is:${databaseFile.length() / (1024 * 1024f)}M"
            )
            // 获取数据库文件的字节数
            val fileLength = databaseFile.length()
            fileLength >= ContextManager.getTrackContext(appId).maxDatabaseSize
        } else {
            false
        }
    }


    /**
     * 对集合[data]按照集合中元素的类型进行分组，并返回分组后的集合
     *
     * @param data ITrackEventList 准备进行分组的集合
     * @return 分组后的集合
     */
    fun groupByClass(data: List<TrackEvent2>): Map<Class<out TrackEvent2>, List<TrackEvent2>> {
        // LinkedHashMap keeps classes in the order they are first seen, so [A1, B1, A2] gives {A:
        // [A1, A2], B: [B1]}, with each list keeping input order.
        val map: LinkedHashMap<Class<out TrackEvent2>, MutableList<TrackEvent2>> =
            LinkedHashMap()
        data.forEach {
            val clazz = it.javaClass
            if (map.containsKey(clazz)) {
                map[clazz]!!.add(it)
            } else {
                val trackMetaBeans: MutableList<TrackEvent2> = ArrayList()
                trackMetaBeans.add(it)
                map[clazz] = trackMetaBeans
            }
        }
        return map
    }


    /**
     * Takes up to trimCount rows of clazz that match selection, oldest event_time first, and hands
     * them to deleteEvents; returns that count, or 0 when g returns null or anything throws.
     */
    fun deleteOldestEvents(
        trimCount: Int,
        clazz: Class<out TrackEvent2>,
        selection: String
    ): Int {
        return try {
            val queryParams = QueryParams(
                selection = selection,
                orderBy = "event_time ASC",
                limit = trimCount.toString()
            )
            val result = database.g(
                queryParams,
                clazz
            )
            if (result == null) {
                0
            } else {
                // This unchecked cast relies on g returning event objects of clazz.
                deleteEvents(result as List<TrackEvent2>)
            }
        } catch (t: Throwable) {
            0
        }

    }

    /**
     * 清除数据库中最早的事件
     */
    fun trimOldestEvents(
        trackMetaBeanList: List<TrackEvent2>
    ): Int {
        // These classes are tried after the incoming batch's own class; that class is skipped in
        // the loops so it is not trimmed twice.
        val trackMetaBeans = listOf<Class<out TrackEvent2>>(
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventAllNet::class.java,
            TrackEventRealTime::class.java
        )
        val trimCount = 100
        var realCount = 0
        // realCount adds up across both passes, so the BIZ pass only asks for whatever share of
        // the 100 the TECH pass could not delete.
        var startTime = SystemClock.elapsedRealtime()
        // 查询出100个技术事件,把多余的技术事件删除
        var selection = "data_type = ${DataType.TECH.value()}"
        realCount +=
            deleteOldestEvents(
                trimCount,
                trackMetaBeanList[0].javaClass,
                selection
            )
        // Example: the batch's own class yields 30 TECH rows, so TrackEventHashWifi is asked for
        // 70; if it yields all 70, the loop stops before the next class.
        for (i in 0 until trackMetaBeans.size) {
            if (realCount >= trimCount) {
                break
            }

            if (trackMetaBeans[i] != trackMetaBeanList[0].javaClass) {
                realCount += deleteOldestEvents(
                    trimCount - realCount,
                    trackMetaBeans[i],
                    selection
                )
            }
        }
        TrackLogHolder.logger.debug(
            "TrackRecord",
            "appId=[${appId}], deleted [${realCount}] TECH oldest events. 耗时:${SystemClock.elapsedRealtime() - startTime} ms"
        )
        // 查询出100个业务事件,把多余的业务事件删除

        if (realCount < trimCount) {
            // Reached only when TECH rows could not fill the quota; each request asks only for the
            // remaining trimCount - realCount.
            startTime = SystemClock.elapsedRealtime()
            selection = "data_type = ${DataType.BIZ.value()}"
            realCount += deleteOldestEvents(
                trimCount - realCount,
                trackMetaBeanList[0].javaClass,
                selection
            )
            for (i in 0 until trackMetaBeans.size) {
                if (realCount >= trimCount) {
                    break
                }

                if (trackMetaBeans[i] != trackMetaBeanList[0].javaClass) {
                    realCount += deleteOldestEvents(
                        trimCount - realCount,
                        trackMetaBeans[i],
                        selection
                    )
                }
            }
            TrackLogHolder.logger.debug(
                "TrackRecord",
                "appId=[${appId}], deleted [${realCount}] BIZ oldest events. 耗时:${SystemClock.elapsedRealtime() - startTime} ms"
            )
        }

        // The result can be below 100 when the tables hold fewer matching rows, and a result of 0
        // makes insertEvents give up on the batch.
        return realCount
    }

    /**
     * 向数据库中批量插入[data]中的事件并返回插入成功的事件个数
     */
    fun insertGroupedEvents(
        data: List<TrackEvent2>
    ): Int {
        // Any throwable, whether from grouping or from any group's write, makes the whole call
        // return -1, even if earlier groups were already written.
        return try {
            val groupByClass: Map<Class<out TrackEvent2>, List<TrackEvent2>> =
                groupByClass(data)
            var array: Array<Long>? = null
            // Each group is written in turn and array is overwritten every round; with two groups
            // returning [-1] and then [5], the result is still data.size.
            for (clazz in groupByClass.values) {
                array = database.k(
                    clazz,
                    ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT
                )
                TrackLogHolder.logger.debug(
                    TAG,
                    "appId[${appId}] insertTrackMetaBean array=${array?.get(0)}"
                )
            }
            // 以最后一组的插入结果为准
            if (array != null && array[0] != -1L) data.size else -1
        } catch (t: Throwable) {
            -1
        }

    }

    companion object {
        const val TAG = "Track.TrackEventDaoImpl"
        /**
         * Sentinel for queryEvents that means no data_type condition is added.
         */
        const val ANY_DATA_TYPE = -1
    }
}
