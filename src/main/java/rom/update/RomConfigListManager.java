/*
 * Reads one named config entry from a content provider and switches the notification-permission
 * channel state, based on how often a prompt was shown and rejected. syncRusState picks one of two
 * cleanup paths from the shown and rejected counts held by NotifiPermissionManager. cleanPgData
 * also registers a broadcast receiver for the config-update action. The static receiver and its
 * registered flag are shared state, changed only inside the synchronized register and unregister
 * methods. queryFiltrateConfig reads the md5 and xml columns of the first row whose filtername
 * matches the key, and wraps them in a ConfigSnapshot.
 */
package rom.update;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import app.db3.NotificationWhiteListStore;
import app.log.McsLog;
import androidx.core.content.ContextCompat;
import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.addition.notifi.NotifiPermissionManager;
import com.heytap.mcs.biz.statistics.OplusStatistics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import notify.whitelist.NotificationWhiteListCache;

public class RomConfigListManager {
    /**
     * getFiltrateConfig passes this key as the filtername selection argument.
     */
    public static final String CONFIG_KEY_NOTIFICATION = "sys_notificationmanager_config_list";
    public static final String FILTER_NAME_NOTIFICATION = "sys_notificationmanager_config_list";
    public static final String TAG = "RusConfigListManager";
    public static final String PERMISSION_COMPONENT_SAFE = "oplus.permission.OPLUS_COMPONENT_SAFE";
    public static final String ACTION_ROM_UPDATE_SUCCESS = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    public static final String EXTRA_CONFIG_LIST = "ROM_UPDATE_CONFIG_LIST";
    public static final String UPDATE_LIST_URI_STRING = "content://com.oplus.romupdate.provider.db/update_list";
    public static final String COLUMN_XML = "xml";
    public static final String COLUMN_MD5 = "md5";
    /**
     * Built from the same text as UPDATE_LIST_URI_STRING; it is used both to acquire the provider
     * client and as the query target.
     */
    public static final Uri UPDATE_LIST_URI = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    /**
     * One shared instance, so unregisterReceiver removes the same object that registerReceiver
     * added.
     */
    public static final BroadcastReceiver receiver = new RomUpdateReceiver();
    /**
     * Volatile so reads see the latest value; it is written only inside the synchronized register
     * and unregister methods.
     */
    public static volatile boolean registered = false;

    /**
     * 根据显示逻辑同步通道开关数据
     *
     * @param context 上下文
     */
    public static void syncRusState(Context context) {
        // Example: shown 2 and rejected 1 runs cleanPgData; shown 1 and rejected 2 runs
        // cleanRusData; any other pair of counts changes nothing.
        if (2 == NotifiPermissionManager.getInstance().getShownCount()) {
            if (NotifiPermissionManager.getInstance().getRejectedCount() == 1) {
                cleanPgData();
            }
        } else if (1 == NotifiPermissionManager.getInstance().getShownCount()) {
            if (NotifiPermissionManager.getInstance().getRejectedCount() == 2) {
                cleanRusData(context);
            }
        }
    }

    public static void cleanPgData() {
        // The receiver is registered first so later config-update broadcasts arrive; repeat calls
        // do not register it twice.
        registerReceiver();
        NotifiPermissionManager.getInstance().markDismissed();
        // Saved choice 2 is recorded unconditionally here, unlike cleanRusData, which records 1
        // only when both of its cleanups succeed.
        NotifiPermissionManager.getInstance().setSavedChoice(2);
        if (McsLog.isLogEnabled()) {
            McsLog.d(TAG, "cleanPGData()");
        }
    }

    /**
     * @param context 上下文
     */
    public static void cleanRusData(Context context) {
        NotifiPermissionManager.getInstance().resetDaily();
        NotifiPermissionManager.getInstance().markDismissed();
        // Both cleanups run as separate statements, so the database is cleared even when clearing
        // the cache fails.
        boolean clearRusCache = NotificationWhiteListCache.clearCache(context);
        boolean clearRusDb = NotificationWhiteListStore.deleteAllTableItems();
        // On failure the saved choice is left as it was and a channel-change failure is reported
        // to statistics, but resetDaily and markDismissed have already run.
        if (clearRusCache && clearRusDb) {
            NotifiPermissionManager.getInstance().setSavedChoice(1);
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "cleanRusData success");
            }
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.d(TAG, "cleanRusData fail");
            }
            OplusStatistics.channelChangeFailed(context, "rus_to_pangu");
        }
    }

    /**
     * Get Filtrate app data from provider
     */
    @Nullable
    public static ConfigSnapshot queryFiltrateConfig(@NonNull Context context, @NonNull String configListKey) {
        String xmlData = null;
        String md5 = null;
        // Order does not matter, because the columns are looked up by name below.
        String[] projection = new String[]{"md5", "xml"};
        String[] selectionArgs = new String[]{configListKey};
        // try-with-resources closes the provider client and the cursor. Any exception, including
        // one from a missing provider client, is logged and leads to a null result.
        try (ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(UPDATE_LIST_URI);
             Cursor query = client.query(UPDATE_LIST_URI, projection, "filtername=?", selectionArgs, null)) {
            // A null or empty cursor leaves xmlData null, so the method returns null.
            if (query == null || query.getCount() <= 0) {
                if (McsLog.isLogEnabled()) {
                    McsLog.e(TAG, "The Filtrate app cursor is null !!!");
                }
            } else {
                int md5id = query.getColumnIndex("md5");
                int xmlId = query.getColumnIndex("xml");
                // Moves from before the first row onto the first row; any further matching rows
                // are ignored.
                query.moveToNext();
                xmlData = query.getString(xmlId);
                md5 = query.getString(md5id);
                if (McsLog.isLogEnabled()) {
                    McsLog.d(TAG, "The Filtrate md5 is " + md5);
                }
            }
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.e(TAG, "We can not get Filtrate app data from provider,because of " + e.getMessage());
            }
        }
        // Null when there was no row, the query threw, or the xml value was null; md5 may still be
        // null in a returned snapshot.
        if (xmlData == null) {
            return null;
        }
        return new ConfigSnapshot(xmlData, md5);
    }

    /**
     * 获取通知栏配置白名单
     */
    @Nullable
    public static ConfigSnapshot getFiltrateConfig() {
        return queryFiltrateConfig(BaseApplication.getAppContext(), CONFIG_KEY_NOTIFICATION);
    }

    /**
     * 注册 ROM 配置更新广播
     */
    public static synchronized void registerReceiver() {
        // Repeated calls register only once until unregisterReceiver clears the flag.
        if (!registered) {
            // The flag is set before registering, so concurrent callers waiting on the class lock
            // see it and skip.
            registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_ROM_UPDATE_SUCCESS);
            // Only senders holding the given permission can deliver the broadcast; the null
            // handler means onReceive runs on the main thread.
            ContextCompat.registerReceiver(BaseApplication.getAppContext(), receiver, intentFilter, PERMISSION_COMPONENT_SAFE, null, 2);
        }
    }

    public static synchronized void unregisterReceiver() {
        if (registered) {
            // Cleared first so a later registerReceiver call can register again.
            registered = false;
            BaseApplication.getAppContext().unregisterReceiver(receiver);
        }
    }
}
