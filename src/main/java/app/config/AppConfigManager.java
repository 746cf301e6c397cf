/*
 * Stores and updates per-app, per-user config records with a switch state through the app-service
 * database helpers. updateAppConfig is the single write path: it inserts a record when none exists
 * for the package and user, and otherwise updates the existing one. Every other method feeds it or
 * reads from the same store, and most of them take the user from AppContextHolder. A single shared
 * instance is reached through getInstance.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.db2.AppServiceDbUtil;
import app.db2.DeviceIdProvider;

import app.log.McsLog;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import com.heytap.mcs.cipher.OplusCipherKeyManager;
import com.heytap.mcs.opush.model.appconfig.AppConfigBean;

import app.context.AppContextHolder;

import java.util.Iterator;

import org.json.JSONObject;

public class AppConfigManager {

    public static final String TAG = "a";

    public AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Looks up the record by package and user. If there is none, it inserts a new bean carrying
     * the given status. Otherwise it changes only the switch state and updates the row. Either way
     * the returned bean reflects what was written, so calling it twice with the same arguments
     * leaves one row.
     */
    public final AppConfigBean updateAppConfig(Context context, String packageName, int status, int userID) {
        AppConfigBean bean = AppServiceDbUtil.getAppConfig(packageName, userID);
        if (bean == null) {
            bean = new AppConfigBean();
            bean.appPackage = packageName;
            bean.userId = userID;
            bean.switchState = status;
            AppServiceDbUtil.insertAppConfig(context, bean);
        } else {
            bean.setSwitchState(status);
            AppServiceDbUtil.updateAppConfig(context, bean);
        }
        return bean;
    }

    /**
     * Upserts four browser packages with switch state 1 for the current user. Two of the package
     * names come from OplusCipherKeyManager rather than literals, and each call is an independent
     * write.
     */
    public void addDefaultBrowsers(Context context) {
        updateAppConfig(context, "com.android.browser", 1, AppContextHolder.getUserId());
        updateAppConfig(context, "com.heytap.browser", 1, AppContextHolder.getUserId());
        updateAppConfig(context, OplusCipherKeyManager.getInstance().getComNeaBrowser(), 1, AppContextHolder.getUserId());
        updateAppConfig(context, OplusCipherKeyManager.getInstance().getComColBrowser(), 1, AppContextHolder.getUserId());
    }

    /**
     * Resets the notification switch to the stored switch state only when the two differ and the
     * notification switch is not 0. For example, notification 2 and switch 1 becomes 1, while
     * notification 0 is left alone. After a reset, the event count for the package is set to 0. A
     * missing record or no difference only logs.
     */
    public void onDataCleared(Context context, String packageName, int userId) {
        AppConfigBean bean = AppServiceDbUtil.getAppConfig(packageName, userId);
        if (bean != null && bean.getNotificationSwitch() != bean.getSwitchState() && bean.getNotificationSwitch() != 0) {
            bean.setNotificationSwitch(bean.getSwitchState());
            AppServiceDbUtil.updateAppConfig(context, bean);
            if (McsLog.isLogEnabled()) {
                McsLog.debug("AppConfigManager DataClearReceiver finish");
            }
            DeviceIdProvider.updateEventCount(context, packageName, 0, userId);

        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("AppConfigManager bean is null or no need to update");
            }
        }
    }

    /**
     * Expects a JSON object mapping package names to integer strings, for example {"pkg":"1"},
     * with each entry upserted for the current user. A non-string value fails the cast and a
     * non-numeric string fails parseInt. Either exception ends the loop and is logged, and entries
     * already written stay written.
     */
    public void updateDefaultAppNotificationSwitch(Context context, String defaultAppStr) {
        if (TextUtils.isEmpty(defaultAppStr)) return;
        try {
            JSONObject jsonObject = new JSONObject(defaultAppStr);
            Iterator<String> keys = jsonObject.keys();
            String key;
            String value;
            while (keys.hasNext()) {
                key = keys.next();
                value = (String) jsonObject.get(key);
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(TAG, "AppConfigManager--updateDefaultAppNotificationSwitch: key : " + key + "  value : " + value);
                }
                updateAppConfig(context, key, Integer.parseInt(value), AppContextHolder.getUserId());
            }
        } catch (Exception e) {
            String tag = TAG;
            ErrorLogger.logException(e, new StringBuilder("AppConfigManager--updateDefaultAppNotificationSwitch:"), tag);
        }
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which happens
     * on the first getInstance call.
     */
    public static class InstanceHolder {
        public static final AppConfigManager INSTANCE = new AppConfigManager();

        public static AppConfigManager get() {
            return INSTANCE;
        }
    }
}
