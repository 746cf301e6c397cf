package app.deviceid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 设备标识监听器接口
 *
 * <p>与{@link DeviceIdManager}配合使用，用于监听设备标识的激活和变化事件</p>
 *
 * @see DeviceIdManager
 * @see DeviceId
 */
public interface DeviceIdListener {

    /**
     * 设备标识已激活回调
     *
     * <p>DeviceIdManager 将设备标识标记为已激活并持久化成功后触发。</p>
     *
     * @param deviceId 设备标识对象
     */
    default void onDeviceIdReady(@NonNull DeviceId deviceId) {

    }

    /**
     * 设备标识变更回调
     *
     * <p>当设备标识被重置（{@link DeviceIdManager#reset()}）时触发，参数为 null 表示标识被清除；
     * 持久化的标识读取失败并重新生成后，也会以新标识触发一次。</p>
     *
     * @param newDeviceId 新的设备标识对象，null表示标识被清除
     */
    default void onDeviceIdChanged(@Nullable DeviceId newDeviceId) {
    }
}
