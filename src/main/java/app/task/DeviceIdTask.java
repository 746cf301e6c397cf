/*
 * A task of type 1 and priority 10 whose run refreshes device info through DeviceIdManager and
 * returns whether that succeeded.
 */
package app.task;

import com.heytap.mcs.biz.identify.deviceid.DeviceIdManager;

public class DeviceIdTask extends BaseTask {

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public boolean process() {
        return DeviceIdManager.getInstance().updateDeviceInfo();
    }
}
