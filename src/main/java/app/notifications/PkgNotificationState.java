package app.notifications;

/**
 * This is a plain holder for the per-package result of an update. Every field is public and
 * settable, and the Integer flags stay null until set.
 */
public class PkgNotificationState {
    /**
     * 包名
     */
    public String pkgName;
    /**
     * 是否打开通知权限
     */
    public Integer permission = null;
    /**
     * 是否显示角标
     */
    public Integer badge = null;
    /**
     * 是否显示横幅
     */
    public Integer banner = null;

    /**
     * 是否显示在锁屏
     */
    public Integer lockScreen = null;
    /**
     * 是否使用声音
     */
    public Integer sound = null;
    public Integer vibrate = null;

    /**
     * 返回是否使用声音的标志
     *
     * @return 是否使用声音的值；如果未设置，则返回null
     */
    public Integer getSound() {
        // A null value means the field was not set.
        return sound;
    }
    /**
     * 返回是否显示在锁屏界面上的通知的标志
     *
     * @return 是否显示在锁屏界面上的值；如果未设置，则返回null
     */
    public Integer getLockScreen() {
        return lockScreen;
    }

    /**
     * 返回是否显示横幅的标志
     *
     * @return 是否显示横幅的值；如果未设置，则返回null
     */
    public Integer getBanner() {
        return banner;
    }

    /**
     * 获取应用程序的包名
     *
     * @return 返回应用程序的包名
     */
    public String getPkgName() {
        // This may be null if it was never set.
        return pkgName;
    }

    /**
     * 返回应用程序是否打开通知权限的标志
     *
     * @return 是否打开通知权限的值；如果未设置，则返回null
     */
    public Integer getPermission() {
        return permission;
    }

    /**
     * 返回应用程序是否显示角标的标志
     *
     * @return 是否显示角标的值；如果未设置，则返回null
     */
    public Integer getBadge() {
        return badge;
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
     * 设置应用程序是否显示在锁屏上的标志
     *
     * @param lockScreen 是否显示在锁屏上的值
     */
    public void setLockScreen(Integer lockScreen) {
        this.lockScreen = lockScreen;
    }

    /**
     * 设置应用程序是否显示横幅的标志
     *
     * @param banner 是否显示横幅的值
     */
    public void setBanner(Integer banner) {
        this.banner = banner;
    }

    /**
     * 设置应用程序的包名
     *
     * @param pkgName 应用程序的包名
     */
    public void setPkgName(String pkgName) {
        // Plain assignment with no validation; null and "" are kept as given.
        this.pkgName = pkgName;
    }

    /**
     * 设置应用程序是否打开通知权限的标志
     *
     * @param permission 是否打开通知权限的值
     */
    public void setPermission(Integer permission) {
        // Plain assignment. Null clears the value back to "not set".
        this.permission = permission;
    }

    /**
     * 设置应用程序是否显示角标的标志
     *
     * @param badge 是否显示角标的值
     */
    public void setBadge(Integer badge) {
        this.badge = badge;
    }
}
