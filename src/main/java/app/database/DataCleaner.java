/*
 * Clears app registration data through the imported AppRegisterStore. When the fully qualified
 * AppRegisterStore singleton reports app registration enabled, it also deletes the app_register
 * rows, either from the local table or through the shared content provider.
 */
package app.database;

import provider.AppRegisterStore;

import android.content.Context;

public class DataCleaner {
    public static void clearAll(Context context) {
        AppRegisterStore.clearAll(context);
    }

    public static void clearRegister(Context context) {
        if (com.heytap.mcs.taldalor.mmkv.AppRegisterStore.InstanceHolder.INSTANCE.isAppRegisterEnabled()) {
            PushMessageDao.deleteTable(context, "app_register");
        }
        // Runs even when the table delete is skipped.
        AppRegisterStore.clearRegister(context);
    }

    public static void clearRemoteAndConfig(Context context) {
        if (com.heytap.mcs.taldalor.mmkv.AppRegisterStore.InstanceHolder.INSTANCE.isAppRegisterEnabled()) {
            DbRemoteUtil.deleteAllAppRegisterData(context);
        }
        AppRegisterStore.clearRegister(context);
    }
}
