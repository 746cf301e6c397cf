/*
 * Builds the request bodies and signed headers for the push-token register and unregister calls
 * and the device enable and disable calls. It sends each through HttpRequestApi.postAsyncOnce, so
 * each call is one attempt, merged with others that share its request key. Each parameter builder
 * adds its call-specific fields and then calls fillDeviceInfo for the device description. The
 * headers carry an MD5 of the Gson JSON of those same parameters, signed with HMAC-SHA256. The
 * result callbacks forward to the caller and report success or failure through RegisterTrack.
 */
package app.network4;

import app.data.CodecUtil;
import app.crypto.HmacSigner;
import app.crypto.Md5Util;
import app.deviceid.DeviceIdManager;
import app.log3.Logger2;
import app.register.AppRegisterUtils;
import app.register.RegisterTrack;
import app.result.ApiResult;
import app.util4.MapBuilder;

import com.google.gson.Gson;
import com.heytap.welsaria.devices.DeviceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口帮助类
 *
 */
public class NetworkHelper {
    public static final String TAG = "NetworkHelper";

    /**
     * The paths are appended to HttpRequestApi.BASE_URL.
     */
    public static final String PATH_REGISTER_TOKEN = "/api/push/token/register";
    public static final String PATH_UNREGISTER_TOKEN = "/api/push/token/unregister";
    public static final String PATH_ENABLE_DEVICE = "/api/push/device/enable";
    public static final String PATH_DISABLE_DEVICE = "/api/push/device/disable";

    /**
     * These header names are sent on every signed request; KEY_SIGN is computed over the other
     * five.
     */
    public static final String KEY_APP_KEY = "taldalor_app_key";
    public static final String KEY_SIGN = "taldalor_sign";
    public static final String KEY_BODY_MD5 = "taldalor_body_md5";
    public static final String KEY_SIGN_METHOD = "taldalor_sign_method";
    public static final String SIGN_METHOD_HMAC_SHA256 = "HMAC-SHA256";
    public static final String KEY_API_VERSION = "taldalor_api_version";
    public static final String API_VERSION = "1.0.0";
    public static final String KEY_TIMESTAMP = "taldalor_timestamp";

    /**
     * JSON body keys, filled by the build*Params methods.
     */
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_APP_SIGN = "app_sign";

    public static final String KEY_IMEI = "imei";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_MODEL = "model";
    public static final String KEY_ANDROID_ID = "android_id";
    public static final String KEY_ANDROID_VERSION = "android_version";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_ROM_VERSION = "rom_version";
    public static final String KEY_OTA_VERSION = "ota_version";
    public static final String KEY_MCS_VERSION = "mcs_version";
    public static final String KEY_REGION_CODE = "region_code";
    public static final String KEY_REGION_MARK = "region_mark";
    public static final String KEY_DUID = "DUID";
    public static final String KEY_OUID = "OUID";
    public static final String KEY_GUID = "GUID";

    /**
     * Kept encoded and passed through CodecUtil.decode before use. Only changeDeviceEnabledState
     * uses them; register and unregister take their key and secret as arguments.
     */
    public static final String ENCODED_APP_KEY = "OGn4Xwktt7xqt8JtWfsgE7D9APnpiLecygPbX9y6lZe=";
    public static final String ENCODED_APP_SECRET = "djr7l5sfaPvzDiJ7rThthJB4jNL9zQMoZWBuc2nylNE=";

    /**
     * The md5 argument should be the MD5 of the same Gson JSON that HttpRequestApi sends for the
     * body. Every caller here hashes the same params map it then passes to postAsyncOnce. The
     * millisecond timestamp makes the headers differ on every call.
     */
    public static Map<String, String> buildHeaders(String appKey, String appSecret, String md5) {
        Map<String, String> data = MapBuilder.newPairMap(
                KEY_APP_KEY, appKey,
                KEY_API_VERSION, API_VERSION
        );
        data.put(KEY_TIMESTAMP, "" + System.currentTimeMillis());
        data.put(KEY_BODY_MD5, md5);
        data.put(KEY_SIGN_METHOD, SIGN_METHOD_HMAC_SHA256);
        // The sign is added last, so it covers the app key, version, timestamp, body MD5 and sign
        // method, but not itself.
        data.put(KEY_SIGN, HmacSigner.sign(data, appSecret));
        return data;
    }

