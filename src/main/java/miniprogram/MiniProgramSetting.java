/*
 * Holds one mini program's notification settings as read from a database row. fromCursor fills the
 * fields from the cursor's current row and treats each integer column as true only when it equals
 * 1. The icon is kept as raw bytes, copied on the way in through setIconBytes and on the way out
 * through getIconBytes, and decoded into a Bitmap only when asked for.
 */
package miniprogram;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.McsLog;

/**
 * 小程序通知设置
 */
public class MiniProgramSetting {
    /**
     * fromCursor looks up each column by these exact names, so they must match the column names in
     * the queried cursor.
     */
    public static final String COLUMN_PKG = "pkg";
    public static final String COLUMN_NOTIFY = "notify";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_LOCKSCREEN = "lockscreen";
    public static final String COLUMN_HIDE_DETAIL = "hidedetail";
    public static final String COLUMN_BADGE = "badge";
    public static final String COLUMN_BANNER = "banner";
    public static final String COLUMN_RING = "ring";
    public static final String COLUMN_VIBRATE = "vibrate";
    public static final String COLUMN_LIGHT = "light";
    public static final String COLUMN_PRIORITY = "priority";

    public boolean notifyEnabled; 
    public String packageName;         
    public String appName;            
    /**
     * Stays null until setIconBytes receives a non-null array.
     */
    public byte[] iconBytes;          
    public boolean showLockScreen;
    public boolean showHideDetail;
    public boolean showBadge;
    public boolean showTicker;
    public boolean sound;
    public boolean vibrate;
    public boolean light;
    public boolean priority;

    /**
     * 空构造函数
     */
    public MiniProgramSetting() {
        // A new object has empty, not null, names; every boolean flag starts false.
        this.packageName = "";
        this.appName = "";
        this.notifyEnabled = false;
    }

    /**
     * 从Cursor创建对象
     * @param cursor 数据库Cursor
     * @return MiniProgramSetting实例
     */
    public static MiniProgramSetting fromCursor(Cursor cursor) {
        // Returns null rather than an object for a null or closed cursor, so callers must check.
        // The cursor must already be moved to a row, because this method reads the current row and
        // does not move it.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        MiniProgramSetting setting = new MiniProgramSetting();
        // If any column lookup or read throws, the error is logged and the partly filled object is
        // still returned: fields read before the failure keep their values, and later ones keep
        // their defaults.
        try {
            setting.packageName = cursor.getString(cursor.getColumnIndex(COLUMN_PKG));
            setting.appName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            byte[] iconBytes = cursor.getBlob(cursor.getColumnIndex(COLUMN_ICON));
            // A null blob leaves the icon null, because setIconBytes ignores null.
            setting.setIconBytes(iconBytes);
            // Only exactly 1 counts as enabled; 0, 2 or -1 all give false.
            setting.notifyEnabled = cursor.getInt(cursor.getColumnIndex(COLUMN_NOTIFY)) == 1;

            // 通知高级设置
            setting.showLockScreen = cursor.getInt(cursor.getColumnIndex(COLUMN_LOCKSCREEN)) == 1;
            setting.showHideDetail = cursor.getInt(cursor.getColumnIndex(COLUMN_HIDE_DETAIL)) == 1;
            setting.showBadge = cursor.getInt(cursor.getColumnIndex(COLUMN_BADGE)) == 1;
            // The ticker flag is read from the banner column.
            setting.showTicker = cursor.getInt(cursor.getColumnIndex(COLUMN_BANNER)) == 1;
            // The sound flag is read from the ring column.
            setting.sound = cursor.getInt(cursor.getColumnIndex(COLUMN_RING)) == 1;
            setting.vibrate = cursor.getInt(cursor.getColumnIndex(COLUMN_VIBRATE)) == 1;
            setting.light = cursor.getInt(cursor.getColumnIndex(COLUMN_LIGHT)) == 1;
            setting.priority = cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY)) == 1;
        } catch (Exception e) {
            McsLog.error(e);
        }
        return setting;
    }

    /**
     * 获取图标字节
     * @return 图标字节数组
     */
    public byte[] getIconBytes() {
        // Returns a copy so a caller cannot change the stored bytes; a missing icon gives null.
        return iconBytes == null ? null : iconBytes.clone();
    }

    /**
     * 获取图标Bitmap
     * @return 图标Bitmap
     */
    public Bitmap getIconBitmap() {
        // A null or empty icon gives null without decoding; BitmapFactory also returns null when
        // the bytes are not a decodable image.
        if (iconBytes == null || iconBytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
    }

    /**
     * 获取应用名称
     * @return 应用名称
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 获取包名
     * @return 包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取指示灯状态
     * @return 指示灯状态
     */
    public boolean getLight() {
        return light;
    }

    /**
     * 获取通知启用状态
     * @return 通知启用状态
     */
    public boolean getNotifyEnabled() {
        return notifyEnabled;
    }

    /**
     * 获取优先级状态
     * @return 优先级状态
     */
    public boolean getPriority() {
        return priority;
    }

    /**
     * 获取显示角标状态
     * @return 显示角标状态
     */
    public boolean getShowBadge() {
        return showBadge;
    }

    /**
     * 获取锁屏隐藏详情状态
     * @return 锁屏隐藏详情状态
     */
    public boolean getShowHideDetail() {
        return showHideDetail;
    }

    /**
     * 获取显示在锁屏状态
     * @return 显示在锁屏状态
     */
    public boolean getShowLockScreen() {
        return showLockScreen;
    }

    /**
     * 获取横幅通知状态
     * @return 横幅通知状态
     */
    public boolean getShowTicker() {
        return showTicker;
    }

    /**
     * 获取铃声状态
     * @return 铃声状态
     */
    public boolean getSound() {
        return sound;
    }

    /**
     * 获取振动状态
     * @return 振动状态
     */
    public boolean getVibrate() {
        return vibrate;
    }

    /**
     * Passing null is ignored, so it does not clear an icon that is already set. A non-null array
     * is copied, so later changes to the caller's array do not affect this object.
     */
    public void setIconBytes(byte[] iconBytes) {
        if (iconBytes != null) {
            this.iconBytes = iconBytes.clone();
        }
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setShowHideDetail(boolean showHideDetail) {
        this.showHideDetail = showHideDetail;
    }

    public void setShowLockScreen(boolean showLockScreen) {
        this.showLockScreen = showLockScreen;
    }

    public void setShowTicker(boolean showTicker) {
        this.showTicker = showTicker;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * 获取对象信息
     *
     * @return 对象信息
     */
    @Override
    public String toString() {
        // Prints only the icon's length, 0 when there is none, rather than its bytes.
        return "MiniProgramSetting{" +
                "mPkg='" + packageName + '\'' +
                ", mName='" + appName + '\'' +
                ", mIcon size=" + (iconBytes == null ? 0 : iconBytes.length) +
                ", mNotifyEnable=" + notifyEnabled +
                ", mShowLockScreen=" + showLockScreen +
                ", mShowHideDetail=" + showHideDetail +
                ", mShowBadge=" + showBadge +
                ", mShowTicker=" + showTicker +
                ", mSound=" + sound +
                ", mVibrate=" + vibrate +
                ", mLight=" + light +
                ", mPriority=" + priority +
                '}';
    }
}
