package com.heytap.codec.omtt;

/**
 * Ends the toString() builders: appends the last value and the closing character.
 */
public final class OmttToStringHelper {

    public static String appendAndBuild(StringBuilder sb, long value, char closing) {
        sb.append(value);
        sb.append(closing);
        return sb.toString();
    }

    public static String appendClosing(StringBuilder sb, long value, char closing) {
        return appendAndBuild(sb, value, closing);
    }
}
