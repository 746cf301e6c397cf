/*
 * Converts a value to a string and back; either direction may return null.
 */
package app.download.ipc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 对象与字符串之间的序列化
 */
public interface Serializer<T> {
    @Nullable
    String serialize(@NonNull T t);

    @Nullable
    T deserialize(@NonNull String data);
}
