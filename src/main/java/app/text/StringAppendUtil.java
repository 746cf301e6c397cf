/*
 * Appends two int values and two String values to a caller's builder, in argument order.
 */
package app.text;

public final class StringAppendUtil {
    /**
     * StringBuilder appends a null String as the text "null", and appends each int in decimal
     * form.
     */
    public static void appendParts(StringBuilder builder, int part1, String part2, int part3, String part4) {
        builder.append(part1);
        builder.append(part2);
        builder.append(part3);
        builder.append(part4);
    }
}
