/*
 * Lets other processes read and change track data held by this process's per-module database
 * layer, through a ContentProvider. Reads arrive through query: the first path segment picks which
 * list is copied row by row into a CursorWindow and returned as a windowed cursor. Writes arrive
 * through update: the second segment names the operation, and the ContentValues carry its
 * arguments. Write results return through notifyChange on a URI that invokeCallBackInfo builds
 * from the module id, method name, callbackID, a type tag and the encoded result, so callers must
 * listen for that URI. Removal, try-count updates and close are handed to queueTask, while the
 * other writes and all queries run directly on the calling thread.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.CursorWindow
import android.net.Uri
import com.heytap.nearx.track.TrackEnvironment
import com.heytap.nearx.track.TrackModule
import com.heytap.nearx.track.internal.common.FlushManager
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.common.queuetask.QueueTask
import com.heytap.nearx.track.internal.logging.log
import com.heytap.nearx.track.internal.storage.TrackDbManager
import com.heytap.nearx.track.internal.storage.data.ITrackMetaBean
import com.heytap.nearx.track.internal.upload.UploadManager
import com.heytap.nearx.track.internal.utils.EncodeUtils
import com.heytap.nearx.track.internal.utils.ParseUtils

/**
 * Description:  multi-process data access
 */
class DataProvider : ContentProvider() {
    /**
     * Shared by removeTrackMetaBeanList, updateUploadtryCount and close; every task they enqueue
     * calls finish() as the last step of run.
     */
    private val queueTask = QueueTask()

    /**
     * Column names here are read by position, so their order must match the column indices written
     * in createTrackAccountDataCursor (for example, failRequestReason is column 6).
     */
    class TrackAccountDataWindowedCursor(window: CursorWindow) : AbstractWindowedCursor() {
        override fun getCount(): Int {
            // One row is allocated per account, so this equals the number of accounts copied.
            return window.numRows
        }

        override fun getColumnNames(): Array<String> {
            return arrayOf("_id", "startTime", "endTime", "postCount", "successRequestCount", "failRequestCount", "failRequestReason")
        }

        init {
            // The cursor reads straight from the window filled by this provider, so it needs no
            // query logic of its own.
            setWindow(window)
        }
    }

    /**
     * The 12 names line up with column indices 0 to 11 written in createITrackMetaBeanCursor;
     * reordering either side mislabels values.
     */
    class ITrackMetaBeanWindowedCursor(window: CursorWindow) : AbstractWindowedCursor() {
        override fun getCount(): Int {
            return window.numRows
        }

        override fun getColumnNames(): Array<String> {
            return arrayOf("_id",
                    "eventType",
                    "eventId",
                    "eventTime",
                    "eventCount",
                    "appVersion",
                    "access",
                    "sequenceId",
                    "uploadTryCount",
                    "sessionId",
                    "eventInfo",
                    "eventExtField")
        }

        init {
            setWindow(window)
        }
    }

    override fun onCreate(): Boolean {
        val context: Context? = context
        // Outside the main process ContextManager is set up here from the application context,
        // which invokeCallBackInfo later needs for its content resolver.
        if (!TrackEnvironment.isMainProcess) {
            context?.let { ContextManager.init(it.applicationContext as Application) }
        }
        // Returning true reports that the provider loaded.
        return true
    }

    /**
     * Path layout is method first, then module id; for example, takeoutAccountToUpload/5/1000/20
     * queries module 5 with 20 and 1000.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        "DataProvider  query   Uri is $uri".log("ProcessData")
        //form  content://[module]/[method]/[module id]/...
        val paths = uri.pathSegments
        var cursor: Cursor? = null
        // An unknown method matches no branch, so the method returns a null cursor; an empty path
        // makes paths[0] throw.
        when (paths[0]) {
            //form  content://[module]/queryTrackMetaBeanList/[module id]/...
            "queryTrackMetaBeanList" -> {
                cursor = createITrackMetaBeanCursor(paths)

            }
            //form  content://[module]/takeoutAccountToUpload/[module id]/...
            "takeoutAccountToUpload" -> {
                cursor = createTrackAccountDataCursor(paths)
            }
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Writes do not use insert; all of them go through update.
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        "DataProvider  update   Uri is $uri and value is $values ".log("ProcessData")

        // Unlike query, the module id comes first here and the method second.
        val paths = uri.pathSegments
        //uri path
        val moduleId = paths[0]
        val method = paths[1]
        // Null values skip every operation, including close, which needs none.
        if (values == null) {
            return 0
        }
        when (method) {
            //form  content://[module]/[module id]/insertOrUpdateAccount/...
            "insertOrUpdateAccount" -> insertOrUpdateAccount(moduleId, values)

            //form  content://[module]/[module id]/startUpload/...
            "startUpload" -> startUpload(moduleId, values)

            //form  content://[module]/[module id]/insertTrackMetaBeanList/...
            "insertTrackMetaBeanList" -> insertTrackMetaBeanList(moduleId, values)

            //form  content://[module]/[module id]/removeTrackMetaBeanList/...
            "removeTrackMetaBeanList" -> removeTrackMetaBeanList(moduleId, values)

            //form  content://[module]/[module id]/updateUploadtryCount/...
            "updateUploadtryCount" -> updateUploadtryCount(moduleId, values)

            //form  content://[module]/[module id]/clearOverdueData/...
            "clearOverdueData" -> clearOverdueData(moduleId, values)

            //form  content://[module]/[module id]/clearOverdueNotCoreData/...
            "clearOverdueNotCoreData" -> clearOverdueNotCoreData(moduleId, values)

            //form  content://[module]/[module id]/close/...
            "close" -> close(moduleId)
        }

        // Always 0; callers get real results from the notifyChange callback instead.
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Deletion goes through update methods such as removeTrackMetaBeanList, so this does
        // nothing.
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     *Description: Trigger history data processing and upload
     */
    private fun startUpload(moduleId: String, values: ContentValues) {
        val isContainRealtime = values.getAsBoolean("isContainRealtime")
        val trackNum = values.getAsInteger("TrackNum")
        val module = TrackModule.getModule(moduleId.toLong())

        "Not main process need upload  moduleID $moduleId trackNum $trackNum  isContainRealtime  $isContainRealtime  ".log("RealTimeDataReceiver")

        // If the module is full for the given trackNum, everything is flushed and the module
        // reset; otherwise real-time data uploads only this module, and in any other case nothing
        // happens.
        if (module.isFull(trackNum)) {
            FlushManager.flush()
            module.reset()
        } else if (isContainRealtime) {
            "moduleId=[$moduleId], realTimeData, upload soon inMainProcess".log("RealTimeDataReceiver")
            UploadManager.uploadModules(listOf(moduleId.toLong()))
        }
    }

