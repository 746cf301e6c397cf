/*
 * The target for positional binding; SimpleSqliteQuery.bindArg chooses among these methods by
 * value type.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {
    void clearBindings();

    void bindString(int index, String value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindDouble(int index, double value);
}
