/*
 * Manages stored tokens, one per package and user. requestToken returns a stored token or fetches
 * one from the server. doRegister sends an unregister request and deletes the stored record. Both
 * first require a non-empty device id and otherwise answer 209 through the callback. Server
 * answers to register requests pass through handleRegisterResult, which replaces the stored record
 * through AppRegisterUtils before handing the result on. Outcomes reach callers only through
 * ResponseCallback as ApiResult codes: 0 success, 204 nothing deleted, 206 no stored record, 208
 * no network and 209 no device id.
 */
package app.register;

import android.content.Context;
import android.text.TextUtils;

import app.deviceid.DeviceIdManager;
import app.log3.Logger2;
import app.network2.NetworkUtil;
import app.network4.NetworkHelper;
import app.network4.ResponseCallback;
import app.push.message2.RegisterParams;
import app.result.ApiResult;
import appregister.AppRegisterDbUtil;

import com.heytap.onepush.appregister.model.AppRegisterBean;

import org.json.JSONObject;

public class AppRegisterManager {
    public static final String TAG = "AppRegisterManager";

    /**
     * Holder for the one shared manager, created when this nested class is first initialized,
     * either through getInstance or through AppRegisterUtils calling get directly.
     */
    public static class SingletonHolder {
        public static final AppRegisterManager instance = new AppRegisterManager(0);

        public static AppRegisterManager get() {
            return instance;
        }
    }

    public AppRegisterManager() {
    }

    public static void discardResult(ApiResult result) {
    }

    public static void dispatchRegisterResult(String packageName, int userId, String appKey, String appSecret, JSONObject extraJson, String appSign, ResponseCallback callback, ApiResult result) {
        handleRegisterResult(packageName, userId, appKey, appSecret, extraJson, appSign, callback, result);
    }