    /**
     * The constructor is public, but callers here go through getInstance.
     */
    public NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The request key is the path itself, so all pending enable calls merge with each other, and
     * likewise all disable calls, while the two kinds never merge.
     */
    public void changeDeviceEnabledState(final ResponseCallback callback, boolean enabled) {
        Map<String, Object> data = buildDeviceParams();
        String appKey = new String(CodecUtil.decode(ENCODED_APP_KEY));
        String secret = new String(CodecUtil.decode(ENCODED_APP_SECRET));
        Logger2.debugWithTag(TAG, "changeDeviceEnabledState key: " + appKey
                + ", enabled: " + enabled);
        String md5 = Md5Util.md5(new Gson().toJson(data));
        Map<String, String> header = buildHeaders(appKey, secret, md5);

        String path = enabled ? PATH_ENABLE_DEVICE : PATH_DISABLE_DEVICE;
        String requestKey = path;
        // The device id is captured now, so a failure report uses the id from the time of the
        // call.
        String deviceId = DeviceIdManager.Holder.getInstance().getDeviceIdString();

        // Makes a single attempt. The caller's callback runs first, and the failure is tracked
        // only when the result code is not 0.
        HttpRequestApi.postAsyncOnce(path, data, header, requestKey, result -> {
            if (callback != null) {
                callback.onResponse(result);
            }
            if (result.getCode() != 0) {
                // 自家埋点Upload
                RegisterTrack.trackDeviceStateFail(deviceId, result.getMessage(), enabled);
            }
        });
    }

