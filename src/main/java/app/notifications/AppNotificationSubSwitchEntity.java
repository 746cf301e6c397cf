/*
 * Keeps the notification switch changes for one package, each as a packed integer flag that stays
 * null until its setter runs, so a caller marks only the switches it wants to change. The setters
 * turn booleans into flags: bit 0 means enabled, the sign bit means forced, and badge alone adds
 * bit 1 for its sub switch. hasAnySwitch lets a serializer skip entries where nothing was set.
 */
package app.notifications;

public class AppNotificationSubSwitchEntity {
    public String packageName;
    public Integer sound = null;
    public Integer vibrate = null;
    public Integer lockScreen = null;
    public Integer banner = null;
    public Integer badge = null;

    public static final int STATE_NONE = 0;
    public static final int FLAG_ENABLED = 1;
    /**
     * The forced flag is the sign bit, so any forced value is negative; enabled and forced
     * together give MIN_VALUE | 1 = -2147483647.
     */
    public static final int FLAG_FORCED = Integer.MIN_VALUE;
    public static final int FLAG_SUB = 2;

    public AppNotificationSubSwitchEntity(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The sub bit is ORed onto the two-flag result; enabled plus sub, not forced, gives 1 | 2 = 3.
     */
    public int buildFlags(boolean isEnabled, boolean isSubEnabled, boolean isForced) {
        int flag = buildFlag(isEnabled, isForced);
        if (isSubEnabled) {
            flag |= FLAG_SUB;
        }
        return flag;
    }

    public final int buildFlag(boolean isEnabled, boolean isForced) {
        int flag = isEnabled ? FLAG_ENABLED : STATE_NONE;
        if (isForced) {
            flag |= FLAG_FORCED;
        }
        return flag;
    }

    public Integer getBadge() {
        return badge;
    }

    public Integer getBanner() {
        return banner;
    }

    public Integer getLockScreen() {
        return lockScreen;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getSound() {
        return sound;
    }

    public Integer getVibrate() {
        return vibrate;
    }

    /**
     * Badge is the only switch stored with the sub bit; the other setters go through buildFlag
     * alone.
     */
    public void setBadge(boolean isEnabled, boolean isSubEnabled, boolean isForced) {
        this.badge = buildFlags(isEnabled, isSubEnabled, isForced);
    }

    public void setBanner(boolean isEnabled, boolean isForced) {
        this.banner = buildFlag(isEnabled, isForced);
    }

    public void setLockScreen(boolean isEnabled, boolean isForced) {
        this.lockScreen = buildFlag(isEnabled, isForced);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSound(boolean isEnabled, boolean isForced) {
        this.sound = buildFlag(isEnabled, isForced);
    }

    public void setVibrate(boolean isEnabled, boolean isForced) {
        this.vibrate = buildFlag(isEnabled, isForced);
    }

    @Override
    public String toString() {
        return "AppNotificationSubSwitchEntity{" +
                "packageName='" + packageName + '\'' +
                ", sound=" + sound +
                ", vibrate=" + vibrate +
                ", lockScreen=" + lockScreen +
                ", banner=" + banner +
                ", badge=" + badge +
                '}';
    }

    /**
     * The package name does not count: this becomes true only after at least one switch setter has
     * run.
     */
    public boolean hasAnySwitch() {
        return sound != null || vibrate != null || banner != null || lockScreen != null || badge != null;
    }
}
