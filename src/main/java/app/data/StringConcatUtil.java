/*
 * Joins five strings in order into a new StringBuilder and returns the builder without converting
 * it.
 */
package app.data;

/**
 * 字符串拼接工具类
 */
public final class StringConcatUtil {

    public static StringBuilder concat(String s1, String s2, String s3, String s4, String s5) {
        // A null first string throws NullPointerException here, while later nulls append "null".
        StringBuilder sb = new StringBuilder(s1);
        sb.append(s2);
        sb.append(s3);
        sb.append(s4);
        sb.append(s5);
        return sb;
    }
}
