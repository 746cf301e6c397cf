/*
 * Holds one notification channel's per-switch settings, keyed by package name and channel id, for
 * serialization into channel JSON. Each switch is a nullable Integer where null means unset. The
 * boolean setters encode each switch through buildFlag, so a stored value is 0 or 1 and may also
 * carry the sign bit that marks it forced.
 */
package app.notifications;

public class ChannelNotificationSubSwitchBean {
    public String packageName;
    public String channelId;
    /**
     * Null here and in the four fields below means the switch was never set; the fields are
     * public, so callers can assign raw values that bypass buildFlag.
     */
    public Integer permission = null;
    public Integer sound = null;
    public Integer vibrate = null;
    public Integer lockScreen = null;
    public Integer banner = null;

    public static final int STATE_NONE = 0;
    public static final int FLAG_ENABLED = 1;
    /**
     * Occupies only the sign bit, so OR-ing it never touches FLAG_ENABLED, and any forced value is
     * negative.
     */
    public static final int FLAG_FORCED = Integer.MIN_VALUE;

    public ChannelNotificationSubSwitchBean(String packageName, String channelId) {
        this.packageName = packageName;
        this.channelId = channelId;
    }

    /**
     * Example: enabled and forced gives 1 | MIN_VALUE = -2147483647; disabled and forced gives
     * -2147483648; unforced gives plain 1 or 0.
     */
    public final int buildFlag(boolean isEnabled, boolean isForced) {
        int flag = isEnabled ? FLAG_ENABLED : STATE_NONE;
        if (isForced) {
            flag |= FLAG_FORCED;
        }
        return flag;
    }

    public Integer getBanner() {
        return banner;
    }

    public String getChannelId() {
        return channelId;
    }

    public Integer getLockScreen() {
        return lockScreen;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getPermission() {
        return permission;
    }

    public Integer getSound() {
        return sound;
    }

    public Integer getVibrate() {
        return vibrate;
    }

    /**
     * Each switch setter stores a non-null value, so after any one of them runs, hasAnySwitch
     * returns true.
     */
    public void setBanner(boolean isEnabled, boolean isForced) {
        this.banner = buildFlag(isEnabled, isForced);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLockScreen(boolean isEnabled, boolean isForced) {
        this.lockScreen = buildFlag(isEnabled, isForced);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPermission(boolean isEnabled, boolean isForced) {
        this.permission = buildFlag(isEnabled, isForced);
    }

    public void setSound(boolean isEnabled, boolean isForced) {
        this.sound = buildFlag(isEnabled, isForced);
    }

    public void setVibrate(boolean isEnabled, boolean isForced) {
        this.vibrate = buildFlag(isEnabled, isForced);
    }

    @Override
    public String toString() {
        return "ChannelNotificationSubSwitchBean{" +
                "packageName='" + packageName + '\'' +
                ", channelId='" + channelId + '\'' +
                ", permission=" + permission +
                ", sound=" + sound +
                ", vibrate=" + vibrate +
                ", lockScreen=" + lockScreen +
                ", banner=" + banner +
                '}';
    }

    /**
     * Permission is checked here as well. A bean with no switch set counts as empty and is
     * dropped from the channel JSON.
     */
    public boolean hasAnySwitch() {
        return permission != null || sound != null || vibrate != null || banner != null || lockScreen != null;
    }
}
