/*
 * Picks device-protected storage on file-based-encryption devices, where that storage is readable
 * before the user unlocks; other devices keep the given context.
 */
package app.storage2;

import android.content.Context;

import android.os.SystemProperties;

public class StorageContextUtils {

    public static final String FILE_BASED_TYPE = "file";
    public static final String CRYPTO_TYPE_PROP = "ro.crypto.type";

    public static Context getStorageContext(Context context) {
        if (isFileBasedEncryption()) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    /**
     * True only when ro.crypto.type equals "file".
     */
    public static boolean isFileBasedEncryption() {
        return FILE_BASED_TYPE.equals(SystemProperties.get(CRYPTO_TYPE_PROP));
    }
}
