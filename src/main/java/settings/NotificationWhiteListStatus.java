package settings;

import app.notifications.NotificationSwitchSummary;

/**
 * @className NotificationWhiteListStatus
 * @description 模型信息
 **/
public class NotificationWhiteListStatus {

    /**
     * 通知权限
     */
    public static final String KEY_PERMISSION_STATUS = "permissionStatus";
    /**
     * 通知音
     */
    public static final String KEY_SOUND_STATUS = "soundStatus";
    /**
     * 通知震动
     */
    public static final String KEY_VIBRATE_STATUS = "vibrateStatus";
    /**
     * 通知横幅
     */
    public static final String KEY_BANNER_STATUS = "bannerStatus";
    /**
     * 锁屏通知
     */
    public static final String KEY_LOCK_STATUS = "lockStatus";
    /**
     * 角标通知
     */
    public static final String KEY_BADGE_STATUS = "badgeStatus";
    /**
     * 角标是否支持
     */
    public static final String KEY_BADGE_SUPPORT_STATUS = "badgeSupportStatus";

    /**
     * 开启开关
     */
    public static final String STATUS_ON = "1";
    /**
     * 关闭开关
     */
    public static final String STATUS_OFF = "0";
    /**
     * 未定义开关
     */
    public static final String STATUS_UNSET = "-2";
    /**
     * 通知权限
     */
    public String permissionStatus = STATUS_ON;
    /**
     * 通知音
     */
    public String soundStatus = STATUS_ON;
    /**
     * 通知震动
     */
    public String vibrateStatus = STATUS_ON;
    /**
     * 通知横幅
     */
    public String bannerStatus = STATUS_ON;
    /**
     * 锁屏通知
     */
    public String lockStatus = STATUS_ON;
    /**
     * 角标通知
     */
    public String badgeStatus = STATUS_ON;
    /**
     * 是否支持角标
     */
    public String badgeSupportStatus = STATUS_ON;
    /**
     * 推广开关，默认为开
     */
    public String promoteStatus = STATUS_ON;

    /**
     * Leaves every switch at its default of STATUS_ON, so a new instance reports everything
     * enabled.
     */
    public NotificationWhiteListStatus() {
    }

    /**
     * 获取the 角标通知
     *
     * @return the 角标通知
     */
    public String getBadgeStatus() {
        return badgeStatus;
    }

    /**
     * 获取the 是否支持角标
     *
     * @return the 是否支持角标
     */
    public String getBadgeSupportStatus() {
        return badgeSupportStatus;
    }

    /**
     * 获取the 通知横幅
     *
     * @return the 通知横幅
     */
    public String getBannerStatus() {
        return bannerStatus;
    }

    /**
     * 获取the 锁屏通知
     *
     * @return the 锁屏通知
     */
    public String getLockStatus() {
        return lockStatus;
    }

    /**
     * 获取the 通知权限
     *
     * @return 通知权限状态
     */
    public String getPermissionStatus() {
        return permissionStatus;
    }

    /**
     * 获取the 推广开关
     *
     * @return 推广开关状态
     */
    public String getPromoteStatus() {
        return promoteStatus;
    }

    /**
     * 获取the 通知音
     *
     * @return the 通知音
     */
    public String getSoundStatus() {
        return soundStatus;
    }

    /**
     * 获取the 通知震动
     *
     * @return the 通知震动
     */
    public String getVibrateStatus() {
        return vibrateStatus;
    }

    /**
     * 判断开关状态是否为开
     */
    public boolean isOn(String status) {
        // Only the exact string "1" counts as on. Null, "0", "-2" and any other text are off.
        return STATUS_ON.equals(status);
    }

