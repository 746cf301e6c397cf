/*
 * Concatenates prefix and content, then appends the single connector character at the end.
 */
package text;

/**
 * 文本拼接工具类
 */
public final class TextJoiner {

    public static String join(String prefix, String content, char connector) {
        return new StringBuilder(prefix).append(content).append(connector).toString();
    }
}
