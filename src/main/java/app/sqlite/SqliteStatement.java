/*
 * A compiled statement that binds like a SqliteProgram and can then be run.
 */
package app.sqlite;

public interface SqliteStatement extends SqliteProgram {
    String simpleQueryForString();

    long executeInsert();

    long simpleQueryForLong();

    void execute();

    int executeUpdateDelete();
}
