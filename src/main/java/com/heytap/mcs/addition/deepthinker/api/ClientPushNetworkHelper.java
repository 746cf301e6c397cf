/*
 * Builds JSON device-event requests and posts them to the ads host's trigger path.
 * buildHeaderRequest fills a MixRequest builder with device identifiers, OS and app details and
 * the caller's client time. The send methods add the event name, position ids and payload, then
 * pass the built request to executeDeviceEvent. That method serializes it with Gson and runs an
 * HttpRequestTask on the fixed executor. Outcomes reach the ResultCallback together with the
 * request's mediaReqId: a completed request gives true with code 0, and an error code gives false
 * with that code and message. Raw failures and cached results are only logged.
 */
package com.heytap.mcs.addition.deepthinker.api;

import android.content.Context;

import com.google.gson.Gson;
import com.heytap.mcs.addition.deepthinker.StringLogAppender;
import com.heytap.mcs.base.http.core.HttpMethod;
import com.heytap.mcs.httpdns.host.HostConstants;
import com.heytap.mcs.utils.ListJsonUtils;
import com.heytap.mcs.utils.ThreadUtils;

import device.DeviceInfo2;
import identity.ImeiProvider;
import app.log.McsLog;
import app.openid.OpenIdHelper;
import packageutil.PackageHelper;
import net.rentarex.HttpRequestTask;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ClientPushNetworkHelper {
    /**
     * Sent as the api version and system id in every header built here.
     */
    public static final String API_VERSION = "1.0";
    public static final String SYSTEM_ID = "132700";
    /**
     * Of these position ids, only SCENE_ID_3 is read in this class, as the sole position id of
     * MarkListener requests.
     */
    public static String SCENE_ID_1 = "207835_1385952_2087503_2088909";
    public static String SCENE_ID_2 = "207835_1385952_2088707_2089006";
    public static String SCENE_ID_3 = "207835_1385952_2217034_2221145";
    public static String SCENE_ID_4 = "207835_1385952_2642101_2642230";
    public static String SCENE_ID_5 = "207835_1385952_2088707_2089006";
    public static final String TAG = "ClientPushNetworkHelper";
    public static final String TRIGGER_PATH = "/trigger/v1";

    public interface ResultCallback<T> {
        /**
         * result tells success, code and msg carry the error details (0 and empty on success), and
         * mediaReqId identifies the sent request.
         */
        void onResult(T result, int code, String msg, String mediaReqId);
    }

    public static MixRequest.AppReq toAppReq(String packageName) {
        return createAppReq(packageName);
    }

    public static MixRequest.MixRequestBuilder buildHeaderRequest(Context context, long clientTime) {
        // With no context there is no header, and null is returned.
        if (context == null) {
            return null;
        }
        MixRequest.MixRequestBuilder builder = new MixRequest.MixRequestBuilder();
        String imei = ImeiProvider.getImei(context);
        builder.withImei(imei);
        String ouId = OpenIdHelper.getOuid(context);
        builder.withOuId(ouId);
        String duId = OpenIdHelper.getDuid(context);
        builder.withDuId(duId);
        builder.withApiVersion(API_VERSION);
        String androidVersion = DeviceInfo2.getAndroidVersion();
        builder.withAndroidVersion(androidVersion);
        String model = DeviceInfo2.getModel();
        builder.withModel(model);
        builder.withSystemId(SYSTEM_ID);
        String cachedVersionName = PackageHelper.getCachedVersionName(context);
        builder.withVersionName(cachedVersionName);
        // The cached int version code is widened to long for the builder.
        Long version = (long) PackageHelper.getCachedVersionCode(context);
        builder.withVersionCode(version);
        String packageName = context.getApplicationContext().getPackageName();
        builder.withPkgName(packageName);
        String oplusRomVersion = DeviceInfo2.getOplusRomVersion();
        builder.withOsVersion(oplusRomVersion);
        String brand = DeviceInfo2.getBrand();
        builder.withMake(brand);
        String userAgent2 = DeviceInfo2.getUserAgent();
        builder.withUa(userAgent2);
        // clientTime is the requestTime the send methods pass in.
        builder.withClientTime(clientTime);
        return builder;
    }

    public static void sendMarkListener(Context context, List<String> packageNameList, long requestTime, ResultCallback<Boolean> resultCallback) {
        // A null or empty list sends nothing, and the callback is never invoked.
        if (packageNameList == null || packageNameList.isEmpty()) {
            return;
        }
        // Each package becomes an AppReq flagged true, in list order.
        List<MixRequest.AppReq> appItems = packageNameList.stream().map(ClientPushNetworkHelper::createAppReq).collect(Collectors.toList());
        MixRequest.MixRequestBuilder builder = buildHeaderRequest(context, requestTime);
        builder.withDeviceEvent("MarkListener");
        builder.withPosIds(Collections.singletonList(SCENE_ID_3));
        builder.withAppItems(appItems);
        executeDeviceEvent("MarkListener", builder.build(), resultCallback);
    }

    public static void sendGeoFencing(Context context, String poiId, long requestTime, ResultCallback<Boolean> resultCallback) {
        // Sends HostConstants.APP_ID_LIST as the position id and leaves enterId null.
        sendDeviceEvent(context, "GeoFencing", HostConstants.APP_ID_LIST, poiId, null, requestTime, resultCallback);
    }

    public static void sendDeviceEvent(Context context, String deviceEvent, String posId, String poiId, String enterId, long requestTime, ResultCallback<Boolean> resultCallback) {
        MixRequest.MixRequestBuilder builder = buildHeaderRequest(context, requestTime);
        builder.withDeviceEvent(deviceEvent);
        // A request carries exactly one position id.
        builder.withPosIds(Collections.singletonList(posId));
        builder.withPoiId(poiId);
        builder.withEnterId(enterId);
        executeDeviceEvent(deviceEvent, builder.build(), resultCallback);
    }

    public static MixRequest.AppReq createAppReq(String packageName) {
        return new MixRequest.AppReq(packageName, true);
    }

    public static void executeDeviceEvent(final String deviceEvent, final MixRequest mixRequest, final ResultCallback<Boolean> callback) {
        // A null request sends nothing and does not invoke the callback.
        if (mixRequest == null) {
            return;
        }
        // The target URL and the full request JSON are logged only while logging is enabled.
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "requestHttp  DnsHostName = " + HostConstants.ADS_URL + TRIGGER_PATH);
            McsLog.debugTagged(TAG, "executeDeviceEvent mixRequest = " + ListJsonUtils.toJsonString(mixRequest));
        }
        // POSTs the Gson JSON of the request and parses the reply as HttpDtResult. It runs on the
        // fixed executor, so this method returns before any reply arrives.
        ThreadUtils.executeFixed(new HttpRequestTask(HostConstants.ADS_URL + TRIGGER_PATH, HttpMethod.POST, new Gson().toJson(mixRequest), null, null, false, true, HttpDtResult.class, new app.callback2.ResultCallback<HttpDtResult>() {
            @Override
            public void onDone(HttpDtResult success) {
                if (McsLog.isLogEnabled()) {
                    McsLog.debugTagged(ClientPushNetworkHelper.TAG, "executeDeviceEvent onSuccess deviceEvent = " + deviceEvent);
                    McsLog.debugTagged(ClientPushNetworkHelper.TAG, "executeDeviceEvent onSuccess resultCode = " + success.getRet() + " msg = " + success.getMsg());
                }
                // Reports true with code 0 without checking getRet; ret and msg only reach the
                // log.
                if (callback != null) {
                    callback.onResult(true, 0, "", mixRequest.getMediaReqId());
                }
            }

            @Override
            public void onFailure(String rawResult) {
                StringLogAppender.appendAndLog(new StringBuilder("executeDeviceEvent onTaskComplete rawResult=").append(rawResult).append(" deviceEvent="), deviceEvent, ClientPushNetworkHelper.TAG);
            }

            @Override
            public void onErrorCode(int errCode, String errMsg) {
                if (McsLog.isLogEnabled()) {
                    StringBuilder sb = new StringBuilder("executeDeviceEvent onFailed errCode=");
                    sb.append(errCode);
                    sb.append(" errMsg=");
                    sb.append(errMsg);
                    sb.append(" deviceEvent=");
                    StringLogAppender.appendAndLog(sb, deviceEvent, ClientPushNetworkHelper.TAG);
                }
                // The callback runs whether or not logging is enabled; only the log message
                // depends on it.
                if (callback != null) {
                    callback.onResult(false, errCode, errMsg, mixRequest.getMediaReqId());
                }
            }

            @Override
            public void onLocalCacheResult(HttpDtResult success) {
                StringLogAppender.appendAndLog(new StringBuilder("executeDeviceEvent onLocalCacheResult deviceEvent = "), deviceEvent, ClientPushNetworkHelper.TAG);
            }
        }));
    }

    public static HttpDtResult parseHttpDtResult(String response) {
        try {
            return new Gson().fromJson(response, HttpDtResult.class);
        } catch (Exception e) {
            McsLog.debug("parseHttpDtResult exception : " + e);
            return new HttpDtResult();
        }
    }
}
