/*
 * Holds one channel's switch values as raw packed integers and answers enabled or forced questions
 * by masking bits. Setters store integers unchanged, and every is* query goes through one of two
 * shared helpers that treat null as false. channelState uses the same bit meanings as the other
 * switches, bit 0 for enabled and the sign bit for forced; no sub bit is defined or read.
 */
package app.notifications;

public class ChannelNotificationSwitchDataEntity {
    public String packageName;
    public String channelId;
    public Integer sound = null;
    public Integer vibrate = null;
    public Integer banner = null;
    public Integer lockScreen = null;
    /**
     * The channel's own on/off state; it is null until set, and then it reads as neither enabled
     * nor forced.
     */
    public Integer channelState = null;

    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_FORCED = Integer.MIN_VALUE;

    public ChannelNotificationSwitchDataEntity() {
    }

    public Integer getBanner() {
        return banner;
    }

    public String getChannelId() {
        return channelId;
    }

    public Integer getChannelState() {
        return channelState;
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

    public boolean isBannerEnabled() {
        return hasEnabledFlag(this.banner);
    }

    public boolean isBannerForced() {
        return hasForcedFlag(this.banner);
    }

    public boolean isChannelStateEnabled() {
        return hasEnabledFlag(this.channelState);
    }

    public boolean isChannelStateForced() {
        return hasForcedFlag(this.channelState);
    }

    /**
     * Only the low bit decides the result: 5 gives true, 4 gives false, and null gives false
     * without unboxing.
     */
    public final boolean hasEnabledFlag(Integer state) {
        return state != null && FLAG_ENABLED == (state & FLAG_ENABLED);
    }

    public boolean isLockScreenEnabled() {
        return hasEnabledFlag(this.lockScreen);
    }

    public boolean isLockScreenForced() {
        return hasForcedFlag(this.lockScreen);
    }

    /**
     * Only the sign bit is kept, so every negative value reports forced; MIN_VALUE and -1 both
     * give true, while 1 gives false.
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
     * Stored as passed, with no validation; passing null makes both the enabled and forced queries
     * false.
     */
    public void setBanner(Integer banner) {
        this.banner = banner;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelState(Integer channelState) {
        this.channelState = channelState;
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
        return "ChannelNotificationSwitchDataEntity{" +
                "packageName='" + packageName + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelState=" + channelState +
                ", sound=" + sound +
                ", vibrate=" + vibrate +
                ", banner=" + banner +
                ", lockScreen=" + lockScreen +
                '}';
    }

    /**
     * The int argument is ignored; every field stays null, just as with the no-argument
     * constructor.
     */
    public ChannelNotificationSwitchDataEntity(int i) {
    }
}
