/*
 * Holds one package's or channel's notification settings as strings and builds a "|"-joined key
 * from eight of them. Because the key includes the package and channel, channels with identical
 * switches still get different keys. permission, numberBadgeSupport and promote are carried along
 * but are not part of the key.
 */
package app.notifications;

import android.text.TextUtils;

public class NotificationSwitchSummary {
    public static final String UNSET_VALUE = "-3";
    public String packageName;
    public String channelId;
    public String sound;
    public String vibrate;
    public String lockScreen;
    public String banner;
    public String badge;
    /**
     * permission, numberBadgeSupport and promote are left out of toKeyString, so changing only
     * these fields leaves the key the same.
     */
    public String permission;
    public String channelState;
    public String numberBadgeSupport;
    public String promote;

    public NotificationSwitchSummary() {
    }

    public String getBanner() {
        return banner;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelState() {
        return channelState;
    }

    public String getLockScreen() {
        return lockScreen;
    }

    public String getPermission() {
        return permission;
    }

    public String getBadge() {
        return badge;
    }

    public String getVibrate() {
        return vibrate;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSound() {
        return sound;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelState(String channelState) {
        this.channelState = channelState;
    }

    public void setLockScreen(String lockScreen) {
        this.lockScreen = lockScreen;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setVibrate(String vibrate) {
        this.vibrate = vibrate;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String toKeyString() {
        // fields joined by "|", "-1" for empty ones
        StringBuilder keyBuilder = new StringBuilder();
        // The order is package, channel, channelState, sound, vibrate, banner, lockScreen, badge:
        // package "p", channel null, channelState "1", sound "0" and the rest empty give
        // "p|-1|1|0|-1|-1|-1|-1". banner comes before lockScreen here, the reverse of
        // ChannelNotificationSwitchSummary, so keys from the two classes cannot be compared.
        keyBuilder.append(TextUtils.isEmpty(packageName) ? "-1" : packageName)
                .append("|").append(TextUtils.isEmpty(channelId) ? "-1" : channelId)
                .append("|").append(TextUtils.isEmpty(channelState) ? "-1" : channelState)
                .append("|").append(TextUtils.isEmpty(sound) ? "-1" : sound)
                .append("|").append(TextUtils.isEmpty(vibrate) ? "-1" : vibrate)
                .append("|").append(TextUtils.isEmpty(banner) ? "-1" : banner)
                .append("|").append(TextUtils.isEmpty(lockScreen) ? "-1" : lockScreen)
                .append("|").append(TextUtils.isEmpty(badge) ? "-1" : badge);
        return keyBuilder.toString();
    }

    /**
     * The int argument is ignored, and every field stays null.
     */
    public NotificationSwitchSummary(int i) {
    }
}
