/*
 * Builds signed form parameters for the push client's register, unregister, app-update,
 * status-check and FCM-token endpoints, and sends them. Register, unregister, update and
 * status-check calls go through HttpClient.post. The FCM-token upload is wrapped in a Message and
 * passed to RequestDispatcher, and RequestHandler then sends it and retries it on a delay.
 * registerTaldaLor runs on a background thread: it asks the database for an existing registration
 * and, only when there is none, calls registerApp and stores the returned registration id. The
 * HTTP paths share HttpDnsCache, whose alternate index is bumped after failures, and a
 * config-store entry "old_fcm_token" that is written on a successful token upload and read to
 * choose the next upload's type.
 */
package taldalor.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util4.MapBuilder;
import androidx.annotation.NonNull;
import app.config7.ConfigManager;
import app.db2.AppServiceDbUtil;
import device.DeviceInfo2;
import device.id.DeviceIdUtil;
import httpclient.HttpClient;
import httpclient.HttpClientManager;
import app.log.McsLog;
import modeswitch.McsDebugger;
import app.network2.NetworkAccess;
import app.notification.StringLogHelper;
import packageutil.PackageHelper;
import app.request.RequestDispatcher;
import app.result.ApiResult;
import app.context.AppContextHolder;
import app.push.whitelist.ClientManager;

