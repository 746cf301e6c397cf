/*
 * Wraps an annotation-driven SQLite database behind ITapDatabase. The constructor configures an
 * AnnotationParser from the DatabaseConfig, then builds a framework open helper whose callback
 * runs the parser's create and upgrade SQL. Each public operation checks the thread, opens the
 * writable or readable database, and delegates to DbOperator with the shared parser. Any exception
 * is logged and becomes a 0 or null result. runInTransaction hands its callback a
 * TransactionDatabase bound to the same open database, and execute queues DbTask work on one
 * executor shared by every instance.
 */
package com.oplus.nearx.database

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Looper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.oplus.baselib.utils.Logger
import com.oplus.nearx.database.annotation.parse.AnnotationParser
import com.oplus.nearx.database.annotation.parse.AnnotationParserImpl
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import query.SqlQuery

open class TapDatabase(context: Context, private var dbConfig: DatabaseConfig) : ITapDatabase {

    companion object {

        /**
         * Lives in the companion, so one single-thread executor serves all TapDatabase instances.
         * Tasks from every database therefore run one at a time, in submission order.
         */
        val sExecutor: ExecutorService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Executors.newSingleThreadExecutor()
        }
    }

    private val parser: AnnotationParser

    val dbHelper: SupportSQLiteOpenHelper

    init {
        parser = AnnotationParserImpl()
        // The parser is initialized before the helper exists because the helper's callback asks it
        // for create and upgrade SQL when the database is first opened.
        parser.init(dbConfig.getParseConfig())

        // An Activity is replaced by its application context so the long-lived helper does not
        // keep the Activity reachable.
        val c: Context = if (context is Activity) (context).applicationContext else context
        dbHelper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(c).name(dbConfig.getDbName())
                .callback(OpenHelperCallback(dbConfig.getVersion())).build()
        )
    }

    internal inner class OpenHelperCallback(version: Int) : SupportSQLiteOpenHelper.Callback(version) {
        override fun onCreate(db: SupportSQLiteDatabase) {
            // Runs only when the database is first created; a null list executes nothing.
            val sqls = parser.createTableSqls()
            if (sqls != null) {
                for (sql in sqls) {
                    db.execSQL(sql)
                }
            }
        }

        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Guards against equal or lower versions. For example, old 3 and new 2 returns without
            // executing SQL.
            if (oldVersion >= newVersion) {
                return
            }
            // The parser selects statements from the old version. Upgrading from 1 to 3 passes 1
            // and runs every statement the parser returns in a single pass.
            val sqls = parser.upgradeSqls(oldVersion)
            if (sqls != null) {
                for (sql in sqls) {
                    db.execSQL(sql)
                }
            }
        }
    }

    private fun checkNotMainThread() {
        // The check applies only when the config is in debug mode. Otherwise, main-thread calls
        // proceed without error.
        if (dbConfig.isDebug() && Looper.getMainLooper() == Looper.myLooper()) {
            throw RuntimeException("should not run sqlite on main thread")
        }
    }

    override fun delete(whereClause: String?, classType: Class<*>): Int {
        checkNotMainThread()
        try {
            val db = dbHelper.writableDatabase
            return DbOperator.delete(parser, classType, db, whereClause)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
        }
        // A failure returns 0, which callers cannot tell apart from zero affected rows.
        return 0
    }

    override fun update(values: ContentValues, whereClause: String?, classType: Class<*>): Int {
        checkNotMainThread()
        try {
            val db = dbHelper.writableDatabase
            return DbOperator.update(parser, db, values, classType, whereClause)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
        }
        return 0
    }

    override fun runInTransaction(callback: TransactionCallback) {
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // being logged. This method also skips the main-thread check.
        val db = dbHelper.writableDatabase
        try {
            db!!.beginTransaction()
            // Commits only when the callback reports success
            if (callback.transaction(TransactionDatabase(db, parser))) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            Logger.logException(throwable = e)
        } finally {
            if (db != null) {
                // Runs in finally, so the transaction is ended on every path, including when the
                // callback returns false or throws before the success mark.
                DbTransactionUtil.endTransaction(db)
            }
        }
    }

    override fun close() {
        dbHelper.close()
    }

    override fun execSql(sql: String) {
        checkNotMainThread()
        try {
            val db = dbHelper.writableDatabase
            db.execSQL(sql)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
        }
    }

    override fun insertAll(entityList: List<Any>, insertType: ITapDatabase.InsertType): Array<Long>? {
        checkNotMainThread()
        return try {
            val db = dbHelper.writableDatabase
            DbOperator.insertAll(parser, db, entityList, insertType)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
            // Null signals failure; the result of a successful insert comes from DbOperator
            // unchanged.
            null
        }
    }

    override fun execute(queueExecutor: DbTask) {
        // The Future is discarded, so exceptions are caught and logged inside the task itself. The
        // task receives the outer database, whose thread check passes on this worker thread.
        sExecutor.submit(Runnable {
            try {
                queueExecutor.execute(this@TapDatabase)
            } catch (e: Exception) {
                Logger.logException(throwable = e)
            }
        })
    }

    override fun queryValues(queryParam: SqlQuery, classType: Class<*>): List<ContentValues>? {
        checkNotMainThread()
        return try {
            // Query methods use the readable database, while writes and execSql use the writable
            // one.
            val db = dbHelper.readableDatabase
            DbOperator.queryValues(parser, classType, db, queryParam)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
            null
        }
    }

    override fun <T : Any?> queryBySql(sql: String, classType: Class<T>): List<T>? {
        checkNotMainThread()
        return try {
            val db = dbHelper.readableDatabase
            DbOperator.queryBySql(parser, classType, db, sql)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
            null
        }
    }

    override fun <T : Any?> queryEntities(queryParam: SqlQuery, classType: Class<T>): List<T>? {
        checkNotMainThread()
        try {
            val db = dbHelper.readableDatabase
            return DbOperator.queryEntities(parser, classType, db, queryParam)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
        }
        // Reached only after a logged exception; a successful query returns DbOperator's list
        // directly.
        return null
    }

    override fun rawQuery(sql: String): List<ContentValues>? {
        checkNotMainThread()
        return try {
            val db = dbHelper.readableDatabase
            DbOperator.rawQuery(db, sql)
        } catch (e: Exception) {
            Logger.logException(throwable = e)
            null
        }
    }

    /**
     * Every call goes straight to the transaction's database with no thread check and no catch. A
     * throw therefore propagates to runInTransaction's catch, which skips
     * setTransactionSuccessful. Nesting a transaction, closing, or queueing a task is rejected
     * because each would act outside the open transaction.
     */
    internal inner class TransactionDatabase(
        private val mDb: SupportSQLiteDatabase,
        private val mParser: AnnotationParser
    ) : ITapDatabase {

        override fun update(values: ContentValues, whereClause: String?, classType: Class<*>): Int {
            return DbOperator.update(mParser, mDb, values, classType, whereClause)
        }

        override fun delete(whereClause: String?, classType: Class<*>): Int {
            return DbOperator.delete(mParser, classType, mDb, whereClause)
        }

        override fun runInTransaction(callback: TransactionCallback) {
            throw UnsupportedOperationException("Do not call this method in transaction!")
        }

        override fun close() {
            throw UnsupportedOperationException("Do not call this method in transaction!")
        }

        override fun execSql(sql: String) {
            mDb.execSQL(sql)
        }

        override fun insertAll(entityList: List<Any>, insertType: ITapDatabase.InsertType): Array<Long>? {
            return DbOperator.insertAll(mParser, mDb, entityList, insertType)
        }

        override fun execute(queueExecutor: DbTask) {
            throw UnsupportedOperationException("Do not call this method in transaction!")
        }

        override fun queryValues(queryParam: SqlQuery, classType: Class<*>): List<ContentValues>? {
            return DbOperator.queryValues(mParser, classType, mDb, queryParam)
        }

        override fun <T : Any?> queryBySql(sql: String, classType: Class<T>): List<T>? {
            return DbOperator.queryBySql(mParser, classType, mDb, sql)
        }

        override fun <T : Any?> queryEntities(queryParam: SqlQuery, classType: Class<T>): List<T>? {
            return DbOperator.queryEntities(mParser, classType, mDb, queryParam)
        }

        override fun rawQuery(sql: String): List<ContentValues>? {
            // Raw queries bypass the parser and work only from the SQL text and the transaction's
            // database.
            return DbOperator.rawQuery(mDb, sql)
        }
    }
}
