/*
 * Registers the device with the push server and hands the parsed reply to a callback. run calls
 * registerDevice, which signs the device parameters with the old device id merged in and fetches
 * the raw reply through TaldalorHelper. parseRegisterResult then turns that text into an
 * HttpDeviceRegisterResult, and the result decides between onDone and onErrorCode. The task holds
 * only its context and callback, both fixed at construction.
 */
package app.device3;

import app.callback2.ResultCallback;
import app.log.McsLog;
import app.notification.StringLogHelper;
import app.push.whitelist.ClientManager;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.biz.identify.deviceid.HttpDeviceRegisterResult;
import com.heytap.mcs.biz.location.region.McsRegionUtil;

import java.util.HashMap;
import java.util.Map;

import taldalor.api.TaldalorHelper;

import org.json.JSONObject;

import push.task2.PushRunnable;

/**
 * deviceID 注册拉取
 */

public class DeviceRegisterTask implements PushRunnable {
    public static final String TAG = "Debug_".concat(DeviceRegisterTask.class.getSimpleName());

    /**
     * Passed straight to TaldalorHelper.getResult in registerDevice.
     */
    public static final int MAX_RETRY = 3;

    public final Context context;
    public final ResultCallback<HttpDeviceRegisterResult> callback;

    public DeviceRegisterTask(Context context, ResultCallback<HttpDeviceRegisterResult> callback) {
        this.context = context;
        this.callback = callback;
    }

    public static final String REGISTER_PATH = ApiPaths.REGISTER_PATH;

    /**
     * The old device id is added as device_id through the policy map, so it is included in the
     * signed parameters. The reply is returned as raw text and may be empty.
     */
    public static String registerDevice(Context context) {
        Map<String, String> prams = new HashMap<>();
        String oldDeviceId = ClientManager.getInstance().getOldDeviceId();
        prams.put("device_id", oldDeviceId);
        Map<String, String> deviceParams = DeviceParamsBuilder.buildDeviceParams(context, prams);

        String rawResult = TaldalorHelper.getResult(REGISTER_PATH, deviceParams, MAX_RETRY, false, "push_device_id_register",false);

        // 参数中含有令牌与设备标识，只记录键名
        McsLog.verboseTagged(TAG, "registerDevice[" + McsRegionUtil.getRegion() + "]--" + deviceParams.keySet() + "-- rawResult:" + rawResult);
        return rawResult;
    }

    /**
     * Returns null only for a null or empty reply; any other text yields a result object.
     * Unparsable JSON leaves the code at its default and the model null. A data object without
     * deviceId gives an empty id, since optString defaults to an empty string.
     */
    public final HttpDeviceRegisterResult parseRegisterResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return null;
        }
        HttpDeviceRegisterResult start1 = new HttpDeviceRegisterResult();
        HttpDeviceRegisterResult.DeviceIdModel deviceIdModel = new HttpDeviceRegisterResult.DeviceIdModel();
        try {
            try {
                JSONObject baseResult = new JSONObject(rawResult);
                start1.setDeviceIDModel(deviceIdModel);
                start1.setResultCode(baseResult.optInt("code"));
                start1.setResultMsg(baseResult.optString("message"));

                JSONObject dataJs = baseResult.optJSONObject("data");
                // If data is missing, dataJs is null. The exception is caught, the model is
                // detached, and the code and message already read are kept.
                deviceIdModel.deviceId = dataJs.optString("deviceId");
            } catch (Exception e) {
                start1.setDeviceIDModel(null);
                if (McsLog.isLogEnabled()) {
                    McsLog.debug("HttpDeviceRegisterResult exception : " + e);
                }

            }

        } catch (Throwable e) {
        }
        return start1;
    }

    @Override
    public void run() {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "execute() task : will register device.");
        }
        String deviceResultStr = registerDevice(context);
        if (McsLog.logEnabled) {
            StringLogHelper.logConcatenated("after device has registered , deviceID : ", deviceResultStr, TAG);
        }

        HttpDeviceRegisterResult start1 = parseRegisterResult(deviceResultStr);
        // The network request has already been made by this point, so a null callback only skips
        // the reporting.
        if (callback == null) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "mDeviceRegisterCallback is null and will return .");
            }
            return;
        }
        // A reply with code 0 and a data object counts as success even if the deviceId is empty.
        // Every other outcome, such as a failed parse or a non-zero code, is reported as -1004.
        if (start1 == null || start1.getDeviceIDModel() == null || start1.getResultCode() != 0) {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, " DeviceRegister result is null .");
            }
            callback.onErrorCode(-1004, "Server Response Content Is Null");
        } else {
            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, " DeviceRegister result is not null  ");
            }
            callback.onDone(start1);
        }
    }
}