    /**
     * A null result or an empty content means no token came back, so the stored record is left
     * untouched. The callback is still invoked, possibly with null.
     */
    public static void handleRegisterResult(String packageName, int userId, String appKey, String appSecret, JSONObject extraJson, String appSign, ResponseCallback callback, ApiResult result) {
        if (result != null && !TextUtils.isEmpty(result.getContent())) {
            String token = result.getContent();
            // The previous record for this package and user is deleted first, and a new one is
            // then inserted with the returned content as its token.
            AppRegisterUtils.removeToken(packageName, userId);
            AppRegisterUtils.saveRegisterBean(packageName, appKey, appSecret, token, extraJson, userId, appSign);
        }
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    public static AppRegisterManager getInstance() {
        return SingletonHolder.get();
    }

    public static void ignoreResult(ApiResult result) {
    }

    /**
     * Type "1" reads key, secret, token and extra from the stored record and needs that record to
     * exist; any other type uses the values in params as given. The server call is made only with
     * internet capability, and its answer is dropped by EmptyResultCallback. The local record is
     * therefore deleted and the callback answered without waiting for the server.
     */
    public final void doRegister(Context context, RegisterParams params, String type, ResponseCallback callback) {
        if (TextUtils.isEmpty(DeviceIdManager.Holder.getInstance().getDeviceIdString())) {
            ApiResult result = new ApiResult();
            result.mCode = 209;
            result.mMessage = "device id is null";
            if (callback != null) {
                callback.onResponse(result);
                return;
            }
            return;
        }
        String token;
        String packageName = params.getPackageName();
        int userId = params.getUserId();
        String appKey = params.getAppKey();
        String appSecret = params.getAppSecret();
        String optToken = params.getToken();
        String appSign = params.getAppSign();
        JSONObject extraJson = params.getExtra();
        // type "1" takes the stored registration of this package and user
        if (type.equals("1")) {
            AppRegisterBean bean = AppRegisterDbUtil.queryAppRegister(packageName, userId);
            if (bean == null) {
                Logger2.debugWithTag(TAG, packageName + " has no db token record");
                ApiResult result2 = new ApiResult();
                result2.mCode = 206;
                result2.mMessage = packageName + " has no db token record";
                if (callback != null) {
                    callback.onResponse(result2);
                    return;
                }
                return;
            }
            appKey = bean.getAppKey();
            appSecret = bean.getAppSecret();
            // getTokenFromLocal returns null when the stored token is empty, so the unregister
            // request can carry a null token.
            token = AppRegisterUtils.getTokenFromLocal(packageName, userId);
            extraJson = bean.getExtra();
        } else {
            token = optToken;
        }
        if (NetworkUtil.hasInternetCapability(context)) {
            // appSign always comes from params, also for type "1", because the stored record's
            // sign is not read here.
            NetworkHelper.getInstance().unRegisterApp(appKey, appSecret, token, extraJson, type, packageName, userId, appSign, new EmptyResultCallback(0));
        }
        boolean removed = AppRegisterUtils.removeToken(packageName, userId);
        ApiResult result3 = new ApiResult();
        // Reflects only whether a local row was deleted, not the server outcome. For example, an
        // existing record gives true and code 0, while nothing stored under type "0" gives 204.
        result3.mCode = removed ? 0 : 204;
        if (callback != null) {
            callback.onResponse(result3);
        }
    }

    /**
     * Skips the device id, stored-token and network checks of requestToken and goes straight to
     * the server.
     */
    public void retryRegister(AppRegisterBean bean, ResponseCallback callback) {
        requestTokenRemote(bean, callback);
    }

    /**
     * Passes type "0", so doRegister uses the token from params and does not look up the stored
     * record.
     */
    public void registerApp(Context context, RegisterParams params, ResponseCallback callback) {
        doRegister(context, params, "0", callback);
    }

    /**
     * The token is not copied from params because requestToken reads it from the local store
     * itself.
     */
    public void registerWithInfo(Context context, RegisterParams params, ResponseCallback callback) {
        AppRegisterBean bean = new AppRegisterBean();
        bean.userId = params.getUserId();
        bean.packageName = params.getPackageName();
        bean.appKey = params.getAppKey();
        bean.appSecret = params.getAppSecret();
        bean.appSign = params.getAppSign();
        bean.extra = params.getExtra();
        requestToken(context, bean, callback);
    }

    /**
     * Checks run in this order: device id, then stored token, then network. A stored token is
     * returned with code 0 and no server contact. Only when nothing is stored and internet
     * capability exists is a new token fetched.
     */
    public void requestToken(Context context, AppRegisterBean appRegisterBean, final ResponseCallback clientCallback) {
        if (TextUtils.isEmpty(DeviceIdManager.Holder.getInstance().getDeviceIdString())) {
            ApiResult deviceIdNullResult = new ApiResult();
            deviceIdNullResult.mCode = 209;
            deviceIdNullResult.mMessage = "device id is null";
            if (clientCallback != null) {
                clientCallback.onResponse(deviceIdNullResult);
                return;
            }
            return;
        }
        String token = AppRegisterUtils.getTokenFromLocal(appRegisterBean.getPackageName(), appRegisterBean.getUserId());
        if (!TextUtils.isEmpty(token)) {
            Logger2.debugWithTag(TAG, "getTokenByLocal : token=" + token + ",appPackage=" + appRegisterBean.getPackageName() + ",extra=" + appRegisterBean.getExtra() + ",userId=" + appRegisterBean.getUserId());
            ApiResult result = new ApiResult();
            result.mCode = 0;
            result.mContent = token;
            if (clientCallback != null) {
                clientCallback.onResponse(result);
            }
        } else if (NetworkUtil.hasInternetCapability(context)) {
            requestTokenRemote(appRegisterBean, clientCallback);
        } else {
            ApiResult netUnavailableResult = new ApiResult();
            netUnavailableResult.mCode = 208;
            netUnavailableResult.mMessage = "network unavailable";
            if (clientCallback != null) {
                clientCallback.onResponse(netUnavailableResult);
            }
        }
    }

    public void requestTokenRemote(AppRegisterBean appRegisterBean, ResponseCallback callback) {
        String appKey = appRegisterBean.getAppKey();
        String appSecret = appRegisterBean.getAppSecret();
        String packageName = appRegisterBean.getPackageName();
        JSONObject extraJson = appRegisterBean.getExtra();
        int userId = appRegisterBean.getUserId();
        String appSign = appRegisterBean.getAppSign();
        // The lambda captures the values that were sent, so handleRegisterResult stores exactly
        // those together with the returned token.
        NetworkHelper.getInstance().registerApp(appKey, appSecret, extraJson, packageName, userId, appSign,
                result -> handleRegisterResult(packageName, userId, appKey, appSecret, extraJson, appSign, callback, result));
    }

    /**
     * Package and user suffice because type "1" takes key, secret, token and extra from the stored
     * record; appSign is not set here.
     */
    public void reloadToken(Context context, String packageName, int userId, ResponseCallback callback) {
        RegisterParams params = new RegisterParams();
        params.packageName = packageName;
        params.userId = userId;
        doRegister(context, params, "1", callback);
    }

    /**
     * Neither extra constructor uses its argument; each builds the same empty manager.
     */
    public AppRegisterManager(ManagerAccess access) {
    }

    public AppRegisterManager(int i) {
    }
}
