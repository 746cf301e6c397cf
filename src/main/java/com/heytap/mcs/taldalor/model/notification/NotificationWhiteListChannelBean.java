/*
 * Holds the switches of one notification channel of a package as raw strings, with no validation
 * of their values. Both constructors copy only non-empty strings, so an empty string ends up null,
 * and changeReason keeps "specify" unless a non-empty reason is given. getOperateList renders the
 * five switches in the same order and with the same "-1" skip code as the first five slots of
 * NotificationWhiteListBean's operateArr.
 */
package com.heytap.mcs.taldalor.model.notification;

import android.text.TextUtils;

import java.io.Serializable;

public class NotificationWhiteListChannelBean implements Serializable {
    /**
     * Values of changeReason; it has no setter, so only the constructors can move it away from
     * CHANGE_REASON_SPECIFY.
     */
    public static final String CHANGE_REASON_ALL = "all";
    public static final String CHANGE_REASON_SPECIFY = "specify";

    private String packageName;
    private String channelId;
    private String permission;
    private String sound;
    private String vibrate;
    private String banner;
    private String lock;

    private String changeReason = CHANGE_REASON_SPECIFY;

    public NotificationWhiteListChannelBean() {
    }

    /**
     * The source must be non-null. Empty strings in it become null in the copy, so a source whose
     * only set switch is "" reports hasValue true while its copy reports false.
     */
    public NotificationWhiteListChannelBean(NotificationWhiteListChannelBean notificationWhiteListChannelBean) {
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.packageName)) {
            this.packageName = notificationWhiteListChannelBean.packageName;
        }
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.channelId)) {
            this.channelId = notificationWhiteListChannelBean.channelId;
        }
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.permission)) {
            this.permission = notificationWhiteListChannelBean.permission;
        }
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.sound)) {
            this.sound = notificationWhiteListChannelBean.sound;
        }
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.vibrate)) {
            this.vibrate = notificationWhiteListChannelBean.vibrate;
        }
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.banner)) {
            this.banner = notificationWhiteListChannelBean.banner;
        }
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.lock)) {
            this.lock = notificationWhiteListChannelBean.lock;
        }
        if (!TextUtils.isEmpty(notificationWhiteListChannelBean.changeReason)) {
            this.changeReason = notificationWhiteListChannelBean.changeReason;
        }
    }

    /**
     * Example: ("pkg", "ch", "1", "", null, "0", null, "") leaves sound and vibrate null, sets
     * banner "0" and keeps changeReason "specify".
     */
    public NotificationWhiteListChannelBean(String packageName, String channelId, String permission,
                                            String sound, String vibrate, String banner, String lock, String changeReason) {
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName;
        }
        if (!TextUtils.isEmpty(channelId)) {
            this.channelId = channelId;
        }
        if (!TextUtils.isEmpty(permission)) {
            this.permission = permission;
        }
        if (!TextUtils.isEmpty(sound)) {
            this.sound = sound;
        }
        if (!TextUtils.isEmpty(vibrate)) {
            this.vibrate = vibrate;
        }
        if (!TextUtils.isEmpty(banner)) {
            this.banner = banner;
        }
        if (!TextUtils.isEmpty(lock)) {
            this.lock = lock;
        }
        if (!TextUtils.isEmpty(changeReason)) {
            this.changeReason = changeReason;
        }
    }

    public String getBanner() {
        return banner;
    }

    public String getChangeReason() {
        return changeReason;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getLock() {
        return lock;
    }

    /**
     * Values are not checked, so any stored text passes through. Example: permission "1", banner
     * "0" and the rest null or empty give "1|0|-1|-1|-1".
     */
    public String getOperateList() {
        return (TextUtils.isEmpty(permission) ? NotificationWhiteListBean.SKIP_OPERATE : permission)
                + "|" + (TextUtils.isEmpty(banner) ? NotificationWhiteListBean.SKIP_OPERATE : banner)
                + "|" + (TextUtils.isEmpty(lock) ? NotificationWhiteListBean.SKIP_OPERATE : lock)
                + "|" + (TextUtils.isEmpty(vibrate) ? NotificationWhiteListBean.SKIP_OPERATE : vibrate)
                + "|" + (TextUtils.isEmpty(sound) ? NotificationWhiteListBean.SKIP_OPERATE : sound);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPermission() {
        return permission;
    }

    public String getSound() {
        return sound;
    }

    public String getVibrate() {
        return vibrate;
    }

    /**
     * Counts permission, unlike the package bean's hasValue, and tests only for null, so an empty
     * string set through a setter counts as a value while getOperateList still writes "-1" for it.
     */
    public boolean hasValue() {
        return permission != null || sound != null || vibrate != null || banner != null || lock != null;
    }

    /**
     * Setters store values as given, including empty strings that the constructors would have
     * dropped.
     */
    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setVibrate(String vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public String toString() {
        return "NotificationWhiteListChannelBean{" +
                "packageName=" + packageName +
                ", channelId=" + channelId +
                ", permission=" + permission +
                ", sound=" + sound +
                ", vibrate=" + vibrate +
                ", banner=" + banner +
                ", lock=" + lock +
                ", changeReason=" + changeReason +
                '}';
    }
}
