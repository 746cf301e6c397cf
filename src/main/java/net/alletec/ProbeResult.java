/*
 * Mutable record of one probe run: its source tag, query, elapsed milliseconds and a typed value.
 * It implements Consumer2 so HttpProbe can store a value through accept.
 */
package net.alletec;

import androidx.annotation.NonNull;

import util.functional.Consumer2;

public class ProbeResult<T> implements Consumer2<T> {
    public String source;  // 探测类型，如：DNS/PING/HTTP
    public long rttMillis; // 耗时，-1 表示错误
    public String query;   // 查询的内容
    public T result;       // 探测结果

    public ProbeResult() {}

    /**
     * Argument order here is (source, time, query, r), while create takes (source, query, r,
     * time).
     */
    public ProbeResult(String source, long time, String query, T r) {
        this.source = source;
        this.rttMillis = time;
        this.query = query;
        this.result = r;
    }

    /**
     * Marks the result with rtt -1, the error value noted on rttMillis.
     */
    public static <T> ProbeResult<T> failure(String source, String query, T r) {
        return create(source, query, r, -1);
    }

    public static <T> ProbeResult<T> create(String source, String query, T r, long time) {
        return new ProbeResult<>(source, time, query, r);
    }

    /**
     * Replaces only the value, leaving source, query and rtt unchanged.
     */
    @Override
    public void accept(T s) {
        result = s;
    }

    @NonNull
    @Override
    public String toString() {
        return source + " Report: \n" +
                "qeury=" + query + "\n" +
                "rtt=" + rttMillis + "\n" +
                "result=" + result + ";\n";
    }
}
