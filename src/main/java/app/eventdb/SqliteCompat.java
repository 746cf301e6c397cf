/*
 * Provides init, which openDatabase calls before building open params; it does nothing.
 */
package app.eventdb;

public final class SqliteCompat {

    // Intentionally empty.
    public static void init() {
    }

}
