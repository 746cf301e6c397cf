/*
 * Builds the JSON text for uploading statistics logs. packCommonLog wraps two parts into one
 * object under the keys head and body: a device and app header from getHeaderObject, and an array
 * of each CommonLogBean's body from getCommonLogBody. getCommonObject separately builds a
 * per-event object and flattens its logMap through map2Json. Each builder catches its own
 * exceptions, so callers get a possibly partial object instead of an error.
 */
package com.heytap.mcs.statistics.provider;

import android.content.Context;

import device.info.DeviceInfo2;
import identity.ImeiProvider;
import com.heytap.mcs.location.region.McsRegionUtil;
import com.heytap.mcs.biz.statistics.util.TimeInfoUtil;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.data.CommonLogBean;
import com.heytap.mcs.statistics.util.ApkInfoUtil;
import com.heytap.mcs.statistics.util.NetInfoUtil;
import com.heytap.mcs.statistics.storage.PreferenceHandler;

import app.network2.CarrierUtil;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonProvider {
    private static final String APP_VERSION = "appVersion";
    private static final String APP_PACKAGE = "appPackage";
    private static final String CONFIG_MD5 = "configMd5";

    /**
     * Collects each bean's body in list order. Any exception discards the partial array and
     * returns null. packCommonLog then puts that null, and with org.json a null value removes the
     * key, so the body field is left out.
     */
    private static JSONArray getCommonLogBody(LinkedList<CommonLogBean> commonLogList) {
        JSONArray result = new JSONArray();
        try {
            for (CommonLogBean item : commonLogList) {
                result.put(item.getBody());
            }
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
            return null;
        }
        return result;
    }

    /**
     * On an exception the object keeps whatever keys were put before the failure and is still
     * returned.
     */
    public static JSONObject getCommonObject(Context context, String eventId, String logTag, Map<String, String> logMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(APP_PACKAGE, ApkInfoUtil.getPackageName(context));
            jsonObject.put("appName", ApkInfoUtil.getAppName(context));
            jsonObject.put(APP_VERSION, ApkInfoUtil.getVersionName(context));
            // Here ssoid is always the literal "0". The header instead reads it from PreferenceHandler.
            jsonObject.put("ssoid", "0");
            jsonObject.put("appId", ApkInfoUtil.getAppCode(context));
            jsonObject.put("logTag", logTag);
            jsonObject.put("eventID", eventId);
            jsonObject.put("eventTime", TimeInfoUtil.getFormatTime());
            // logMap is stored as a JSON string, not as a nested object, so the map a=1 is sent as
            // the text {"a":"1"} inside a string field.
            jsonObject.put("logMap", map2Json(logMap).toString());
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }
        return jsonObject;
    }

    /**
     * Fills the upload header from device, carrier, app, account, network and region helpers. A
     * failure in any helper stops the filling at that point, and the partly built header is
     * returned.
     */
    public static JSONObject getHeaderObject(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", DeviceInfo2.getModel());
            jsonObject.put("imei", ImeiProvider.getImei(context));
            jsonObject.put("carrier", CarrierUtil.getCarrierName(context, true));
            jsonObject.put("appId", ApkInfoUtil.getAppCode(context));
            jsonObject.put("appVersion", ApkInfoUtil.getVersionName(context));
            jsonObject.put("channel", ApkInfoUtil.getChannel(context));
            jsonObject.put("sdkVersion", 503);
            jsonObject.put("ssoid", PreferenceHandler.getSsoID(context));
            // clientTime is sent as a decimal string rather than as a number.
            jsonObject.put("clientTime", String.valueOf(TimeInfoUtil.getCurrentTime()));
            jsonObject.put("romVersion", device.DeviceInfo2.getOplusRomVersion());
            jsonObject.put("osVersion", DeviceInfo2.getOsVersion());
            jsonObject.put("androidVersion", DeviceInfo2.getOsVersion());
            jsonObject.put("access", NetInfoUtil.getNetworkType(context));
            jsonObject.put("region", McsRegionUtil.getRegion());
            jsonObject.put("regionMarket", McsRegionUtil.getMarketRegion());
            jsonObject.put("regionUser", McsRegionUtil.getUserRegion());
            Logger.d("JsonProvider", "jsonObject=" + jsonObject.toString());
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }
        return jsonObject;
    }

    /**
     * Copies the map's entries into a JSONObject. A null map gives an empty object. Any exception
     * while copying drops the entries already copied and also gives an empty object, so the result
     * is never null.
     */
    public static JSONObject map2Json(Map<String, String> logMap) {
        if (logMap != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : logMap.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                return jsonObject;
            } catch (Exception e) {
            }
        }
        return new JSONObject();
    }

    /**
     * Returns null for a null or empty list so callers can skip the upload. Otherwise the result
     * is {"head":{...},"body":[...]} serialized as text, even if filling one part failed.
     */
    public static String packCommonLog(Context context, LinkedList<CommonLogBean> logList) {
        if (logList == null || logList.isEmpty()) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("head", getHeaderObject(context));
            jsonObject.put("body", getCommonLogBody(logList));
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }
        return jsonObject.toString();
    }
}