    /**
     * Copies the extra JSON into a plain map stored under "extra"; a key whose value cannot be
     * read is logged and left out. A null extra omits the field entirely.
     */
    public final Map<String, Object> buildRegisterParams(JSONObject extra, int userId ,String appSign) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (extra != null) {
            Iterator<String> iterator = extra.keys();
            Map<String, Object> extraMap = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    Object valueObj = extra.get(key);
                    extraMap.put(key, valueObj);
                } catch (JSONException e) {
                    Logger2.errorWithTagPlain(TAG, "getAppRegisterParams put map exception : " + e.getMessage());
                }
            }
            paramsMap.put(KEY_EXTRA, extraMap);
        }
        paramsMap.put(KEY_DEVICE_ID, DeviceIdManager.Holder.getInstance().getDeviceIdString());
        // userId is sent as a decimal string, so 0 becomes "0".
        paramsMap.put(KEY_USER_ID, String.valueOf(userId));
        paramsMap.put(KEY_APP_SIGN, appSign);

        fillDeviceInfo(paramsMap);

        return paramsMap;
    }

    /**
     * Like buildRegisterParams, but also adds the type and token, and logs unreadable extra keys
     * at debug level.
     */
    public final Map<String, Object> buildUnregisterParams(String token, JSONObject extra, String type, int userId ,String appSign) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (extra != null) {
            Iterator<String> iterator = extra.keys();
            Map<String, Object> extraMap = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    Object valueObj = extra.get(key);
                    extraMap.put(key, valueObj);
                } catch (JSONException e) {
                    Logger2.debugWithTag(TAG, "getAppUnregisterParams put map exception : " + e.getMessage());
                }
            }
            paramsMap.put(KEY_EXTRA, extraMap);
        }
        paramsMap.put(KEY_TYPE, type);
        paramsMap.put(KEY_USER_ID, String.valueOf(userId));
        paramsMap.put(KEY_TOKEN,token);
        paramsMap.put(KEY_APP_SIGN, appSign);
        paramsMap.put(KEY_DEVICE_ID, DeviceIdManager.Holder.getInstance().getDeviceIdString());

        fillDeviceInfo(paramsMap);

        return paramsMap;
    }

    /**
     * Only the device id plus the fields added by fillDeviceInfo.
     */
    public final Map<String, Object> buildDeviceParams() {
        Map<String, Object> paramsMap = new HashMap<>();

        paramsMap.put(KEY_DEVICE_ID, DeviceIdManager.Holder.getInstance().getDeviceIdString());

        fillDeviceInfo(paramsMap);

        return paramsMap;
    }

    /**
     * Loads the DeviceInfo again on every call and puts 14 entries, replacing any existing values
     * under the same keys.
     */
    public final void fillDeviceInfo(Map<String, Object> paramsMap) {
        DeviceInfo device = DeviceIdManager.Holder.getInstance().loadDeviceInfo();

        // The "imei" field holds DeviceInfo.getClientId().
        paramsMap.put(KEY_IMEI, device.getClientId());
        paramsMap.put(KEY_BRAND, device.getBrand());
        paramsMap.put(KEY_MODEL, device.getModel());
        paramsMap.put(KEY_ANDROID_ID, device.getAndroidId());
        paramsMap.put(KEY_ANDROID_VERSION, device.getAndroidVersion());
        paramsMap.put(KEY_OS_VERSION, device.getOsVersion());
        paramsMap.put(KEY_ROM_VERSION, device.getRomVersion());
        paramsMap.put(KEY_OTA_VERSION, device.getOtaVersion());
        paramsMap.put(KEY_MCS_VERSION, device.getMcsVersion());
        paramsMap.put(KEY_REGION_CODE, device.getRegionCode());
        paramsMap.put(KEY_REGION_MARK, device.getRegionMark());
        paramsMap.put(KEY_DUID, device.getDuid());
        paramsMap.put(KEY_OUID, device.getOuid());
        paramsMap.put(KEY_GUID, device.getGuid());
    }

    /**
     * 对接商注册回调
     *
     * @param appId   application key
     * @param data    参数
     * @param appPkg  包名
     * @param userId  用户 ID
     * @param appSign app_sign 参数
     */
    public void registerApp(String appId, String appSecret, JSONObject data, String appPkg, int userId ,String appSign, ResponseCallback callback) {
        Logger2.debugWithTag(TAG,
                "registerApp appKey=" + appId +
                        ", appPkg=" + appPkg + ", extra=" + data + ", userId=" + userId);
        // Register and unregister build different request keys for a package and user, so a call
        // only shares an in-flight request of the same kind.
        final Map<String, Object> paramsMap = buildRegisterParams(data, userId, appSign);

        String requestKey = AppRegisterUtils.buildRegisterKey(appPkg, userId);
        // The MD5 is taken after the params map is complete; changing the map after this line
        // would make the body differ from its signed hash.
        String md5 = Md5Util.md5(new Gson().toJson(paramsMap));
        Map<String, String> header = buildHeaders(appId, appSecret, md5);

        // On code 0 with data present, the response's "token" is stored as the result content
        // before the caller sees it. On code 0 with no data, nothing is tracked. Unlike the other
        // two calls, the callback runs after tracking.
        HttpRequestApi.postAsyncOnce(PATH_REGISTER_TOKEN, paramsMap, header, requestKey, result -> {
            if (result.getCode() == 0) {
                if (result.getData() != null) {
                    try {
                        // getString throws when "token" is missing, which is tracked as a failure
                        // even though the result code stays 0 and the callback still runs.
                        String token = result.getData().getString(KEY_TOKEN);
                        result.setContent(token);

                        // 自家埋点Upload
                        RegisterTrack.trackRegisterSuccess(appPkg, token, true);
                    } catch (JSONException e) {
                        Logger2.errorWithTagPlain(TAG, "registerApp exception : " + e.getMessage());

                        // 自家埋点Upload
                        RegisterTrack.trackRegisterFail(appPkg, e.getMessage(), true);
                    }
                }
            } else {
                // 自家埋点Upload
                RegisterTrack.trackRegisterFail(appPkg, result.getMessage(), true);
            }

            if (callback != null) {
                callback.onResponse(result);
            }
        });
    }

    /**
     * 对接商取消注册回调
     *
     * @param appKey    app key
     * @param appSecret app secret
     * @param token     token
     * @param data      extra 参数
     * @param type      类型
     * @param appPkg    包名
     * @param userId    用户 ID
     * @param appSign   app_sign 参数
     * @param callback  回调
     */
    public void unRegisterApp(String appKey, String appSecret, String token, JSONObject data, String type,
                              String appPkg, int userId ,String appSign, ResponseCallback callback) {
        Logger2.debugWithTag(TAG, "unRegisterApp appKey=" + appKey
                + ", appPkg=" + appPkg + ", extra=" + data + ", userId=" + userId);
        final Map<String, Object> paramsMap = buildUnregisterParams(token, data, type, userId, appSign);

        // Prefixing the unregister path keeps this key apart from the register key built for the
        // same package and user.
        String requestKey = PATH_UNREGISTER_TOKEN + AppRegisterUtils.buildRegisterKey(appPkg, userId);

        String md5 = Md5Util.md5(new Gson().toJson(paramsMap));
        Map<String, String> header = buildHeaders(appKey, appSecret, md5);

        // The callback runs before tracking, and a success reports the token passed in, not
        // anything read from the response.
        HttpRequestApi.postAsyncOnce(PATH_UNREGISTER_TOKEN, paramsMap, header, requestKey, result -> {
            if (callback != null) {
                callback.onResponse(result);
            }
            if (result.getCode() == 0) {
                // 自家埋点Upload
                RegisterTrack.trackRegisterSuccess(appPkg, token, false);
            } else {
                // 自家埋点Upload
                RegisterTrack.trackRegisterFail(appPkg, result.getMessage(), false);
            }
        });
    }

    /**
     * The instance is created when this holder class is first used, which is the first call to
     * getInstance.
     */
    private static class SingletonHolder {
        private static final NetworkHelper sInstance = new NetworkHelper();
    }

}
