/*
 * On any content change, refreshes the device identifiers on a ThreadUtils.executeFixed worker. It
 * updates the GUID, DUID and OUID through OpenIdHelper, then the cached IMEI from resolveDeviceId,
 * and last DeviceIdManager's device info.
 */
package app.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;
import com.heytap.mcs.utils.ThreadUtils;

import app.device2.DeviceIdUtil;
import app.openid.OpenIdHelper;

public class DeviceRefreshObserver extends ContentObserver {

    public final Context context;

    public DeviceRefreshObserver(Handler handler, Context context) {
        super(handler);
        // Keeps the application context rather than the one passed in, so the observer holds no
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        ThreadUtils.executeFixed(new Runnable() {
            @Override
            public void run() {
                OpenIdHelper.updateGuid(context);
                OpenIdHelper.updateDuid(context);
                OpenIdHelper.updateOuid(context);
                DeviceIdUtil.setCachedImei(DeviceIdUtil.resolveDeviceId(context));
                DeviceIdManager.getInstance().updateDeviceInfo();
            }
        });
    }

}
