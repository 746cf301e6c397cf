package text;

/**
 * Finishes a bean's toString: appends the last value and the closing text, then builds the string.
 */
public final class BeanStringFormatter {

    public static String appendAndBuild(StringBuilder builder, int lastValue, String end) {
        return builder.append(lastValue).append(end).toString();
    }
}
