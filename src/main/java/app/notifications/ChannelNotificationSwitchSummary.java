/*
 * Carries one channel's switch values as strings and flattens them into a comparison key with
 * toKeyString. The key covers only the five switch values in a fixed order, not the package,
 * channel or channelState, so two channels with the same switches produce equal keys.
 */
package app.notifications;

import android.text.TextUtils;

public class ChannelNotificationSwitchSummary {
    public String packageName;
    public String channelId;
    public String sound;
    public String vibrate;
    public String lockScreen;
    public String banner;
    public String badge;
    /**
     * channelState has no accessor and is not part of the key; it can be set only by direct field
     * access.
     */
    public String channelState;

    public ChannelNotificationSwitchSummary() {
    }

    public String getVibrate() {
        return vibrate;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSound() {
        return sound;
    }

    public String getLockScreen() {
        return lockScreen;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBadge() {
        return badge;
    }

    public String getBanner() {
        return banner;
    }

    public void setVibrate(String vibrate) {
        this.vibrate = vibrate;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setLockScreen(String lockScreen) {
        this.lockScreen = lockScreen;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String toKeyString() {
        // switch values joined by "|", "-1" for empty ones
        StringBuilder keyBuilder = new StringBuilder();
        // The order is fixed as sound, vibrate, lockScreen, banner, badge: sound "1", vibrate
        // null, lockScreen "", banner "0" and badge "1" give "1|-1|-1|0|1". Null and empty both
        // become "-1", so the key cannot tell them apart from each other or from a literal "-1".
        keyBuilder.append(TextUtils.isEmpty(sound) ? "-1" : sound)
                .append("|").append(TextUtils.isEmpty(vibrate) ? "-1" : vibrate)
                .append("|").append(TextUtils.isEmpty(lockScreen) ? "-1" : lockScreen)
                .append("|").append(TextUtils.isEmpty(banner) ? "-1" : banner)
                .append("|").append(TextUtils.isEmpty(badge) ? "-1" : badge);
        return keyBuilder.toString();
    }

    /**
     * The int argument is ignored, and every field stays null.
     */
    public ChannelNotificationSwitchSummary(int i) {
    }
}
