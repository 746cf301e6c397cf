/*
 * Appends four strings in order to a caller-supplied StringBuilder, changing that builder in
 * place.
 */
package app.data;

/**
 * 字符串拼接工具类
 */
public final class StringAppendUtil {

    public static void appendParts(StringBuilder sb, String s1, String s2, String s3, String s4) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
    }
}
