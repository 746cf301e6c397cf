/*
 * Builds the signed request parameter maps and a JSON summary that describe this device to the
 * push server. buildDeviceParams and buildServiceParams both start from the app key, the API
 * version and a millisecond timestamp. They then add device, region and identifier values and
 * merge in the caller's policy map. Last, they stamp sign_method and an MD5 signature computed
 * over everything with API_SECRET. buildDeviceInfoJson collects a smaller, unsigned subset as a
 * JSON string, and the calls share only the static key and secret fetched when the class loads.
 */
package app.device3;

import app.util.FileUtils;
import app.util.SystemUtil;
import app.device2.DeviceIdUtil;
import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.openid.OpenIdHelper;
import packageutil.PackageHelper;
import device.DeviceInfo2;
import identity.ImeiProvider;
import app.network2.CarrierUtil;
import android.os.SystemProperties;

import android.content.Context;
import android.os.Build;

import com.heytap.mcs.biz.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.McsStatConfig;
import com.heytap.mcs.cipher.McsCipher;
import com.heytap.mcs.cipher.SignUtil;
import com.heytap.mcs.taldalor.mmkv.OplusConfigStore;
import com.heytap.mcs.utils.MultiUserUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceParamsBuilder {
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SIGN_METHOD = "sign_method";
    public static final String KEY_API_VERSION = "api_version";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_REGION_CODE = "region_code";
    public static final String KEY_REGION_MARKET = "region_market";
    public static final String KEY_REGION_USER = "region_user";

    public static final String SIGN_METHOD_MD5 = "md5";
    public static final String API_VERSION = "1.0";
    /**
     * Both credentials are read once from McsCipher during class initialisation. API_KEY goes into
     * every signed map as app_key, while API_SECRET is used only as the signing secret and is
     * never placed in a map.
     */
    public static final String API_KEY = McsCipher.getOrigApiKey();
    public static final String API_SECRET = McsCipher.getOrigApiSecret();



    /**
     * Returns a fresh map per call, so the timestamp and signature differ each time. The order
     * matters: collected values come first, then the caller's policy entries, then sign_method,
     * then sign, so the signature covers every other key, including anything the policy added.
     */
    public static Map<String, String> buildDeviceParams(Context context, Map<String, String> pushServicePolicy) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_APP_KEY, API_KEY);
        params.put(KEY_API_VERSION, API_VERSION);
        params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");
        params.put("imei", DeviceIdUtil.getImei(context));
        // Each identifier getter below receives a boolean built from a region check and a
        // McsStatConfig ban switch. For IMSI it is true only when McsRegionUtil.checkRegionFlag is
        // false and banImsi is false, and the other identifiers follow the same pattern using
        // DeviceInfo2.isCnRegion.
        params.put("imsi", ImeiProvider.getImsi(context,!McsRegionUtil.checkRegionFlag(context)&&
                !McsStatConfig.banImsi()));
        params.put("meid", OplusNotifyHelper.getMeid(context,!DeviceInfo2.isCnRegion(context)&&
                !McsStatConfig.banMeid()));
        params.put("serial_number", DeviceInfo2.getSerialNumber(!DeviceInfo2.isCnRegion(context)
                &&!McsStatConfig.banSerial()));
        params.put(KEY_BRAND, DeviceInfo2.getBrand());
        params.put("model", DeviceInfo2.getModel());
        params.put("iccid1", OplusNotifyHelper.getIccId(context, 0));
        params.put("iccid2", OplusNotifyHelper.getIccId(context, 1));
        // device.util.DeviceInfo2 is a different class from the imported device.DeviceInfo2; it is
        // used here and again for pcb_number.
        params.put("wifi_mac_address", device.util.DeviceInfo2.getWlanAddress(context,!DeviceInfo2.isCnRegion(context)&&
                !McsStatConfig.banWifiMac()));
        params.put("android_id", DeviceInfo2.getAndroidId(context,
                !DeviceInfo2.isCnRegion(context)&&!McsStatConfig.banAndroidId()));
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("os_version", DeviceInfo2.getOplusRomVersion());
        params.put("rom_version", DeviceInfo2.getDisplayId());
        params.put(KEY_REGION_CODE, McsRegionUtil.getRegion());
        // region_market and region_mark both take DeviceInfo2.getDeviceId(), and region_code and
        // persistent_region_mark both take McsRegionUtil.getRegion(), so each pair carries the
        // same value.
        params.put(KEY_REGION_MARKET, DeviceInfo2.getDeviceId());
        params.put(KEY_REGION_USER, DeviceInfo2.getRegionCode());
        params.put("ota_version", SystemProperties.get("ro.build.version.ota"));
        // Unlike the identifiers above, the flag passed here is true when the device is in the CN
        // region or the baseband ban is set.
        params.put("baseband_version", DeviceInfo2.getBasebandVersion(DeviceInfo2.isCnRegion(context) || McsStatConfig.banBaseBand()));


        params.put("kernel_version",  FileUtils.getKernelVersion());
        params.put("operator",CarrierUtil.getCarrierName(context, !DeviceInfo2.isCnRegion(context)&&
                !McsStatConfig.banOperatorName()));
        params.put("pcb_number", device.util.DeviceInfo2.getSerial(!DeviceInfo2.isCnRegion(context)&&!McsStatConfig.banPcbNumber()));
        params.put("language", Locale.getDefault().getLanguage());
        params.put("mcs_version", PackageHelper.getCachedVersionName(context));
        params.put("region_mark", DeviceInfo2.getDeviceId());
        params.put("persistent_region_mark",  McsRegionUtil.getRegion());
        params.put("DUID", OpenIdHelper.getDuid(context));
        params.put("OUID", OpenIdHelper.getOuid(context));
        params.put("GUID", OpenIdHelper.getGuid(context));
        params.put("user_id", String.valueOf(MultiUserUtils.getContextUserId(context)));
        params.put("user_serial_number", String.valueOf(SystemUtil.getUserSerialNumber(context)));
        params.put("client_id", DeviceIdUtil.getClientId(context));
        // A missing token is sent as an empty string rather than left out, because the store is
        // read with an empty default.
        params.put("ltp_token", OplusConfigStore.getInstance().getString("ltp_token", ""));
        params.put("fcm_token", OplusConfigStore.getInstance().getString("fcm_token", ""));

        // A null policy is allowed. Any policy key that repeats a collected key replaces it, and
        // since the signature is computed afterwards, the replacing value is what gets signed; a
        // policy value for sign_method is overwritten on the next step.
        if (pushServicePolicy != null) {
            params.putAll(pushServicePolicy);
        }

        params.put(KEY_SIGN_METHOD, SIGN_METHOD_MD5);
        // sign is added only after the signature is computed, so it is not part of its own input.
        String sign = SignUtil.getSignature(params, API_SECRET);
        params.put(KEY_SIGN, sign);

        // 参数中含有令牌与设备标识，只记录键名
        McsLog.verbose("getDeviceParams--" + params.keySet());
        return params;
    }

    /**
     * 设备信息(json)
     */
    public static String buildDeviceInfoJson(Context context) {
        // Unsigned and without app_key or timestamp, unlike the two map builders.
        JSONObject jsonObject = new JSONObject();
        // If a put throws JSONException, the empty catch keeps the fields added so far and the
        // partial object is still serialised. Android's JSONObject.put also drops a key whose
        // value is null instead of storing it.
        try {
            jsonObject.put("android_version", DeviceInfo2.getAndroidVersion());
            jsonObject.put("os_version", DeviceInfo2.getOplusRomVersion());
            jsonObject.put("rom_version", DeviceInfo2.getDisplayId());
            jsonObject.put("ota_version", SystemProperties.get("ro.build.version.ota"));
            jsonObject.put("language", Locale.getDefault().getLanguage());
            jsonObject.put("mcs_version", PackageHelper.getCachedVersionName(context));
            jsonObject.put(KEY_REGION_CODE, McsRegionUtil.getRegion());
            jsonObject.put("region_mark", DeviceInfo2.getDeviceId());
            jsonObject.put("ltp_token", OplusConfigStore.getInstance().getString("ltp_token", ""));
            jsonObject.put("fcm_token", OplusConfigStore.getInstance().getString("fcm_token", ""));
            jsonObject.put("DUID", OpenIdHelper.getDuid(context));
            jsonObject.put("OUID", OpenIdHelper.getOuid(context));
            jsonObject.put("GUID", OpenIdHelper.getGuid(context));
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Follows the same signing sequence as buildDeviceParams with a smaller field set. The region
     * goes under the key region, the OUID under oaid and the GUID under guid.
     */
    public static Map<String, String> buildServiceParams(Context context, Map<String, String> pushServicePolicy) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_APP_KEY, API_KEY);
        params.put(KEY_API_VERSION, API_VERSION);
        params.put(KEY_TIMESTAMP, System.currentTimeMillis() + "");
        params.put("android_version", DeviceInfo2.getAndroidVersion());
        params.put("os_version", DeviceInfo2.getOplusRomVersion());

        params.put("model", DeviceInfo2.getModel());
        params.put(KEY_BRAND, DeviceInfo2.getBrand());
        params.put("ota_prefix", DeviceInfo2.getOtaPrefix());
        params.put("ota_version", SystemProperties.get("ro.build.version.ota"));
        params.put("region", McsRegionUtil.getRegion());
        params.put("support_refer", "true");
        params.put("guid", OpenIdHelper.getGuid(context));
        params.put("oaid", OpenIdHelper.getOuid(context));

        if (pushServicePolicy != null) {
            params.putAll(pushServicePolicy);
        }
        params.put(KEY_SIGN_METHOD, SIGN_METHOD_MD5);
        String sign = SignUtil.getSignature(params, API_SECRET);
        params.put(KEY_SIGN, sign);
        McsLog.verbose("getDeviceParams--" + params);
        return params;
    }

}
