/*
 * Starts device id registration by handing a DeviceRegisterTask, which carries the callback, to
 * ThreadUtils.executeFixed; the result reaches the caller only through that callback.
 */
package device2;

import android.content.Context;

import com.heytap.mcs.biz.identify.deviceid.HttpDeviceRegisterResult;
import com.heytap.mcs.utils.ThreadUtils;

import app.callback2.ResultCallback;
import app.device3.DeviceRegisterTask;
import app.log.McsLog;

public class DeviceRegistrar {
    
    private static final String TAG = "Debug_" + DeviceRegistrar.class.getSimpleName();

    /**
     *  异步注册设备id，结果通过callback返回
     */
    public static void registerDevice(Context context, ResultCallback<HttpDeviceRegisterResult> callback) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "registerDevice begin .");
        }
        ThreadUtils.executeFixed(new DeviceRegisterTask(context, callback));
    }
}
