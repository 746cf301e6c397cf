/*
 * Names content URIs of a shared data provider, and deletes all app registration rows through it.
 */
package app.database;

import app.launch.ExceptionLog;
import app.log.McsLog;

import android.content.Context;
import android.net.Uri;

public class DbRemoteUtil {
    public static final String TAG = "DBRemoteUtil";
    public static final Uri APP_CONFIG_URI = Uri.parse("content://com.heytap.mcs.data.share/app_config");
    public static final Uri APP_REGISTER_URI = Uri.parse("content://com.heytap.mcs.data.share/app_register");
    public static final Uri APP_REGISTER_UPDATE_URI = Uri.parse("content://com.heytap.mcs.data.share/app_register_update");
    public static final Uri APP_DATA_COLLECT_URI = Uri.parse("content://com.heytap.mcs.data.share/app_data_collect");
    public static final Uri APP_REGISTER_COUNT_URI = Uri.parse("content://com.heytap.mcs.data.share/app_register_count");
    public static final Uri APP_CONFIG_COUNT_URI = Uri.parse("content://com.heytap.mcs.data.share/app_config_count");

    /**
     * Passes no selection, so the provider is asked to delete every row at that URI. The returned
     * count is logged, and any exception is logged rather than thrown, so callers cannot tell a
     * failure from a delete that removed nothing.
     */
    public static void deleteAllAppRegisterData(Context context) {
        try {
            int result = context.getContentResolver().delete(APP_REGISTER_URI, null, null);
            McsLog.infoTagged(TAG, "deleteAllAppRegisterDataRemote finish, result:" + result);
        } catch (Exception e) {
            ExceptionLog.logException(e, new StringBuilder("deleteAllAppRegisterDataRemote--Exception"));
        }
    }
}
