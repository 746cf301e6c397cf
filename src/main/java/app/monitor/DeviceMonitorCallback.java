/*
 * Forwards each API response it receives, unchanged, to DeviceMonitorReceiver.reportUninstall;
 * neither constructor uses its arguments or keeps any state.
 */
package app.monitor;

import com.heytap.welsaria.devices.DeviceMonitorReceiver;

import app.network4.ResponseCallback;
import app.result.ApiResult;

public final class DeviceMonitorCallback implements ResponseCallback {
    public DeviceMonitorCallback() {}

    @Override
    public final void onResponse(ApiResult apiResult) {
        DeviceMonitorReceiver.reportUninstall(apiResult);
    }

    public DeviceMonitorCallback(int i) {}
}
