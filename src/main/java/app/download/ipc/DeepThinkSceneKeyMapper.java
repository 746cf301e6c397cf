package app.download.ipc;

import android.content.Context;

import app.cache.tiered.TieredStorageCache;
import compat.annotations.n0_2;
import app.storage.DatabaseStorage;

/**
 * 以String为键的缓存，数据由DatabaseStorage保存。
 */
public class DeepThinkSceneKeyMapper<T> extends TieredStorageCache<String, T> {
    public DeepThinkSceneKeyMapper(@n0_2 Context context,
                                   @n0_2 final String tableName,
                                   @n0_2 final String key,
                                   @n0_2 Serializer<T> serializer) {
        // The cache is backed by a DatabaseStorage built from these arguments. The serializer
        // turns T into and out of the stored strings.
        super(new DatabaseStorage<>(context, tableName, key, serializer));
    }
}
