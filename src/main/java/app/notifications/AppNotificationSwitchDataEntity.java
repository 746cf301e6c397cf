/*
 * Answers enabled, forced and sub questions for one package's switches, stored as raw packed
 * integers exactly as they were set. Each is* query masks one bit through a shared helper: bit 0
 * for enabled, bit 1 for sub and the sign bit for forced, the same layout
 * AppNotificationSubSwitchEntity writes. A null switch reads as false for every query, so an unset
 * switch cannot be told from a cleared bit.
 */
package app.notifications;

public class AppNotificationSwitchDataEntity {
    public String packageName;
    public Integer sound = null;
    public Integer vibrate = null;
    public Integer banner = null;
    public Integer lockScreen = null;
    public Integer badge = null;

    public static final int STATE_NONE = 0;
    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_SUB = 2;
    public static final int FLAG_FORCED = Integer.MIN_VALUE;

    public AppNotificationSwitchDataEntity() {
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isBadgeEnabled() {
        return hasEnabledFlag(this.badge);
    }

    /**
     * The null check comes before masking so that unboxing never happens on null; 3 masks to 1 and
     * gives true, and -2147483648 masks to 0 and gives false.
     */
    public final boolean hasEnabledFlag(Integer state) {
        return state != null && FLAG_ENABLED == (state & FLAG_ENABLED);
    }

    public boolean isBadgeSubEnabled() {
        return hasSubFlag(this.badge);
    }

    /**
     * Only badge has a sub query here; bit 1 on any other switch is stored but never read.
     */
    public final boolean hasSubFlag(Integer state) {
        return state != null && FLAG_SUB == (state & FLAG_SUB);
    }

    public boolean isBadgeForced() {
        return hasForcedFlag(this.badge);
    }

    public boolean isBannerEnabled() {
        return hasEnabledFlag(this.banner);
    }

    public boolean isBannerForced() {
        return hasForcedFlag(this.banner);
    }

    public boolean isLockScreenEnabled() {
        return hasEnabledFlag(this.lockScreen);
    }

    public boolean isLockScreenForced() {
        return hasForcedFlag(this.lockScreen);
    }

    /**
     * Masking with MIN_VALUE keeps only the sign bit, so any negative value counts as forced: both
     * -1 and -2147483647 give true, and 1 gives false.
     */
    public final boolean hasForcedFlag(Integer state) {
        return state != null && FLAG_FORCED == (state & FLAG_FORCED);
    }

    public boolean isSoundEnabled() {
        return hasEnabledFlag(this.sound);
    }

    public boolean isSoundForced() {
        return hasForcedFlag(this.sound);
    }

    public boolean isVibrateEnabled() {
        return hasEnabledFlag(this.vibrate);
    }

    public boolean isVibrateForced() {
        return hasForcedFlag(this.vibrate);
    }

    /**
     * Setters store the integer unchanged with no range check; null clears the switch back to
     * unset.
     */
    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    public void setBanner(Integer banner) {
        this.banner = banner;
    }

    public void setLockScreen(Integer lockScreen) {
        this.lockScreen = lockScreen;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSound(Integer sound) {
        this.sound = sound;
    }

    public void setVibrate(Integer vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public String toString() {
        return "AppNotificationSwitchDataEntity{" +
                "packageName='" + packageName + '\'' +
                ", sound=" + sound +
                ", vibrate=" + vibrate +
                ", banner=" + banner +
                ", lockScreen=" + lockScreen +
                ", badge=" + badge +
                '}';
    }
}
