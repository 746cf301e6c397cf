/*
 * Keeps statistics events that still need handling in one SQLite table, missing_event, indexed on
 * sort_timestamp. Callers reach the database through a process-wide instance that getInstance
 * creates under DB_LOCK. Writes go through a single StorageWriter, which getWriter builds lazily
 * over the writable database under writerLock. The schema is created by onCreate, and no upgrade
 * steps exist for version 1.
 */
package app.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.context.AppContextHolder;
import app.log3.Logger2;
import app.storage2.StorageContextUtils;
import app.storage2.StorageWriter;

//@formatter:off
public class StatisticsDatabase extends SQLiteOpenHelper {

    public static final String TAG = "Database";

    @SuppressLint("StaticFieldLeak")
    public static StatisticsDatabase instance;
    public static final String DATABASE_NAME = "statistics";
    public static final String TABLE_MISSING_EVENT = "missing_event";
    public static final int DATABASE_VERSION = 1;
    /**
     * sort_timestamp defaults to 0, so a row inserted without it sorts ahead of every row with a
     * positive timestamp in the index.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE missing_event(_id INTEGER PRIMARY KEY AUTOINCREMENT, log_tag TEXT, event_id TEXT, event_map_json TEXT, sort_timestamp INT DEFAULT(0));";
    public static final String CREATE_INDEX_SQL = "CREATE INDEX index_missing_event_sort_timestamp ON missing_event(sort_timestamp)";
    public static final String[] CREATE_TABLE_STATEMENTS = new String[] { CREATE_TABLE_SQL };
    public static final String[] CREATE_INDEX_STATEMENTS = new String[] { CREATE_INDEX_SQL };

    /**
     * Additional table create statements; currently none.
     */
    public static final String[] EXTRA_TABLE_STATEMENTS = new String[0];

    /**
     * Additional index create statements; currently none.
     */
    public static final String[] EXTRA_INDEX_STATEMENTS = new String[0];

    /**
     * Static, because it guards the static instance; the per-object writerLock guards only the
     * writer field.
     */
    public static final Object DB_LOCK = new Object();

    public StorageWriter writer;

    public final Object writerLock = new Object();

    public final Context context;

    public StatisticsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Tables must exist before their indexes, so the table loop runs first; the two extra arrays
     * are empty, so their loops do nothing.
     */
    public static void createTables(SQLiteDatabase db) {
        // create tables
        for (String s : CREATE_TABLE_STATEMENTS) {
            db.execSQL(s);
        }

        // create indices for all tables
        for (String s : CREATE_INDEX_STATEMENTS) {
            db.execSQL(s);
        }

        // create additional indices
        for (String s : EXTRA_INDEX_STATEMENTS) {
            db.execSQL(s);
        }

        // create additional tables
        for (String s : EXTRA_TABLE_STATEMENTS) {
            db.execSQL(s);
        }

        // Turn on foreign key support
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    public static StorageWriter getDefaultWriter() {
        return getInstance(AppContextHolder.getContext()).getWriter();
    }

    public static StatisticsDatabase getInstance(Context context) {
        synchronized (DB_LOCK) {
            if (instance == null) {
                // Only the context from the first call is used; later callers get the same
                // instance whatever context they pass.
                instance = new StatisticsDatabase(StorageContextUtils.getStorageContext(context));
            }
            return instance;
        }
    }

    public static Context getAppContext(Context context) {
        return StorageContextUtils.getStorageContext(context);
    }

    public StorageWriter getWriter() {
        synchronized (writerLock) {
            if (writer == null) {
                // The first getWritableDatabase call may run onCreate; holding writerLock means
                // only one writer is ever built.
                writer = new StorageWriter(context, getWritableDatabase());
            }
            return writer;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Logger2.debugWithTag(TAG, "onCreate, create table: " + TABLE_MISSING_EVENT);
            createTables(db);
        } catch (SQLException e) {
            Logger2.errorWithTagAndCausePlain(TAG, "Failed to create db ", e);
            // Rethrown after logging, so the failure reaches whoever opened the database.
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
//@formatter:on
