package app.download.ipc;

import compat.annotations.n0_2;
import compat.annotations.p0_2;

/**
 * 对象与字符串之间的序列化
 */
public interface Serializer<T> {
    /**
     * Converts between T and the String form that storage keeps.
     */
    @p0_2
    String serialize(@n0_2 T t);

    @p0_2
    T deserialize(@n0_2 String data);
}
