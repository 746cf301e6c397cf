/*
 * Provides static helpers around stored token records keyed by package and user, plus device
 * enable and disable requests. Single-record reads, inserts and deletes, and table clearing, all
 * hold the shared lock, so these steps from different threads do not interleave.
 * updateTokensOnDeviceIdChanged walks every stored record, deletes it and asks AppRegisterManager
 * for a fresh token, whose result is only logged. setDeviceState answers through the callback with
 * the manager's codes.
 */
package app.register;

import android.content.Context;
import android.text.TextUtils;

import app.context.AppContextHolder;
import app.deviceid.DeviceIdManager;
import app.log3.Logger2;
import app.network2.NetworkUtil;
import app.network4.NetworkHelper;
import app.network4.ResponseCallback;
import app.result.ApiResult;
import appregister.AppRegisterDbHelper;
import appregister.AppRegisterDbUtil;

import com.heytap.onepush.appregister.model.AppRegisterBean;

import org.json.JSONObject;

public class AppRegisterUtils {
    public static final String TAG = "AppRegisterUtils";
    /**
     * Shared monitor for record reads, inserts, deletes and clearing the table.
     */
    public static final Object lock = new Object();
    public static final String actionTokenBroadcast = "com.heytap.onepush.ACTION_TOKEN_BROADCAST";

    /**
     * An inactive device is answered with code 0 and "Device Inactive.", so callers see the skip
     * as success. An active device without internet capability gets 208. Only an active device
     * with internet capability reaches the server, and that response goes to the callback through
     * deliverResult.
     */
    public static void setDeviceState(Context context, ResponseCallback callback, boolean enable) {
        String tips = (enable ? "Enabled" : "Disabled").concat(" current device");
        if (DeviceIdManager.Holder.getInstance().isActive(false)) {
            if (NetworkUtil.hasInternetCapability(context)) {
                Logger2.warnWithTag(TAG, "Start to " + tips);
                NetworkHelper.getInstance().changeDeviceEnabledState(response -> deliverResult(callback, response), enable);
                return;
            }
            ApiResult result = new ApiResult();
            result.mCode = 208;
            result.mMessage = "Network unAvailable.";
            if (callback != null) {
                callback.onResponse(result);
            }
        } else {
            Logger2.warnWithTag(TAG, "Skip to " + tips + " when device inactive.");
            ApiResult result2 = new ApiResult();
            result2.mCode = 0;
            result2.mMessage = "Device Inactive.";
            if (callback != null) {
                callback.onResponse(result2);
            }
        }
    }

    /**
     * Joins package and user with '#'; for example, "com.example.app" and 10 give
     * "com.example.app#10".
     */
    public static String buildRegisterKey(String packageName, int userId) {
        return packageName + "#" + userId;
    }

    public static void clearTokenCache() {
        synchronized (lock) {
            AppRegisterDbHelper.getInstance().clearTableData();
        }
    }

    /**
     * Returns what deleteByPackageAndUser reports, which AppRegisterManager turns into code 0 or
     * 204.
     */
    public static boolean removeToken(String packageName, int userId) {
        boolean deleteByPackageAndUser;
        synchronized (lock) {
            buildRegisterKey(packageName, userId);
            deleteByPackageAndUser = AppRegisterDbUtil.deleteByPackageAndUser(packageName, userId);
        }
        return deleteByPackageAndUser;
    }

    /**
     * The list is read outside the lock, and each record is deleted before the network check.
     * Without internet capability a record therefore stays deleted and no new token is requested
     * for it; an error is logged and the loop continues.
     */
    public static void updateTokensOnDeviceIdChanged() {
        for (AppRegisterBean bean : AppRegisterDbUtil.getAllAppRegisters()) {
            removeToken(bean.getPackageName(), bean.getUserId());
            if (NetworkUtil.hasInternetCapability(AppContextHolder.getContext())) {
                AppRegisterManager.SingletonHolder.get().retryRegister(bean, response -> logTokenUpdateResult(bean, response));
            } else {
                Logger2.errorWithTagPlain(TAG, "deviceIdChangedUpdateTokens network unavailable update apps token failed.");
            }
        }
    }

    public static void disableDevice(Context context, ResponseCallback callback) {
        setDeviceState(context, callback, false);
    }

    public static void enableDevice(Context context, ResponseCallback callback) {
        setDeviceState(context, callback, true);
    }

    /**
     * Returns null both when no record matches and when the matching record has an empty token, so
     * a non-null result always carries a token.
     */
    public static AppRegisterBean getRegisterBeanByToken(String token) {
        synchronized (lock) {
            AppRegisterBean bean = AppRegisterDbUtil.getAppRegisterByToken(token);
            if (bean == null) {
                return null;
            }
            if (TextUtils.isEmpty(bean.getToken())) {
                return null;
            }
            Logger2.debugWithTag(TAG, "getRegisterBeanByToken: " + bean);
            return bean;
        }
    }

    /**
     * Returns null when no usable token exists, and requestToken treats null as a miss that
     * triggers a server request.
     */
    public static String getTokenFromLocal(String packageName, int userId) {
        synchronized (lock) {
            AppRegisterBean bean = AppRegisterDbUtil.queryAppRegister(packageName, userId);
            if (bean == null) {
                return null;
            }
            if (TextUtils.isEmpty(bean.getToken())) {
                return null;
            }
            Logger2.debugWithTag(TAG, "getTokenFromLocal: " + bean);
            return bean.getToken();
        }
    }

    /**
     * Any existing record is not removed here; handleRegisterResult calls removeToken before this.
     */
    public static void saveRegisterBean(String pkg, String appKey, String appSecret, String token, JSONObject extraJson, int userId, String appSign) {
        synchronized (lock) {
            buildRegisterKey(pkg, userId);
            AppRegisterBean appRegisterBean = new AppRegisterBean();
            appRegisterBean.appKey = appKey;
            appRegisterBean.appSecret = appSecret;
            appRegisterBean.packageName = pkg;
            appRegisterBean.token = token;
            appRegisterBean.userId = userId;
            appRegisterBean.appSign = appSign;
            appRegisterBean.extra = extraJson;
            AppRegisterDbUtil.insertAppRegister(appRegisterBean);
        }
    }

    /**
     * Forwards the result only when a callback was given.
     */
    public static void deliverResult(ResponseCallback callback, ApiResult result) {
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    /**
     * A result counts as failed when its code is not 0 or its content is empty, and its failedType
     * is logged. A null result is logged as empty.
     */
    public static void logTokenUpdateResult(AppRegisterBean bean, ApiResult apiResult) {
        if (apiResult != null) {
            Logger2.debugWithTag(TAG, "deviceIdChangedUpdateTokens update app:" + bean.getPackageName() + " token success");
            if (apiResult.getCode() != 0 || TextUtils.isEmpty(apiResult.getContent())) {
                Logger2.errorWithTagPlain(TAG, "deviceIdChangedUpdateTokens update app:" + bean.getPackageName() + " token failed, err msg = " + apiResult.getFailedType());
                return;
            }
            return;
        }
        Logger2.errorWithTagPlain(TAG, "deviceIdChangedUpdateTokens update app:" + bean.getPackageName() + " token failed, result is empty");
    }
}
