package app.deviceid;

import com.heytap.welsaria.devices.DeviceInfo;

/**
 * 设备信息消费者接口 - 异步获取设备信息后的回调
 *
 * <p>函数式接口，由调用方提供 {@link #accept(DeviceInfo)} 的具体实现</p>
 *
 * @see DeviceIdManager
 * @see DeviceInfo
 */
public interface DeviceInfoConsumer {
    /**
     * 接收设备信息回调
     *
     * @param deviceInfo 设备信息对象
     */
    void accept(DeviceInfo deviceInfo);
}
