/*
 * Initializes MMKV with the context chosen by StorageContextUtils, so its files follow the
 * device's storage type.
 */
package app.storage2;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class StorageInitializer {

    public StorageInitializer(Context context) {
        MMKV.initialize(
                StorageContextUtils.getStorageContext(context)
        );
    }
}
