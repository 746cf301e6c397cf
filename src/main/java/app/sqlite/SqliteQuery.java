/*
 * SQL text plus its argument count and a way to bind those arguments.
 */
package app.sqlite;

public interface SqliteQuery {
    String getSql();

    int getArgCount();

    void bindTo(SqliteProgram program);
}
