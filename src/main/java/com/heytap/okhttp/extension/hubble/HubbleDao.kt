/*
 * Keeps per-key network statistics rows in a local database and merges new samples into the stored
 * rows. Callers get the shared instance from getInstance and must call init before the first
 * database access, because the database is opened lazily from the stored context.
 * updateHubbleEntity reads the row for a key, deletes it, adds the new counters to it and writes
 * it back. After either write path it passes the context and configs to the uploader. Database
 * errors are caught and logged; readers then return empty lists.
 */
package com.heytap.okhttp.extension.hubble

import android.annotation.SuppressLint
import android.content.Context
import cache.Logger2
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.ITransactionCallback
import com.heytap.baselib.database.TapDatabase
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import config.SwitchConfig
import query.QueryParams

internal class HubbleDao(val logger: Logger2) {

    /**
     * Writes the whole list in one transaction; a row whose key conflicts with a stored one
     * replaces it.
     */
    private class HubbleInsertTask(private val hubbleList: List<HubbleEntity>) : ITransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            db.insert(hubbleList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
            return true
        }
    }

    /**
     * Transaction run by dropAllHubbleData.
     */
    private class HubbleClearTask: ITransactionCallback {
        override fun onTransaction(db: ITapDatabase): Boolean {
            db.delete("", HubbleEntity::class.java)
            return true
        }
    }

    /**
     * The lazy value is computed once, on the first getDatabase call. If context is still null
     * then, null is cached and every later call also gets null, so init must come first.
     */
    private val databaseLazy = lazy {
        context?.let { TapDatabase(it, DbConfig(DB_NAME, DB_VERSION, arrayOf(HubbleEntity::class.java))) }
    }
    /**
     * The uploader is built with this dao and is given the context and configs only after each
     * update is written.
     */
    private val uploader: IHubbleUploader = HubbleUploader(this)

    companion object {
        const val DB_NAME = "hubble.db"
        const val DB_VERSION = 1
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var _instance: HubbleDao? = null

        // Double-checked locking with the volatile field creates one instance. Only the first
        // caller's logger is kept; loggers passed on later calls are ignored.
        fun getInstance(logger: Logger2): HubbleDao? {
            if (_instance == null) {
                synchronized((HubbleDao::class.java)) {
                    if (_instance == null) {
                        _instance = HubbleDao(logger)
                    }
                }
            }
            return _instance
        }

        // getDatabase forces the lazy database to open if it has not opened yet, and then it is
        // closed. Clearing the field makes the next getInstance build a new dao with a new lazy
        // database.
        internal fun close() {
            _instance?.getDatabase()?.close()
            _instance = null
        }
    }

    private var context: Context? = null
    private var statConfig: HttpStatConfig? = null
    private var heyCenter: HeyCenter? = null

    fun init(context: Context, heyCenter: HeyCenter, statConfig: HttpStatConfig) {
        // The context is kept from the first call only, and it is stored as the application
        // context; heyCenter and statConfig are replaced on every call.
        if (this.context == null) {
            this.context = context.applicationContext
        }
        this.heyCenter = heyCenter
        this.statConfig = statConfig
    }

    fun getDatabase(): TapDatabase? {
        return databaseLazy.value
    }

    fun addHubbleList(hubbleList: List<HubbleEntity>) {
        try {
            getDatabase()?.doTransaction(HubbleInsertTask(hubbleList))
        } catch (e: Exception) {
            logger.d("HubbleLog", "HubbleDao: addHubbleList sqlite error")
        }
    }

    fun dropAllHubbleData() {
        try {
            getDatabase()?.doTransaction(HubbleClearTask())
        } catch (e: Exception) {
            logger.d("HubbleLog", "HubbleDao: dropAllHubbleData sqlite error")
        }
    }

    fun updateHubbleEntity(newEntity: HubbleEntity) {
        //  开关关闭时不记录
        val config = SwitchConfig.getConfig(logger) ?: return
        if (!config.enabled) {
            return
        }
        logger.info("HubbleLog", "HubbleDao: updateHubbleEntity")
        try {
            val key = newEntity.key
            getDatabase()?.doTransaction(object : ITransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // This read goes through getHubbleEntityByKey, which returns an empty list on
                    // error, so a failed read takes the insert path.
                    val hubbleList = getHubbleEntityByKey(key)
                    if (hubbleList.isEmpty()) {
                        db.insert(listOf(newEntity), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                        uploader.initWithCenter(context, heyCenter, statConfig, logger)
                        return true
                    }
                    // Single quotes are doubled so that the key stays inside the SQL string
                    // literal; for example, the key a'b becomes 'a''b'.
                    val whereClause = "key = '${key.replace("'", "''")}'"
                    db.delete(whereClause, HubbleEntity::class.java)
                    // Only the first matching row is merged; counters are summed into it.
                    val hubble = hubbleList[0]
                    hubble.apply {
                        dns_cnt += newEntity.dns_cnt
                        dns_fail_cnt += newEntity.dns_fail_cnt
                        dns_suc_cnt += newEntity.dns_suc_cnt
                        dns_tm += newEntity.dns_tm
                        // Max keeps the larger value: a stored 120 and a new 200 give 200, while a
                        // new 90 leaves 120.
                        if (dns_max_tm < newEntity.dns_max_tm) dns_max_tm = newEntity.dns_max_tm
                        // Min keeps the smaller value: a stored 40 and a new 25 give 25.
                        if (dns_min_tm > newEntity.dns_min_tm) dns_min_tm = newEntity.dns_min_tm

                        connect_cnt += newEntity.connect_cnt
                        connect_fail_cnt += newEntity.connect_fail_cnt
                        connect_suc_cnt += newEntity.connect_suc_cnt
                        connect_session_cnt += newEntity.connect_session_cnt
                        connect_tm += newEntity.connect_tm
                        if (connect_max_tm < newEntity.connect_max_tm) connect_max_tm = newEntity.connect_max_tm
                        if (connect_min_tm > newEntity.connect_min_tm) connect_min_tm = newEntity.connect_min_tm

                        connect_300ms_cnt += newEntity.connect_300ms_cnt
                        connect_500ms_cnt += newEntity.connect_500ms_cnt
                        connect_1s_cnt += newEntity.connect_1s_cnt
                        connect_3s_cnt += newEntity.connect_3s_cnt

                        header_cnt += newEntity.header_cnt
                        header_suc_cnt += newEntity.header_suc_cnt
                        header_tm += newEntity.header_tm

                        call_cnt += newEntity.call_cnt
                        call_suc_cnt += newEntity.call_suc_cnt
                        call_tm += newEntity.call_tm

                        call_300ms_cnt += newEntity.call_300ms_cnt
                        call_500ms_cnt += newEntity.call_500ms_cnt
                        call_1s_cnt += newEntity.call_1s_cnt
                        call_3s_cnt += newEntity.call_3s_cnt
                    }
                    // The merged row is inserted again after the delete, so only this single row
                    // remains for the key.
                    db.insert(listOf(hubble), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    uploader.initWithCenter(context, heyCenter, statConfig, logger)
                    return true
                }
            })
        } catch (e: Exception) {
            // Any exception from the transaction ends here and is only logged, never rethrown.
            logger.d("HubbleLog", "HubbleDao: updateDnUnitSet sqlite error")
        }
    }

    fun getHubbleEntityByKey(key: String): List<HubbleEntity> {
        try {
            // The key is bound as an argument here, not spliced into the clause text.
            val queryParam = QueryParams(whereClause = "key = ?", whereArgs = arrayOf(key))
            return getDatabase()?.query(queryParam, HubbleEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger.d("HubbleLog", "HubbleDao: getHubbleEntityByKey sqlite error")
            return emptyList()
        }
    }

    fun getAllHubbleList(): List<HubbleEntity> {
        try {
            val queryParam = QueryParams()
            // The result is an empty list when the database is null or the query throws.
            val hubbleList = getDatabase()?.query(queryParam, HubbleEntity::class.java)
            return hubbleList ?: emptyList()
        } catch (e: Exception) {
            logger.d("HubbleLog", "HubbleDao: getAllHubbleList sqlite error")
            return emptyList()
        }
    }
}