    /**
     * 设置the 角标通知
     *
     * @param badgeStatus 角标通知
     */
    public void setBadgeStatus(String badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    /**
     * 设置the 是否支持角标
     *
     * @param badgeSupportStatus 是否支持角标
     */
    public void setBadgeSupportStatus(String badgeSupportStatus) {
        this.badgeSupportStatus = badgeSupportStatus;
    }

    /**
     * 设置the 通知横幅
     *
     * @param bannerStatus 通知横幅
     */
    public void setBannerStatus(String bannerStatus) {
        this.bannerStatus = bannerStatus;
    }

    /**
     * 设置the 锁屏通知
     *
     * @param lockStatus 锁屏通知
     */
    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    /**
     * 设置the 通知权限
     *
     * @param permissionStatus 通知权限
     */
    public void setPermissionStatus(String permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    /**
     * 设置the 推广开关
     *
     * @param promoteStatus 推广开关
     */
    public void setPromoteStatus(String promoteStatus) {
        this.promoteStatus = promoteStatus;
    }

    /**
     * 设置the 通知音
     *
     * @param soundStatus 通知音
     */
    public void setSoundStatus(String soundStatus) {
        this.soundStatus = soundStatus;
    }

    /**
     * 设置the 通知震动
     *
     * @param vibrateStatus 通知震动
     */
    public void setVibrateStatus(String vibrateStatus) {
        this.vibrateStatus = vibrateStatus;
    }

    /**
     * 未开启的开关在汇总中置为未定义
     */
    public void applyTo(NotificationSwitchSummary summary) {
        // Only ever writes STATUS_UNSET into the summary and never turns a value on. A switch that
        // is on leaves its summary field unchanged, so values set earlier survive. Each of the
        // eight switches is checked on its own.
        if (!isOn(permissionStatus)) {
            summary.setPackageName(STATUS_UNSET);
        }
        if (!isOn(bannerStatus)) {
            summary.setChannelId(STATUS_UNSET);
        }
        if (!isOn(lockStatus)) {
            summary.setChannelState(STATUS_UNSET);
        }
        if (!isOn(vibrateStatus)) {
            summary.setVibrate(STATUS_UNSET);
        }
        if (!isOn(soundStatus)) {
            summary.setSound(STATUS_UNSET);
        }
        if (!isOn(badgeStatus)) {
            summary.setBanner(STATUS_UNSET);
        }
        if (!isOn(badgeSupportStatus)) {
            summary.setLockScreen(STATUS_UNSET);
        }
        if (!isOn(promoteStatus)) {
            summary.setBadge(STATUS_UNSET);
        }
    }

    /**
     * 非0或1的状态按开处理
     */
    public final String normalizeStatus(String status) {
        // Keeps "0" and "1" and maps everything else to on. Null, "" and STATUS_UNSET all become
        // "1", so the eight-argument constructor never stores "-2". The setters store values
        // unchanged.
        return (STATUS_OFF.equals(status) || STATUS_ON.equals(status)) ? status : STATUS_ON;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NotificationWhiteListStatusBean{");
        sb.append("permissionStatus=").append(permissionStatus);
        sb.append(", soundStatus=").append(soundStatus);
        sb.append(", vibrateStatus=").append(vibrateStatus);
        sb.append(", bannerStatus=").append(bannerStatus);
        sb.append(", lockStatus=").append(lockStatus);
        sb.append(", badgeStatus=").append(badgeStatus);
        sb.append(", badgeSupportStatus=").append(badgeSupportStatus);
        sb.append(", promoteStatus=").append(promoteStatus);
        sb.append('}');
        return sb.toString();
    }

    /**
     * 构造函数
     */
    public NotificationWhiteListStatus(String permissionStatus, String soundStatus, String vibrateStatus,
                                       String bannerStatus, String lockStatus, String badgeStatus,
                                       String badgeSupStatus, String promoteStatus) {
        // Every argument is normalized, so this constructor only produces "0" or "1". Anything
        // unknown is treated as enabled.
        this.permissionStatus = normalizeStatus(permissionStatus);
        this.soundStatus = normalizeStatus(soundStatus);
        this.vibrateStatus = normalizeStatus(vibrateStatus);
        this.bannerStatus = normalizeStatus(bannerStatus);
        this.lockStatus = normalizeStatus(lockStatus);
        this.badgeStatus = normalizeStatus(badgeStatus);
        this.badgeSupportStatus = normalizeStatus(badgeSupStatus);
        this.promoteStatus = normalizeStatus(promoteStatus);
    }
}
