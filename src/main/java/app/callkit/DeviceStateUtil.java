/*
 * Samples the device's screen, lock, interruption, driving and game states and packs them into one
 * bit mask; the orientation helpers read the current Configuration. getDeviceState queries each
 * source in turn through the helpers here and the notification API. It then hands the five flags,
 * in a fixed order, to NotificationChannelUtil.encodeBits.
 */
package app.callkit;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.McsLog;
import app.notification.NumberLogHelper;
import notification.api.NotificationManagerApi;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * @description: 设备状态工具类
 */
public class DeviceStateUtil {

    /**
     * 游戏模式的事件key
     */
    // 定义GAME_MODE_KEY常量,用于标识游戏模式的值
    public static final String GAME_MODE_KEY = "debug_gamemode_value";
    public static final int MODE_UNKNOWN = -1;
    public static final int MODE_DISABLED = 0;
    public static final int MODE_ENABLED = 1;


    /** 按位编码 */
    public static int getDeviceState(Context context) {

        // bit 0: 屏幕是否打开
        boolean screenOn = isScreenOn(context);
        // bit 1: 锁屏界面是否展示
        boolean keyguardShowing = isKeyguardLocked(context);
        // bit 2: Zen 模式是否开启
        boolean zenEnable = isDoNotDisturb(context);
        // bit 3: 驾驶模式是否开启
        int driverModeEnable = NotificationManagerApi.getSmartDriverBannerBlocked();
        // An unknown driving state of -1 makes the whole result -1 instead of a mask, so callers
        // must test for -1 before reading bits. Any other value counts as enabled only when it is
        // exactly 1.
        if (driverModeEnable == -1) {
            return -1;
        }
        // bit 4: 游戏模式是否开启
        boolean gameModeEnable = isGameModeOn(context);
        // List order sets the bit positions. Following the positions marked, a lit, unlocked
        // screen with Do Not Disturb on and nothing else gives binary 00101, which is 5.
        return NotificationChannelUtil.encodeBits(Arrays.asList(
                screenOn,           // 0 bit
                keyguardShowing,    // 1 bit
                zenEnable,          // 2 bit
                (driverModeEnable == 1),    // 3 bit
                gameModeEnable      // 4 bit
        ));
    }

    /**
     * 获取屏幕方向
     *
     * @param context 上下文对象
     * @return 屏幕方向(ORIENTATION_PORTRAIT/ORIENTATION_LANDSCAPE)
     */
    public static int getOrientation(@NonNull Context context) {
        // 获取应用的配置信息
        Configuration configuration = context.getResources().getConfiguration();
        // 如果配置信息为空,则返回未定义方向
        return null == configuration ? Configuration.ORIENTATION_UNDEFINED : configuration.orientation;
    }

    /**
     * A missing, empty or non-numeric setting is treated as 0. Only bit 0 is tested, so a value of
     * 3 means on and 2 means off.
     */
    public static boolean isGameModeOn(@NonNull Context context) {
        String value = Settings.Global.getString(context.getContentResolver(), GAME_MODE_KEY);
        int gameModeValue = 0;

        if (!TextUtils.isEmpty(value)) {
            try {
                gameModeValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                McsLog.errorWithLineTag("fail to get game mode setting");
            }
        }
        NumberLogHelper.logInt("Notification--gameMode ", gameModeValue);

        return (gameModeValue & 1) != 0;
    }

    public static boolean isDoNotDisturb(Context context) {
        if (context == null) {
            return false;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The alarms-only, none and priority filters all count as Do Not Disturb; the all-pass and
        // unknown filters do not.
        final int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
        return interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS ||
                interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE ||
                interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY;
    }

    public static boolean isScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The interactive state stands for screen-on, and a missing power service reads as off.
        return powerManager != null && powerManager.isInteractive();
    }

    public static boolean isPortrait(@NonNull Context context) {
        // An undefined orientation makes both isPortrait and isLandscape return false.
        return Configuration.ORIENTATION_PORTRAIT == getOrientation(context);
    }

    public static boolean isLandscape(@NonNull Context context) {
        return Configuration.ORIENTATION_LANDSCAPE == getOrientation(context);
    }

    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(
                Context.KEYGUARD_SERVICE);
        // A null context or a missing keyguard service reads as not locked.
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }


}
