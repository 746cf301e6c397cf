package app.database;

/**
 * The factory that one DatabaseHelper constructor accepts and ignores; it has no members.
 */
public interface EventBuilderFactory {
}
