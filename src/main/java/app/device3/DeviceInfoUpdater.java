/*
 * Sends the stored device ID to the update path and returns the device ID the server replies with.
 * The ID from DeviceIdStore is merged into the signed parameter map from DeviceParamsBuilder,
 * posted through HttpClient, and read back from the result's data object. Null is returned
 * whenever there is no result, no data or no readable deviceId.
 */
package app.device3;

import app.log.McsLog;
import app.result.ApiResult;
import app.util.DeviceIdStore;

import android.content.Context;

import com.heytap.mcs.biz.location.region.McsRegionUtil;

import httpclient.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 设备更新
 */
public class DeviceInfoUpdater {
    public static final String TAG = "b";

    /**
     * 更新设备信息
     * @param context 上下文
     * @return 服务端返回的deviceId，失败时为null
     */
    public static String updateDeviceId(Context context) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "updateDeviceInfo()");
        }

        Map<String, String> map = new HashMap<>();
        String deviceId = DeviceIdStore.getDeviceId(context);
        map.put("device_id", deviceId);
        Map<String, String> params = DeviceParamsBuilder.buildDeviceParams(context, map);//自定义设备参数

        try {
            String url = ApiPaths.UPDATE_PATH;
            ApiResult updatePushResult = HttpClient.post(url, params, 1, false, "push_device_id_update_success");
            // 参数中含有令牌与设备标识，只记录键名
            McsLog.warn("updateDeviceInfo[" + McsRegionUtil.getRegion() + "]--" + params.keySet() + "--pushResult:" + updatePushResult);
            // getString throws JSONException when data has no deviceId key; that lands in the
            // catch below, which logs it and falls through to return null.
            if (updatePushResult!=null && updatePushResult.getData()!=null) {
                return updatePushResult.getData().getString("deviceId");
            }

        } catch (JSONException e) {
            McsLog.errorTaggedThrowable("updateDeviceInfo", e);
        }
        return null;
    }


}
