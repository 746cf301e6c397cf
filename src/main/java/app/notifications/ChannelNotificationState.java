package app.notifications;

/**
 * This is a plain holder for the per-channel result of an update. pkgName and channelId together
 * identify the channel, and the Integer flags stay null until set.
 */
public class ChannelNotificationState {

    /**
     * 包名
     */
    public String pkgName;
    /**
     * 通道ID
     */
    public String channelId;
    /**
     * 是否锁屏显示
     */
    public Integer lockScreen = null;
    /**
     * 是否横幅显示
     */
    public Integer banner = null;
    /**
     * 是否使用声音
     */
    public Integer sound = null;
    public Integer vibrate = null;

    /**
     * 是否显示角标
     */
    public Integer badge = null;

    /**
     * 获取应用程序是否显示角标的标志
     *
     * @return 是否显示角标的值；如果未设置，则返回null
     */
    public Integer getBadge() {
        return badge;
    }

    /**
     * 获取渠道ID
     *
     * @return 渠道ID的字符串表示，如果未设置则返回null
     */
    public String getChannelId() {
        // This may be null if it was never set.
        return channelId;
    }

    /**
     * 获取应用程序是否使用声音的标志
     *
     * @return 是否使用声音的值；如果未设置，则返回null
     */
    public Integer getSound() {
        return sound;
    }

    /**
     * 获取应用程序的包名
     *
     * @return 应用程序的包名
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * 获取应用程序是否锁屏显示的标志
     *
     * @return 是否锁屏显示的值；如果未设置，则返回null
     */
    public Integer getLockScreen() {
        return lockScreen;
    }

    /**
     * 获取应用程序是否横幅显示的标志
     *
     * @return 是否横幅显示的值；如果未设置，则返回null
     */
    public Integer getBanner() {
        return banner;
    }

    /**
     * 设置应用程序是否显示角标的标志
     *
     * @param badge 是否显示角标的值
     */
    public void setBadge(Integer badge) {
        // Plain assignment. Null clears the value back to "not set".
        this.badge = badge;
    }
    /**
     * 设置渠道ID
     *
     * @param channelId 渠道ID的字符串
     */
    public void setChannelId(String channelId) {
        // Plain assignment with no validation; null and "" are kept as given.
        this.channelId = channelId;
    }

    /**
     * 设置应用程序是否使用声音的标志
     *
     * @param sound 是否使用声音的值
     */
    public void setSound(Integer sound) {
        this.sound = sound;
    }

    /**
     * 设置应用程序的包名
     *
     * @param pkgName 应用程序的包名
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * 设置应用程序是否锁屏显示的标志
     *
     * @param lockScreen 是否锁屏显示的值
     */
    public void setLockScreen(Integer lockScreen) {
        this.lockScreen = lockScreen;
    }

    /**
     * 设置应用程序是否横幅显示的标志
     *
     * @param banner 是否横幅显示的值
     */
    public void setBanner(Integer banner) {
        this.banner = banner;
    }

}
