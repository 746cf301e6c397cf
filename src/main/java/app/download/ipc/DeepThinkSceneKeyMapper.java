/*
 * Builds a String-keyed TieredStorageCache whose backing storage is a DatabaseStorage on the given
 * table, with the given key and serializer passed straight through to it.
 */
package app.download.ipc;

import android.content.Context;

import app.cache.tiered.TieredStorageCache;
import androidx.annotation.NonNull;
import app.storage.DatabaseStorage;

/**
 * 以String为键的缓存，数据由DatabaseStorage保存。
 */
public class DeepThinkSceneKeyMapper<T> extends TieredStorageCache<String, T> {
    public DeepThinkSceneKeyMapper(@NonNull Context context,
                                   @NonNull final String tableName,
                                   @NonNull final String key,
                                   @NonNull Serializer<T> serializer) {
        super(new DatabaseStorage<>(context, tableName, key, serializer));
    }
}