    /**
     *Description: Insert or update accounts
     */
    private fun insertOrUpdateAccount(moduleId: String, values: ContentValues) {
        // The account is built from the whole ContentValues, and no callback is sent.
        getTrackDataDbMainIO(moduleId).updateAccount(ParseUtils.parseAccount(values))
    }

    /**
     *Description: Delete expired data
     */
    private fun clearOverdueData(moduleId: String, values: ContentValues) {
        val trackDataDbMainIO = getTrackDataDbMainIO(moduleId)
        // Both times come from the caller's values, and the deleted count is reported back tagged
        // "Int".
        val deleteSize = trackDataDbMainIO.clearOverdue(values.getAsLong("overdueTime"), values.getAsLong("ntpTime"))
        invokeCallBackInfo(moduleId, values, "Int", deleteSize, "clearOverdueData")
    }

    /**
     *Description: Delete expired non core event data
     */
    private fun clearOverdueNotCoreData(moduleId: String, values: ContentValues) {
        val trackDataDbMainIO = getTrackDataDbMainIO(moduleId)
        val deleteSize = trackDataDbMainIO.clearOverdue(values.getAsLong("overdueTime"), values.getAsLong("ntpTime"))
        // The method segment of the callback URI lets the caller tell this result apart from
        // clearOverdueData.
        invokeCallBackInfo(moduleId, values, "Int", deleteSize, "clearOverdueNotCoreData")
    }

    /**
     *Description: Insert data
     */
    private fun insertTrackMetaBeanList(moduleId: String, values: ContentValues) {
        // "size" is a decimal string; keys "0" to size-1 each hold one serialized bean. For
        // example, with size 3 and an entry "1" that parses to null, only 2 beans are inserted.
        val size = values.getAsString("size").toInt()
        val beanList = arrayListOf<ITrackMetaBean>()
        for (i in 0 until size) {
            val bean = ParseUtils.parseBean(values.getAsString(i.toString())) as ITrackMetaBean?
            bean?.let { beanList.add(it) }
        }
        // This runs on the caller's thread, not through queueTask, and the insert count comes back
        // through the callback.
        getTrackDataDbMainIO(moduleId).insertList(beanList) { invokeCallBackInfo(moduleId, values, "Int", it, "insertTrackMetaBeanList") }
    }


    /**
     *Description: Delete data
     */
    private fun removeTrackMetaBeanList(moduleId: String, values: ContentValues) {
        // Parsing and removal both happen inside the task, so update returns before any bean is
        // removed.
        queueTask.enqueue(object : QueueTask.Task() {
            override fun run() {
                val size = values.getAsString("size").toInt()
                val beanList = arrayListOf<ITrackMetaBean>()
                for (i in 0 until size) {
                    val bean = ParseUtils.parseBean(values.getAsString(i.toString())) as ITrackMetaBean?
                    bean?.let { b -> beanList.add(b) }
                }
                // The removed count is passed to the callback, tagged with this method's name.
                getTrackDataDbMainIO(moduleId).removeList(beanList) { invokeCallBackInfo(moduleId, values, "Int", it, "removeTrackMetaBeanList") }
                // finish runs once removeList has been called, whether or not its callback has
                // fired yet.
                this.finish()
            }
        })


    }