import com.heytap.mcs.addition.deepthinker.IntLogAppender;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.statistics.util.ApkInfoUtil;
import com.heytap.mcs.statistics.util.GzipUtil;
import com.heytap.mcs.cipher.McsCipher;
import com.heytap.mcs.cipher.SignUtil;
import com.heytap.mcs.httpdns.HttpDnsCache;
import com.heytap.mcs.httpdns.host.HostConstants;
import com.heytap.mcs.taldalor.mmkv.DeviceIdStore;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.opush.model.appconfig.AppRegister;
import com.heytap.mcs.utils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaldalorHelper {

    public static final String TAG = "j";
    public static final String PATH_REGISTER = "/api/push/client/register";
    public static final String PATH_UNREGISTER = "/api/push/client/unregister";
    public static final String PATH_APP_UPDATE = "/api/push/device/app_update";
    public static final String PATH_UPDATE_FCM_TOKEN = "/api/push/device/updateFcmToken";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * Number of attempts passed to HttpClient.post by registerApp, unRegisterApp and updateApp,
     * and the starting arg1 countdown of the FCM-token message handled by RequestHandler.
     */
    public static final int RETRY_TIMES = 3;

    public static final String PATH_CHECK_STATUS = "/api/push/device/fluidcloud/checkStatus";

    public static final String APP_ID_DEV = "YOUR_DEV_APP_KEY";
    public static final String APP_SECRET_DEV = "YOUR_DEV_APP_SECRET";

    public static final String APP_ID_PROD = "YOUR_APP_KEY";
    public static final String APP_SECRET_PROD = "YOUR_APP_SECRET";

    /**
     * Read once from McsCipher when the class initialises. This key and API_SECRET sign the
     * update, status-check and FCM-token requests, while register and unregister are signed with
     * the appId and appSecret their callers pass in.
     */
    public static final String API_KEY = McsCipher.getOrigApiKey();
    public static final String API_SECRET = McsCipher.getOrigApiSecret();
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_SIGN_METHOD = "sign_method";
    public static final String KEY_API_VERSION = "api_version";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_REGION_CODE = "region_code";
    public static final String KEY_REGION_MARKET = "region_market";
    public static final String KEY_REGION_USER = "region_user";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_UNREGISTER_TYPE = "unregister_type";
    public static final String KEY_DATA = "data";

    public static final String SIGN_METHOD_MD5 = "md5";
    public static final String API_VERSION_VALUE = "1.0";

    public static final String KEY_ACTIVITY_ID = "activityId";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_REGISTRATION_ID = "registrationId";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_MCS_VERSION_CODE = "mcsVersionCode";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_ANDROID_VERSION = "androidVersion";
    public static final String KEY_TARGET_VALUE = "targetValue";

    public static final String KEY_IS_UNREGISTERED = "isUnregistered";

    public static String getTag() {
        return TAG;
    }

    /**
     * Picks the app key for the current environment, and must stay paired with getAppSecret so the
     * signing secret matches the key that is sent.
     */
    public static String getAppId() {

        return McsDebugger.getEnvMode() == 0 ? APP_ID_DEV : APP_ID_PROD;
    }

    /**
     * 构建请求注册参数
     *
     * @param appId       app标识
     * @param appSecret   app秘钥
     * @param context     上下文
     * @param packageName 包名
     * @param extra       配置
     * @param appIndex    用户ID
     * @return 请求参数
     */
    public static Map<String, String> buildRegisterParams(String appId, String appSecret,
                                                                 Context context,
                                                                 String packageName, JSONObject extra,
                                                                 int appIndex) {
        // The device values go into the caller's extra object itself, so they stay in it
        // afterwards. registerTaldaLor later stores that object as appRegister.extra. A
        // JSONException stops the remaining puts, but the params are still built and signed.
        if (extra != null) {
            try {
                extra.putOpt(KEY_ANDROID_VERSION, DeviceInfo2.getSdkInt());
                extra.putOpt(KEY_OS_VERSION, DeviceInfo2.getOplusRomVersion());
                extra.putOpt(KEY_TARGET_VALUE,
                        PackageHelper.getTargetSdkVersion(context, packageName));
            } catch (JSONException e) {
            }
        }
        return buildSignedParams(appId, appSecret, extra, appIndex);
    }

    /**
     * 敏感接口添加签名
     *
     * @param appId     签名标识
     * @param appSecret 签名密钥
     * @param extra     数据
     * @param appIndex  用户ID
     * @return 签名后的参数
     */
    public static Map<String, String> buildSignedParams(String appId, String appSecret,
                                                               JSONObject extra, int appIndex) {
        // Starts from app_key and api_version, then adds timestamp, the optional extra JSON,
        // device and region fields and the user index, all before the signature is computed.
        Map<String, String> params = MapBuilder
                .newPairMap(KEY_APP_KEY, appId, KEY_API_VERSION,
                        API_VERSION_VALUE);
        // Milliseconds since the epoch as a decimal string, so each call yields a fresh value and
        // the signature changes with it.
        params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");

        if (extra != null) {
            // The extra object is serialised at this moment, so any puts made to it afterwards do
            // not reach the request.
            params.put(KEY_EXTRA, extra.toString());
        }
        params.put(KEY_DEVICE_ID, DeviceIdStore.getInstance().getDeviceId());
        params.put(KEY_BRAND, DeviceInfo2.getBrand());
        params.put(KEY_REGION_CODE, McsRegionUtil.getRegion());
        params.put(KEY_REGION_MARKET, DeviceInfo2.getDeviceId());
        params.put(KEY_REGION_USER, DeviceInfo2.getRegionCode());
        // appIndex is sent as its decimal string, for example 0 becomes "0".
        params.put(KEY_USER_ID, String.valueOf(appIndex));

        // sign_method is placed before signing so the signature covers it. sign is added last and
        // is the only entry missing from the map handed to getSignature, so any entry put after
        // this line would go out unsigned.
        params.put(KEY_SIGN_METHOD, SIGN_METHOD_MD5);
        params.put(KEY_SIGN, SignUtil.getSignature(params, appSecret));
        if (McsLog.isLogEnabled()) {
            McsLog.v("getAppRegisterParams--" + params);
        }

        return params;
    }

    /**
     * 构建请求更新参数
     *
     * @param context         上下文
     * @param appRegisterList 注册列表
     * @return 请求参数
     */
    public static Map<String, String> buildUpdateParams(Context context, List<AppRegister> appRegisterList) {
        Map<String, String> params = new HashMap<>();
        // A null list returns an empty, unsigned map right away. An empty list still produces a
        // signed request whose data is "[]".
        if (appRegisterList == null) {
            return params;
        }
        params.put(KEY_APP_KEY, API_KEY);
        params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");
        params.put(KEY_API_VERSION, API_VERSION_VALUE);
        params.put(KEY_DEVICE_ID, DeviceIdStore.getInstance().getDeviceId());
        params.put(KEY_BRAND, DeviceInfo2.getBrand());
        params.put(KEY_REGION_CODE, McsRegionUtil.getRegion());
        JSONArray jsonArray = new JSONArray();
        // Builds one JSON object for each registration, taking the version name, version code and
        // SDK version from that registration's stored extra JSON and adding device-wide ROM and
        // Android versions.
        for (AppRegister appRegister : appRegisterList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt(KEY_REGISTRATION_ID, appRegister.getRegistrationId());
                jsonObject.putOpt(KEY_VERSION_NAME, appRegister.getExtraJson().opt(KEY_VERSION_NAME));
                jsonObject.putOpt(KEY_VERSION_CODE, appRegister.getExtraJson().opt(KEY_VERSION_CODE));
                jsonObject.putOpt(KEY_MCS_VERSION_CODE,
                        PackageHelper.getCachedVersionName(context));
                jsonObject.putOpt(KEY_SDK_VERSION, appRegister.getExtraJson().opt(KEY_SDK_VERSION));
                jsonObject.putOpt(KEY_OS_VERSION, DeviceInfo2.getOplusRomVersion());
                jsonObject.putOpt(KEY_ANDROID_VERSION, Build.VERSION.SDK_INT);
                // The entry is appended only after every putOpt has succeeded. If one throws
                // JSONException, that registration is left out of data and a warning is logged.
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                McsLog.logW("getAppRegisterUpdateParams json error : " + e);
            }
        }
        // The whole array goes in as a single data string before signing, so the signature covers
        // every entry.
        params.put(KEY_DATA, jsonArray.toString());
        params.put(KEY_SIGN_METHOD, SIGN_METHOD_MD5);
        params.put(KEY_SIGN, SignUtil.getSignature(params, API_SECRET));
        return params;
    }

    /**
     * 获取appSecret
     *
     * @return appsecret
     */
    public static String getAppSecret() {

        // Mirrors getAppId: mode 0 gives the dev secret and any other mode gives the prod secret.
        return McsDebugger.getEnvMode() == 0 ? APP_SECRET_DEV : APP_SECRET_PROD;
    }

    /**
     * 构建取消注册参数
     *
     * @param appId            appId
     * @param appSecret        appSecret
     * @param extra            配置
     * @param unregisterReason 解注册原因
     * @param appIndex         用户ID
     * @return 请求参数
     */
    public static Map<String, String> buildUnregisterParams(String appId, String appSecret,
                                                                   JSONObject extra,
                                                                   String unregisterReason,
                                                                   int appIndex) {
        // Builds the same field set as buildSignedParams, plus unregister_type, and signs with the
        // caller's secret. Unlike buildRegisterParams, it does not add device versions to extra.
        Map<String, String> params = MapBuilder
                .newPairMap(KEY_APP_KEY, appId, KEY_API_VERSION, API_VERSION_VALUE);
        params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");

        if (extra != null) {
            params.put(KEY_EXTRA, extra.toString());
        }
        // Added before signing, so the reason is covered by the signature.
        params.put(KEY_UNREGISTER_TYPE, unregisterReason);
        params.put(KEY_DEVICE_ID, DeviceIdStore.getInstance().getDeviceId());
        params.put(KEY_BRAND, DeviceInfo2.getBrand());
        params.put(KEY_REGION_CODE, McsRegionUtil.getRegion());
        params.put(KEY_REGION_MARKET, DeviceInfo2.getDeviceId());
        params.put(KEY_REGION_USER, DeviceInfo2.getRegionCode());
        params.put(KEY_USER_ID, String.valueOf(appIndex));

        params.put(KEY_SIGN_METHOD, SIGN_METHOD_MD5);
        params.put(KEY_SIGN, SignUtil.getSignature(params, appSecret));
        McsLog.v("getAppRegisterParams--" + params);

        return params;
    }

    public static Map<String, String> buildCheckStatusParams(String packageName, String gameActivity) {
        // Carries only package name, activity id, key, version and timestamp (no device or region
        // fields), and is signed with API_SECRET.
        Map<String, String> params = MapBuilder
                .newPairMap(KEY_PACKAGE_NAME, packageName, KEY_ACTIVITY_ID, gameActivity);
        params.put(KEY_APP_KEY, API_KEY);
        params.put(KEY_API_VERSION, API_VERSION_VALUE);
        params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");
        params.put(KEY_SIGN_METHOD, SIGN_METHOD_MD5);
        params.put(KEY_SIGN, SignUtil.getSignature(params, API_SECRET));
        if (McsLog.isLogEnabled()) {
            McsLog.v("getCheckStatusForGameParams--" + params);
        }

        return params;
    }

    /**
     * 查询游戏状态接口
     *
     * @param packageName  执行游戏的包名
     * @param gameActivity 执行游戏的组件
     */
    public static ApiResult checkGameStatus(String packageName, String gameActivity) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "getGameCountStatus() start. packageName: " + packageName
                    + ", activityId: " + gameActivity);
        }

        Map<String, String> params = buildCheckStatusParams(packageName, gameActivity);
        ApiResult pushResult = null;
        try {
            // One attempt with an empty tag. Any exception is logged and leaves pushResult null,
            // so callers must handle a null return.
            pushResult = HttpClient.post(PATH_CHECK_STATUS, params, 1, false, "");
        } catch (Exception e) {
            if (McsLog.logEnabled) {
                McsLog.e(TAG, "getGameCountStatus() exception: " + e);
            }
        }
        if (McsLog.logEnabled) {
            McsLog.i(
                    "getGameCountStatus[" + McsRegionUtil.getRegion() + "]--pushResult:"
                            + pushResult);
        }
        return pushResult;
    }


    // 以表单方式 POST 请求，失败时按次数重试
    public static String getResult(String path, Map<String, String> params, int appIndex,
                                    boolean useOkEncryption, String parameterName,
                                    boolean followSslRedirects) {
        if (McsLog.isLogEnabled()) {
            McsLog.d("TaldalorHelper-getResult--path:" + path + ",params:" + params
                    + ",tryTimes:" + appIndex);
        }

        Call call = null;
        String httpUrlHost;
        // A null map returns null, which callers can tell apart from the "" returned when every
        // attempt fails.
        if (params == null) {
            if (McsLog.logEnabled) {
                McsLog.d("TaldalorHelper-getResult: params is null !");
            }
            return null;
        }

        // Keys or values that are empty or null are left out of the form. For example, an empty
        // region_code is not sent at all.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        String key;
        String value;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry != null) {
                key = entry.getKey();
                value = entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                bodyBuilder.add(key, value);
            }
        }
        FormBody body;
        String result = "";
        // appIndex sets the number of attempts, so 0 or a negative value skips the loop and
        // returns "".
        for (int tryTimes = 0; tryTimes < appIndex; tryTimes++) {
            httpUrlHost = HttpDnsCache.getFormattedHttpUrl();
            // Backoff grows linearly: attempt 0 waits 0 ms, attempt 1 waits 3000 ms and attempt 2
            // waits 6000 ms. With 3 attempts that is at most 9 s of waiting.
            long wattingTime = tryTimes * 3L * 1000;
            try {
                if (TextUtils.isEmpty(httpUrlHost)) {

                    if (McsLog.logEnabled) {
                        McsLog.d("TaldalorHelper-getResult: try times=" + tryTimes
                                + ", httpUrlHost is empty ,fetchNewIpListFromServer!");
                    }
                    // With no host available, the first attempt sleeps 1 s and later attempts
                    // sleep the backoff time. The attempt is used up either way, without sending
                    // anything.
                    Thread.sleep(tryTimes == 0 ? 1 * 1000 : wattingTime);
                    continue;
                }

                if (wattingTime > 0) {
                    if (McsLog.logEnabled) {
                        McsLog.d("TaldalorHelper-getResult wait " + wattingTime / 1000
                                + " seconds to visit : " + httpUrlHost + path
                                + " , retry times=" + tryTimes);
                    }
                    Thread.sleep(wattingTime);
                }

                // Read again after the sleep so the attempt uses whatever host the cache holds
                // now, since a failure elsewhere may have moved its index during the wait.
                httpUrlHost = HttpDnsCache.getFormattedHttpUrl();
                if (TextUtils.isEmpty(httpUrlHost)) {
                    continue;
                }

                // The form is rebuilt from the same builder on each attempt, so every retry posts
                // the same fields.
                body = bodyBuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(httpUrlHost + path)
                        .addHeader("Content-Type", CONTENT_TYPE_FORM)
                        .addHeader("Connection", "close");

                // When the URL does not contain the host chosen for the current region (China or
                // not), a Host header with HttpDnsCache.getConnectUrl() is added so the server
                // still sees the expected host name.
                if (!TextUtils.isEmpty(httpUrlHost) && !httpUrlHost.contains(
                        HostConstants.selectHost(McsRegionUtil.isChinaRegion()))) {
                    if (McsLog.logEnabled) {
                        McsLog.d("TaldalorHelper-getResult-addHeader [Host,"
                                + HttpDnsCache.getConnectUrl() + "] for url :"
                                + httpUrlHost);
                    }
                    requestBuilder.addHeader("Host", HttpDnsCache.getConnectUrl());
                }

                Request request = requestBuilder.post(body).build();

                // When enabled, the already built form body is replaced by its gzip-compressed
                // form and labelled with Content-Encoding: gzip. Method and headers are kept.
                if (useOkEncryption) {
                    request = request.newBuilder().addHeader("Content-Encoding", "gzip")
                            .method(request.method(), GzipUtil.gzip(request.body()))
                            .build();
                }

                // Picks the client that follows redirects only when the caller asks for it;
                // otherwise the plain client is used.
                if (followSslRedirects) {
                    call = HttpClientManager.getInstance().newRedirectCall(request);
                } else {
                    call = HttpClientManager.getInstance().newCall(request);
                }
                Response response = call.execute();

                // Only a 2xx response with a body ends the loop. The body text is returned, and
                // the call is cancelled after reading to release it. A 2xx response without a body
                // moves on to the next attempt.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        result = response.body().string();
                        call.cancel();
                        break;
                    }
                } else {
                    // The failed response's body is closed and the cache is moved to its next
                    // alternate host, so the next attempt tries a different address.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    HttpDnsCache.bumpAlternateIndex();
                }
            } catch (InterruptedException e) {
                // 等待被中断时跳过本次尝试
            } catch (IOException e) {
                if (!TextUtils.isEmpty(httpUrlHost)) {
                    HttpDnsCache.bumpAlternateIndex();
                }
                if (McsLog.logEnabled) {
                    McsDebugger.log("getResult-" + e.getMessage());
                    McsLog.logW("getResult--IOException:" + e.getMessage());
                }
            } catch (Exception e) {
                McsLog.logW("getResult--Exception:" + e.getMessage());
            }
        }

        // Empty string when all attempts failed, otherwise the body of the first successful
        // response.
        return result;
    }


    /**
     * Runs queued request messages on the given looper. msg.arg1 holds the remaining attempts, obj
     * holds the form RequestBody, and the data Bundle holds "path" and "token".
     */
    public static class RequestHandler extends Handler {
        /**
         * 15 × 60 × 1000 = 900000 ms, the delay between retries of a failed message.
         */
        public final long REQUEST_RETRY_TIME = 15 * 60 * 1000;

        public RequestHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (McsLog.isLogEnabled()) {
                IntLogAppender.appendAndLog(new StringBuilder("handleMessage what:"), msg.what,
                        "TaldalorHelper");
            }
            boolean isResultPositive = false;
            int tryTimes = msg.arg1;
            // Only what 100 (the FCM-token upload) sends a request. Success means a non-null
            // result whose code is 0, i.e. the server's JSON code, not the HTTP status.
            switch (msg.what) {
                // 上报 FCM token
                case 100: {
                    ApiResult result = sendRequest(msg, tryTimes);
                    isResultPositive = result != null && result.getCode() == 0;
                    break;
                }
            }
            // Trace with arg1 = 3: a failure leaves 2 and a retry 15 min later, another failure
            // leaves 1 and another retry, and a third failure leaves 0 and stops. That is at most
            // three attempts.
            tryTimes = --msg.arg1;
            if (!isResultPositive && tryTimes > 0) {
                // A copy is posted because the looper recycles the message it is dispatching once
                // handleMessage returns. Message.obtain(msg) carries over what, the already
                // decremented arg1, obj and the data.
                sendMessageDelayed(Message.obtain(msg), REQUEST_RETRY_TIME);
            } else {
                // Reached on success or after the last attempt; tells the dispatcher this what is
                // no longer pending.
                RequestDispatcher.DispatcherHolder.get().removePending(msg.what);
            }
        }

        /**
         * Sends one attempt and reports the outcome in ApiResult.mCode. The code is the server's
         * JSON code when the body parses; otherwise -99 for an empty body, -100 or -101 for parse
         * failures, -102 for an I/O error, or the HTTP status when the response failed or had no
         * body.
         */
        public final ApiResult sendRequest(Message msg, int tryTimes) {
            Bundle data = msg.getData();
            String path = data.getString("path");
            String fcmToken = data.getString("token");
            // msg.obj must be a RequestBody. sendFcmTokenToServer stores a FormBody there, and any
            // other type would fail this cast.
            RequestBody body = (RequestBody) msg.obj;
            ApiResult result = new ApiResult();
            String httpUrlHost = HttpDnsCache.getFormattedHttpUrl();

            Response response;
            try {
                // With no host, the method returns null without sending, and handleMessage counts
                // that as a failed attempt.
                if (TextUtils.isEmpty(httpUrlHost)) {

                    if (McsLog.isLogEnabled()) {
                        McsLog.d("TaldalorHelper-handleRequest: try times=" + tryTimes
                                + ", httpUrlHost is empty ,fetchNewIpListFromServer!");
                    }
                    if (McsLog.logEnabled) {
                        McsLog.d("TaldalorHelper-getResult result[" + tryTimes + "]: " + result.toString());
                    }
                    return null;
                }

                httpUrlHost = HttpDnsCache.getFormattedHttpUrl();
                if (TextUtils.isEmpty(httpUrlHost)) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.d("TaldalorHelper-handleRequest: httpUrlHost is null");
                    }
                    if (McsLog.logEnabled) {
                        McsLog.d("TaldalorHelper-getResult result[" + tryTimes + "]: " + result.toString());
                    }
                    return null;
                }


                Request.Builder requestBuilder = new Request.Builder().url(httpUrlHost + path)
                        .addHeader("Content-Type", CONTENT_TYPE_FORM)
                        .addHeader("Connection", "close");

                if (!TextUtils.isEmpty(httpUrlHost) && !httpUrlHost.contains(
                        HostConstants.selectHost(McsRegionUtil.isChinaRegion()))) {
                    if (McsLog.isLogEnabled()) {
                        McsLog.d("TaldalorHelper-getResult-addHeader [Host,"
                                + HttpDnsCache.getConnectUrl() + "] for url :" + httpUrlHost);
                    }
                    requestBuilder.addHeader("Host", HttpDnsCache.getConnectUrl());
                }

                Request request = requestBuilder.post(body).build();
                Call call = HttpClientManager.getInstance().newCall(request);
                response = call.execute();
                // Starts with the HTTP status. A 2xx response with a null body keeps, for example,
                // 200, which handleMessage does not treat as success because it expects 0.
                result.mCode = response.code();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String resultStr = response.body().string();
                        if (!TextUtils.isEmpty(resultStr)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                // A body without a code field yields -1, so it counts as a
                                // failure.
                                int code = jsonObject.optInt("code", -1);
                                String message = jsonObject.optString("message");
                                result.mCode = code;
                                result.mMessage = message;
                                result.mData = jsonObject.optJSONObject(KEY_DATA);

                                if (code != 0) {
                                    if (McsLog.isLogEnabled()) {
                                        McsDebugger.log("[" + McsRegionUtil.getRegion()
                                                + "] request [" + httpUrlHost + path
                                                + "] failed , code="
                                                + code + ", message=" + message);
                                    }

                                    // Server code 50 also moves HttpDnsCache to its next alternate
                                    // host, as an HTTP failure does.
                                    if (code == 50) {
                                        HttpDnsCache.bumpAlternateIndex();
                                    }
                                } else {
                                    // On success the uploaded token is saved under
                                    // "old_fcm_token". Later calls to sendFcmTokenToServer then
                                    // send type "1" instead of "0".
                                    OplusConfigStore.getInstance().putString("old_fcm_token", fcmToken);
                                }
                                call.cancel();
                            } catch (JSONException e) {
                                result.mCode = -101;
                                result.mMessage = resultStr;
                                McsLog.logW("getResult--JSONException:" + e.getMessage()
                                        + ",result=" + resultStr);
                            } catch (Exception e) {
                                result.mCode = -100;
                                result.mMessage = resultStr;
                                McsLog.logW("getResult--exception:" + e.getMessage() + ",result="
                                        + resultStr);
                            } finally {
                                // The body is closed on every exit from the parse block, whether
                                // parsing succeeded or threw.
                                response.body().close();
                            }
                        } else {
                            result.mCode = -99;
                            response.body().close();
                        }
                    }
                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    HttpDnsCache.bumpAlternateIndex();
                }
            } catch (IOException e) {
                // An I/O failure returns -102 right away, rotating the host first when one was
                // used.
                result.mCode = -102;
                if (!TextUtils.isEmpty(httpUrlHost)) {
                    HttpDnsCache.bumpAlternateIndex();
                }
                if (McsLog.isLogEnabled()) {
                    McsDebugger.log("getResult-" + e.getMessage());
                    McsLog.logW("getResult--IOException:" + e.getMessage());
                }
                if (McsLog.logEnabled) {
                    McsLog.d("TaldalorHelper-getResult result[" + tryTimes + "]: " + result.toString());
                }
                return result;
            } catch (Throwable e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.d("TaldalorHelper-getResult result[" + tryTimes + "]: " + result.toString());
                }
                throw e;
            }
            if (McsLog.isLogEnabled()) {
                McsLog.d("TaldalorHelper-getResult result[" + tryTimes + "]: " + result.toString());
            }
            return result;
        }
    }

    /**
     * 在后台线程中为本应用注册推送，已有注册记录时不再注册
     *
     * @param context
     */
    public static void registerTaldaLor(Context context) {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                // Without a context or a valid device identifier, nothing is looked up or sent.
                if (context == null || !DeviceIdUtil
                        .isValidDeviceId(ClientManager.getInstance().getDeviceIdentifier())) {
                    McsLog.i("TaldalorHelper-registerTaldaLor:  device id is ininvalid!");
                    return;
                }

                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(getTag(), "do Mcs register action .");
                }

                AppRegister appRegister = null;
                try {
                    // The alias is "" and the lookup flag is whether the cached version code is
                    // above 1013. A non-null record ends the work with no request.
                    appRegister = AppServiceDbUtil
                            .getAppRegister(context.getPackageName(), "",
                                    PackageHelper.getCachedVersionCode(context) > 1013,
                                    AppContextHolder.getUserId());
                    if (appRegister == null) {
                        appRegister = new AppRegister();
                        // Only appVersionCode and appVersionName are set here; buildRegisterParams
                        // adds the device fields to this same object.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("appVersionCode",
                                    ApkInfoUtil.getVersionCode(context));
                            jsonObject
                                    .putOpt("appVersionName",
                                            ApkInfoUtil.getVersionName(context));
                        } catch (JSONException e) {
                            if (McsLog.logEnabled) {
                                McsLog.d("createCommandMessage exception " + e);
                            }
                        }
                        ApiResult apiResult = TaldalorHelper
                                .registerApp(getAppId(), getAppSecret(), context,
                                        context.getPackageName(), jsonObject,
                                        AppContextHolder.getUserId());
                        // A null result, missing data or an empty registrationId leaves the
                        // database unchanged, so a later call will try to register again.
                        if (apiResult != null) {
                            JSONObject jsonObject1 = apiResult.getData();
                            if (jsonObject1 == null) {
                                if (McsLog.logEnabled) {
                                    McsLog.debugTagged(TAG,
                                            "registerTaldaLor() jsonObject is null .");
                                }
                                return;
                            }

                            String registerId = jsonObject1.optString("registrationId");
                            if (TextUtils.isEmpty(registerId)) {
                                if (McsLog.logEnabled) {
                                    McsLog.debugTagged(TAG,
                                            "registerTaldaLor() registerID is empty .");
                                }
                                return;
                            }
                            // Deletes any row for this package with alias "" before inserting, so
                            // at most one such row remains after the insert.
                            AppServiceDbUtil.deleteAppRegister(context.getPackageName(), "",
                                    appRegister.userId);
                            appRegister.appKey = getAppId();
                            appRegister.appSecret = getAppSecret();
                            appRegister.packageName = context.getPackageName();
                            appRegister.userId = AppContextHolder.getUserId();
                            appRegister.registerId = registerId;
                            appRegister.alias = "";
                            appRegister.status = 0;
                            appRegister.extra = jsonObject;
                            appRegister.packageName = context.getPackageName();

                            // The saved record carries the app's own key and secret for the
                            // current environment, user 0 status, and the extra object that was
                            // sent.
                            AppServiceDbUtil.insertAppRegister(context, appRegister);
                        }
                    }
                } catch (Exception e) {
                    if (McsLog.logEnabled) {
                        McsLog.d("registerTaldaLor exception - " + e);
                    }
                }

                // Logs either null (lookup threw before assignment), the record found, or the new
                // record, which may not have been saved when registration failed.
                if (McsLog.logEnabled) {
                    StringLogAppender.appendAndLog(
                            new StringBuilder("registerTaldaLor() and result is : "),
                            appRegister == null ? " null " : appRegister.toString(), getTag());
                }
            }
        });
    }

    /**
     * 上报FCM token给服务器
     *
     * @param context   context
     * @param fcmToken fcmToken
     */
    public static void sendFcmTokenToServer(Context context, String fcmToken) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "sendFCMTokenToServer()");
        }

        int regionMode = ConfigManager.getInstance().getMcsConfig().getNetworkType();
        if (context != null && !TextUtils.isEmpty(fcmToken)
                && NetworkAccess.hasAccessAndNetworkWithConfig(context, regionMode)) {
            Map<String, String> params = new HashMap<>();
            String deviceId = DeviceIdUtil.getDeviceId(context);

            if (!DeviceIdUtil.isValidDeviceId(deviceId)) {
                if (McsLog.logEnabled) {
                    McsLog.debugTagged("TaldalorHelper",
                            "sendFCMTokenToServer fail for DeviceID is invalid");
                }
                return;
            }
            params.put(KEY_DEVICE_ID, deviceId);
            String oldToken = OplusConfigStore.getInstance()
                    .getString("old_fcm_token", "");
            // type is "0" when no token has been saved yet, i.e. no earlier upload succeeded, and
            // "1" after one has.
            params.put("type", TextUtils.isEmpty(oldToken) ? "0" : "1");
            params.put("fcm_token", fcmToken);
            params.put("package_name", context.getPackageName());
            params.put(KEY_APP_KEY, API_KEY);
            params.put(KEY_API_VERSION, API_VERSION_VALUE);
            params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");
            params.put(KEY_REGION_CODE, McsRegionUtil.getRegion());
            params.put(KEY_SIGN_METHOD, SIGN_METHOD_MD5);
            // Signed over the full map with API_SECRET before the form is built, and the form then
            // leaves out empty values.
            params.put(KEY_SIGN, SignUtil.getSignature(params, API_SECRET));

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    bodyBuilder.add(key, value);
                }
            }
            RequestBody body = bodyBuilder.build();

            Message msg = Message.obtain();
            msg.obj = body;
            msg.what = 100;
            // arg1 starts at 3, which RequestHandler counts down as attempts.
            msg.arg1 = RETRY_TIMES;
            Bundle bundle = new Bundle();
            // The path and the raw token travel in the Bundle: the handler needs the path for the
            // URL and the token to save on success.
            bundle.putString("path", PATH_UPDATE_FCM_TOKEN);
            bundle.putString("token", fcmToken);
            msg.setData(bundle);

            // Delivery and timing are up to the dispatcher; RequestHandler later calls
            // removePending with the same what value, 100.
            RequestDispatcher.DispatcherHolder.get().dispatch(msg);

        } else {
            if (McsLog.logEnabled) {
                StringLogHelper.logConcatenated("sendFCMTokenToServer fail token :", fcmToken, "TaldalorHelper");
            }
        }
    }

    /**
     * 商户服注册接口
     *
     * @param appId       appid
     * @param appSecret   秘钥
     * @param context     上下文
     * @param packageName 包名
     * @param content     内容
     * @param appIndex    用户ID
     * @return 返回码与消息
     */
    public static ApiResult registerApp(String appId, String appSecret, Context context,
                                               String packageName, JSONObject content,
                                               int appIndex) {
        Map<String, String> params = buildRegisterParams(appId, appSecret, context, packageName,
                content, appIndex);
        ApiResult pushResult = null;
        try {
            pushResult = HttpClient
                    .post(PATH_REGISTER, params, RETRY_TIMES, false, "push_app_register");
            if (McsLog.isLogEnabled()) {
                McsLog.i(
                        "registerApp[" + McsRegionUtil.getRegion() + "]--pushResult:" + pushResult);
            }
            // When data has no registrationId, getString throws JSONException. That is logged and
            // the result is still returned, with its content left unset.
            if (pushResult != null && pushResult.getData() != null) {
                JSONObject jsonObject = pushResult.getData();
                pushResult.setContent(jsonObject.getString(KEY_REGISTRATION_ID));
            }
        } catch (JSONException e) {
            McsLog.errorTaggedThrowable("registerApp[" + McsRegionUtil.getRegion() + "]", e);
        }

        return pushResult;
    }


    /**
     * 反注册接口
     *
     * @param appId            appid
     * @param appSecret        秘钥
     * @param extra            配置
     * @param unregisterReason 解注册原因
     * @param appIndex         用户ID
     * @return 返回码与消息
     */
    public static ApiResult unRegisterApp(String appId, String appSecret, JSONObject extra,
                                                 String unregisterReason, int appIndex) {
        ApiResult pushResult = null;
        Map<String, String> params = buildUnregisterParams(appId, appSecret, extra, unregisterReason,
                appIndex);
        try {
            pushResult = HttpClient
                    .post(PATH_UNREGISTER, params, RETRY_TIMES, false,
                            "push_app_unregister");
            if (pushResult != null && pushResult.getData() != null) {
                JSONObject jsonObject = pushResult.getData();
                pushResult.setContent(jsonObject.getString(KEY_IS_UNREGISTERED));
            }
        } catch (JSONException e) {
            McsLog.errorTaggedThrowable("unRegisterApp[" + McsRegionUtil.getRegion() + "]", e);
        }
        return pushResult;
    }

    /**
     * 更新接口
     *
     * @param context         上下文
     * @param appRegisterList 注册列表
     * @return 返回码与消息
     */
    public static ApiResult updateApp(Context context, List<AppRegister> appRegisterList) {
        ApiResult pushResult = HttpClient
                .post(PATH_APP_UPDATE, buildUpdateParams(context, appRegisterList),
                        RETRY_TIMES, false,
                        "");
        if (McsLog.isLogEnabled()) {
            McsLog.i("updateApp[" + McsRegionUtil.getRegion() + "]--pushResult:" + pushResult);
        }
        return pushResult;
    }
}
