/*
 * Declares the operations that a handle to an SQLite database exposes. These cover transactions,
 * queries returning a Cursor, compiled statements, inserts and updates with an int conflict
 * algorithm, the schema version, size and page settings, write-ahead logging, and lock checks. A
 * query can be given as a raw SQL string or as a SqliteQuery, which supplies its SQL through
 * getSql and its arguments through bindTo. Closing goes through Closeable.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

public interface SqliteDatabaseHandle extends Closeable {
    void beginTransaction();

    void setMaxSqlCacheSize(int nMaxCacheSize);

    void setMaximumSize(long numBytes);

    long setPageSize(long numBytes);

    void beginTransactionWithListener(SQLiteTransactionListener listener);

    boolean isDbLockedByCurrentThread();

    void endTransaction();

    boolean needUpgrade(int newVersion);

    void setLocale(Locale locale);

    /**
     * Takes a SqliteQuery rather than a string, so the SQL text and its bound arguments come
     * together from one object.
     */
    Cursor query(SqliteQuery query);

    boolean yieldIfContendedSafely(long sleepAfterYieldDelay);

    Cursor rawQueryWithArgs(String sql, Object[] bindArgs);

    SqliteStatement compileStatement(String sql);

    boolean isDbLockedByOtherThreads();

    String getPath();

    int getVersion();

    int update(String table, String whereClause, Object[] whereArgs);

    /**
     * Callers must be on API level 16 or higher; the annotation lets lint flag calls from older
     * levels.
     */
    @RequiresApi(
            api = 16
    )
    void setForeignKeyConstraintsEnabled(boolean enable);

    boolean isOpen();

    void setTransactionSuccessful();

    long getLastInsertRowId();

    /**
     * Unlike update, this variant takes the new column values as ContentValues and a conflict
     * algorithm as a plain int.
     */
    int updateWithOnConflict(String table, int conflictAlgorithm, ContentValues value, String whereClause, Object[] whereArgs);

    List<Pair<String, String>> getAttachedDbs();

    @RequiresApi(
            api = 16
    )
    void disableWriteAheadLogging();

    boolean inTransaction();

    void execSQL(String sql) throws SQLException;

    boolean isReadOnly();

    Cursor rawQuery(String sql);

    long insert(String table, int conflictAlgorithm, ContentValues value) throws SQLException;

    void execSQL(String sql, Object[] bindArgs) throws SQLException;

    void setVersion(int version);

    /**
     * Same as query, plus a CancellationSignal for stopping the query; this also needs API 16 or
     * higher.
     */
    @RequiresApi(
            api = 16
    )
    Cursor queryWithSignal(SqliteQuery query, CancellationSignal cancellationSignal);

    void beginTransactionNonExclusive(SQLiteTransactionListener listener);

    long getMaximumSize();

    boolean isWriteAheadLoggingEnabled();

    boolean isDatabaseIntegrityOk();

    void enableWriteAheadLogging();

    @RequiresApi(
            api = 16
    )
    boolean isLocked();
}
