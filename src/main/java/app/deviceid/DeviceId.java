package app.deviceid;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * 设备标识 - 表示设备的唯一标识值及其激活状态
 *
 */
public class DeviceId {

    /** 设备唯一标识值（格式 = guid_suffix_userId） */
    public final String value;

    /** 是否已激活（volatile 保证多线程可见性） */
    public volatile boolean active;

    /**
     * 构造函数 - 初始化设备标识
     *
     * @param value 设备标识值（guid_suffix_userId 格式）
     * @param active 是否已激活
     */
    public DeviceId(String value, boolean active) {
        this.value = value;
        this.active = active;
    }

    /**
     * 创建新的设备标识实例
     *
     * @param value 设备标识值
     * @return DeviceId 实例（初始未激活状态）
     */
    @NonNull
    public static DeviceId create(String value) {
        // New identifiers start inactive until activate() is called.
        return new DeviceId(value, false);
    }

    /**
     * 从字符串解析 DeviceId - 解析 "value|state" 格式的持久化数据
     *
     * @param storedId 持久化存储的设备标识字符串（"value|state" 格式）
     * @return 解析后的 DeviceId 实例，输入为空时返回 null
     * @throws IOException 输入字符串格式非法（无法分割为 value|state）
     * @throws IllegalArgumentException value 为空或 state 非数字
     */
    @Nullable
    public static DeviceId parse(String storedId) throws IOException {
        if (TextUtils.isEmpty(storedId)) {
            return null;
        }

        // "|" is a regex metacharacter, hence the escape. Trailing empty parts are dropped, so
        // "abc|" gives one part and "a|b|1" three. Both are rejected, so value must not contain
        // "|".
        String[] data = storedId.split("\\|");
        if (data.length != 2) {
            throw new IOException("Invalid DeviceId format");
        }

        String value = data[0];
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Invalid DeviceId: deviceId is empty");
        }

        boolean active;
        try {
            // Only the number 1 means active. "0", "2" or "-1" all give inactive, while "x"
            // throws.
            active = Integer.parseInt(data[1]) == 1;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid DeviceId state: not a number", e);
        }

        return new DeviceId(value, active);
    }

    /**
     * 激活设备标识 - 将 active 设为 true
     */
    public void activate() {
        this.active = true;
    }

    /**
     * 序列化为字符串 - 将设备标识序列化为 "value|1/0" 格式
     *
     * @return 序列化后的字符串（value|1 表示已激活，value|0 表示未激活）
     */
    public String serialize() {
        // Writes 1 or 0, the two states parse reads back, for example "abc|1".
        return value + "|" + (active ? 1 : 0);
    }

    /**
     * 获取设备标识值
     *
     * @return 设备标识值
     */
    public String getValue() {
        return value;
    }

    /**
     * 获取激活状态
     *
     * @return true表示已激活，false表示未激活
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 返回设备标识的字符串表示（即 serialize() 结果）
     *
     * @return 序列化字符串（value|state 格式）
     */
    @NonNull
    @Override
    public String toString() {
        return serialize();
    }
}
