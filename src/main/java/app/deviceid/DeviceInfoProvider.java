package app.deviceid;

import com.heytap.welsaria.devices.DeviceInfo;

import androidx.annotation.NonNull;

/**
 * 设备信息提供者接口
 *
 * @see DeviceIdManager
 * @see DeviceInfo
 */
public interface DeviceInfoProvider {
    /**
     * 同步获取设备信息
     *
     * @return DeviceInfo 设备信息对象，不为 null
     */
    @NonNull
    DeviceInfo getDeviceInfo();
}
