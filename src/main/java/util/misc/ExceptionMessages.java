/*
 * Appends an exception's message to the caller's builder, which it changes, and returns the
 * builder's whole text. A null message appends "null".
 */
package util.misc;

public final class ExceptionMessages {
    public static String appendMessage(Exception e, StringBuilder stringBuilder){
        stringBuilder.append(e.getMessage());
        return stringBuilder.toString();
    }
}
