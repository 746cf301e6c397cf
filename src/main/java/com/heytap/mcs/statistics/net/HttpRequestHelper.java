/*
 * Builds the two statistics uploads for the push server: per-package API call counts and a batch
 * of message events. Each method fills protobuf builders, serializes the outer message and
 * hex-encodes the bytes. It then AES-encrypts the hex text with the UTF-8 bytes of
 * CryptoUtil.PASSWORD, passed as both key arguments. The result goes out as a single form field
 * through HttpCreateHelper.executeHttpPostByOk. Success is judged by
 * JsonParser.parsePushServerUploadResult, which accepts only code 0, and any exception is logged
 * and reported as failure.
 */
package com.heytap.mcs.statistics.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import device.info.DeviceInfo2;
import packageutil.PackageHelper;
import com.heytap.mcs.cipher.CryptoUtil;
import app.push.whitelist.ClientManager;
import com.heytap.mcs.location.region.McsRegionUtil;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.model.appconfig.AppApiStat;
import com.heytap.mcs.statistics.data.McsStatBean;
import com.heytap.mcs.statistics.util.McsStatAESUtil;
import com.heytap.push.proto.PushProto;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.openid.OpenIdHelper;

/**
 * @name HttpRequestHelper
 * @brief 处理Http请求类
 */