    /**
     *Description: Update the number of upload attempts
     */
    private fun updateUploadtryCount(moduleId: String, values: ContentValues) {
        // Beans are parsed from the same numbered keys as in insertTrackMetaBeanList, but inside a
        // queued task.
        queueTask.enqueue(object : QueueTask.Task() {
            override fun run() {
                val size = values.getAsString("size").toInt()
                val beanList = arrayListOf<ITrackMetaBean>()
                for (i in 0 until size) {
                    val bean = ParseUtils.parseBean(values.getAsString(i.toString())) as ITrackMetaBean?
                    bean?.let { b -> beanList.add(b) }
                }
                getTrackDataDbMainIO(moduleId).updateUploadTryCount(beanList) { invokeCallBackInfo(moduleId, values, "Int", it, "updateUploadtryCount") }
                this.finish()
            }
        })

    }

    /**
     * Get the database processing class of the module
     */
    @Synchronized
    private fun getTrackDataDbMainIO(moduleId: String): TrackDataDbMainIO {
        return TrackDbManager.instance.getDbMainIO(moduleId.toLong())
    }

    /**
     * Notify processing results
     */
    private fun invokeCallBackInfo(moduleId: String, values: ContentValues, type: String?, result: Any?, method: String) {
        // For example, module 5 with callbackID abc and result 3 gives
        // baseUri/5/insertTrackMetaBeanList/abc/Int/ followed by encode("3"). A null type or
        // result becomes "unknown", and a null resolver sends nothing.
        val contentResolver = ContextManager.context.contentResolver
        contentResolver?.let {
            it.notifyChange(Uri.parse(DataProviderUri.baseUri + "/" + moduleId + "/" + method + "/" + values.getAsString("callbackID") + "/" + (type ?: "unknown") + "/" + EncodeUtils.encode(result?.toString() ?: "unknown")), null)
        }
    }

    //closes the database
    private fun close(moduleId: String) {
        // Close is queued on the same queueTask as removal and try-count updates instead of
        // running on the caller's thread.
        queueTask.enqueue(object : QueueTask.Task() {
            override fun run() {
                getTrackDataDbMainIO(moduleId).close()
                this.finish()
            }
        })

    }

    private fun createTrackAccountDataCursor(paths: List<String>): Cursor? {
        // paths[1] is the module id; paths[3] is passed as the Int first argument and paths[2] as
        // the Long second.
        val trackAccountData = getTrackDataDbMainIO(paths[1]).queryAccountData(paths[3].toInt(), paths[2].toLong())
        var cursor: TrackAccountDataWindowedCursor? = null
        // A null result gives a null cursor, while an empty list gives a cursor with zero rows.
        if (trackAccountData != null) {
            val window = CursorWindow("TrackAccountData")
            // Seven columns match TrackAccountDataWindowedCursor's names; each row is allocated
            // before its cells are written at index i.
            window.setNumColumns(7)
            for (i in trackAccountData.indices) {
                window.allocRow()
                val account = trackAccountData[i]
                window.putLong(account._id, i, 0)
                window.putLong(account.startTime, i, 1)
                window.putLong(account.endTime, i, 2)
                window.putLong(account.postCount, i, 3)
                window.putLong(account.successRequestCount, i, 4)
                window.putLong(account.failRequestCount, i, 5)
                window.putString(account.failRequestReason, i, 6)
            }
            cursor = TrackAccountDataWindowedCursor(window)
        }
        return cursor
    }

    private fun createITrackMetaBeanCursor(paths: List<String>): Cursor? {
        var cursor: ITrackMetaBeanWindowedCursor? = null
        // paths[4] names the bean class; if loading it throws, clazz is null and a null cursor is
        // returned.
        val clazz: Class<out ITrackMetaBean>? = try {
            Class.forName(paths[4]) as Class<out ITrackMetaBean>
        } catch (e: Exception) {
            null
        }
        clazz?.let {
            // Here paths[2] is the Long first argument and paths[3] the Int second, the reverse of
            // the account query.
            val trackBeanList = getTrackDataDbMainIO(paths[1]).queryMetaBeans(paths[2].toLong(), paths[3].toInt(), it)
            if (trackBeanList != null) {
                val window = CursorWindow("TrackAccountData")
                // Twelve columns, written in the same order as ITrackMetaBeanWindowedCursor's
                // names.
                window.setNumColumns(12)
                for (i in trackBeanList.indices) {
                    window.allocRow()
                    val bean = trackBeanList[i]
                    window.putLong(bean._id, i, 0)
                    window.putString(bean.eventType, i, 1)
                    window.putString(bean.eventId, i, 2)
                    window.putLong(bean.eventTime, i, 3)
                    window.putLong(bean.eventCount, i, 4)
                    window.putString(bean.appVersion, i, 5)
                    window.putString(bean.access, i, 6)
                    window.putString(bean.sequenceId, i, 7)
                    window.putLong(bean.uploadTryCount, i, 8)
                    window.putString(bean.sessionId, i, 9)
                    window.putString(bean.eventInfo, i, 10)
                    window.putString(bean.eventExtField, i, 11)
                }
                cursor = ITrackMetaBeanWindowedCursor(window)
            }
        }
        return cursor
    }

}
