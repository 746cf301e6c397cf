/*
 * Holds the equality and inequality operator strings as mutable static fields.
 */
package app.db3;

public class QueryOperators {
    public static String EQUALS = "=";
    public static String NOT_EQUALS = "!=";
}