public class HttpRequestHelper {
    /**
     * upload app data collect
     */
    public static List<AppApiStat> uploadAppDataCollect(Context context, Map<String, List<AppApiStat>> dataCollect, int today) {
        // Returns the flattened list of every stat that was sent once the server accepts the
        // upload, and null otherwise, so a non-null list means the records were confirmed; a null
        // map throws here, outside the try.
        Logger.d("MCS-statistics", "uploadAppDataCollect start. size : " + dataCollect.size());
        List<AppApiStat> uploadList = new ArrayList<>();
        try {
            PushProto.BatchPackageApiInvokeStatistics.Builder batchPackageApiInvokeStatistics = PushProto.BatchPackageApiInvokeStatistics.newBuilder();
            batchPackageApiInvokeStatistics.setDeviceId(ClientManager.getInstance().getDeviceId());

            PushProto.PackageApiInvokeStatistics.Builder packageApiInvokeStatistics;
            for (Map.Entry<String, List<AppApiStat>> entry : dataCollect.entrySet()) {
                packageApiInvokeStatistics = PushProto.PackageApiInvokeStatistics.newBuilder();
                String packageName = entry.getKey();
                // A key wrapped as "|name|" is sent with package type 2 after dropping its first
                // and last characters, so "|com.a|" becomes "com.a"; other keys are sent unchanged
                // with type 1.
                if (packageName.startsWith("|")) {
                    packageApiInvokeStatistics.setAppPackageName(packageName.substring(1, packageName.length() - 1));
                    packageApiInvokeStatistics.setPackageType(2);
                } else {
                    packageApiInvokeStatistics.setAppPackageName(packageName);
                    packageApiInvokeStatistics.setPackageType(1);
                }

                // The caller's today value is sent unchanged as the client stat date of every
                // package entry.
                packageApiInvokeStatistics.setClientStatDate(today);
                List<AppApiStat> statList = entry.getValue();
                for (AppApiStat stat : statList) {
                    PushProto.ApiInvokeStatistics.Builder apiInvokeStatistics = PushProto.ApiInvokeStatistics.newBuilder();
                    apiInvokeStatistics.setApiType(stat.getApiType());
                    apiInvokeStatistics.setCount(stat.getCount());
                    packageApiInvokeStatistics.addApiInvokeStatistics(apiInvokeStatistics);
                }
                batchPackageApiInvokeStatistics.addPackageApiInvokeStatistics(packageApiInvokeStatistics.build());
                // uploadList gathers the stats in map iteration order and is handed back only
                // after a confirmed upload.
                uploadList.addAll(entry.getValue());
            }

            // The batch is wrapped in a CommonDataCollect whose collectType string labels the
            // content bytes.
            PushProto.CommonDataCollect.Builder watchOSScreenInfo = PushProto.CommonDataCollect.newBuilder();
            watchOSScreenInfo.setContent(batchPackageApiInvokeStatistics.build().toByteString());
            watchOSScreenInfo.setCollectType("BatchPackageApiInvokeStatistics");

            // The wrapper bytes are hex-encoded, encrypted with the password bytes used for both
            // key arguments and sent as form field "data" to /v1/mcs/datacollect.
            String event = CryptoUtil.parseByte2HexStr(watchOSScreenInfo.build().toByteArray());
            byte[] key = CryptoUtil.PASSWORD.getBytes("utf-8");
            event = McsStatAESUtil.encrypt(event, key, "utf-8", key);
            NameValuePair requestBody = new BasicNameValuePair("data", event);
            Map<String, String> params = new ArrayMap<>();
            params.put(requestBody.getName(), requestBody.getValue());
            String result = HttpCreateHelper.executeHttpPostByOk(context, "/v1/mcs/datacollect", params);
            Logger.d("HttpRequestHelper", "uploadAppDataCollect result=" + result);
            // An empty result (no URL, non-200 status, network or JSON error) and any code other
            // than 0 both fall through to return null.
            if (!TextUtils.isEmpty(result) && JsonParser.parsePushServerUploadResult(result)) {
                return uploadList;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        Logger.d("MCS-statistics", "uploadMcsStatLog finish.");
        return null;
    }

    /**
     * upload mcsstat log
     */
    public static boolean uploadMcsStatLog(Context context, LinkedList<McsStatBean> statLog) {
        Logger.d("MCS-statistics", "uploadMcsStatLog start.");
        boolean isSuccess = false;
        try {
            PushProto.BatchStatisticsMessage.Builder builder = PushProto.BatchStatisticsMessage.newBuilder();

            // Device-level fields are set on the shared builder in every iteration, so the batch
            // carries the values from the last stat; an empty list sends a batch with no events
            // and no device fields.
            for (McsStatBean stat : statLog) {
                Logger.d("MCS-statistics", "uploadMcsStatLog " + stat.getEventName() + " " + stat.getEventTime() + " messageId:" + stat.getMessageId() + " taskId:" + stat.getTaskId());
                builder.setDeviceId(stat.getDeviceId());
                builder.setImei(stat.getImei(context));
                builder.setRegionCode(stat.getRegionCode());
                builder.setTimeZone(stat.getTimezone());
                builder.setRegionMark(McsRegionUtil.getMarketRegion());
                builder.setModel(DeviceInfo2.getModel());
                builder.setMcsVersion(String.valueOf(PackageHelper.getCachedVersionCode(context)));

                // oaid and vaid are only set when non-null, leaving the protobuf defaults
                // otherwise.
                String oaid = OpenIdHelper.getOuid(context);
                if (oaid != null) {
                    builder.setOaid(oaid);
                }
                String vaid = OpenIdHelper.getVaid(context);
                if (vaid != null) {
                    builder.setVaid(vaid);
                }

                PushProto.StatisticsMessageEvent.Builder event = PushProto.StatisticsMessageEvent.newBuilder();
                event.setAppId(stat.getAppId());
                event.setAppPackageName(stat.getAppPackageName());
                event.setEventName(stat.getEventName());
                event.setEventTime(stat.getEventTime());
                event.setLogMap(stat.getLogMapData());
                event.setMessageId(stat.getMessageId());
                event.setTaskId(stat.getTaskId());

                event.setMessageType(stat.getMessageType());
                event.setLogTag(stat.getLogTag());

                // The inactive-connect flag is set only when the stored value is exactly 1; any
                // other value leaves the field at its default.
                if (stat.getInactiveConnect() == 1) {
                    event.setInactiveConnect(true);
                }
                builder.addEventList(event);
            }
            // Uses the same hex-then-encrypt sequence as uploadAppDataCollect, but sends the form
            // field "event" to /v1/mcs/dc.
            String event = CryptoUtil.parseByte2HexStr(builder.build().toByteArray());

            byte[] key = CryptoUtil.PASSWORD.getBytes("utf-8");
            event = McsStatAESUtil.encrypt(event, key, "utf-8", key);
            NameValuePair requestBody = new BasicNameValuePair("event", event);
            Map<String, String> params = new ArrayMap<>();
            params.put(requestBody.getName(), requestBody.getValue());
            Logger.d("MCS-statistics", "Upload event package length :" + event.length());
            String result = HttpCreateHelper.executeHttpPostByOk(context, "/v1/mcs/dc", params);
            Logger.d("HttpRequestHelper", "uploadMcsStatLog result=" + result);

            // isSuccess stays false unless a non-empty reply carries code 0.
            if (!TextUtils.isEmpty(result)) {
                isSuccess = JsonParser.parsePushServerUploadResult(result);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

        Logger.d("MCS-statistics", "uploadMcsStatLog finish.");
        return isSuccess;
    }
}
