/*
 * Tracks whether Android's two setup flags report completion and reacts whenever either flag
 * changes. register stores a ContentResolver and two ContentObservers in static fields and
 * subscribes them to the Secure user_setup_complete and Global device_provisioned settings. On
 * each change an observer re-reads both flags through isSetupComplete, then either calls
 * McsInitializer's initialize or asks InitRevealStrategyManager to schedule another alarm.
 * unregister reuses the same static fields, so it only has effect after register, and the
 * registered flag makes repeated register or unregister calls return early.
 */
package setup.observer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.log.McsLog;
import app.push.init.McsInitializer;
import com.heytap.mcs.init.reveal.InitRevealStrategyManager;

/**
 * 设备配置状态观察者
 * 用于监听设备的配置完成状态（用户配置完成和设备配置完成）
 * 当设备配置完成后，会自动初始化MCS服务
 */
public class SetupStateObserver {

    public static final String logTag = "a";// 日志标签
    /**
     * Written only inside the synchronized register and unregister, under the class lock.
     */
    public static volatile boolean registered = false;// 标记是否已注册观察者
    public static final String userSetupCompleteKey = "user_setup_complete";// 用户配置完成的键值
    public static final String deviceProvisionedKey = "device_provisioned";// 设备配置完成的键值
    /**
     * Set by register and read by unregister; these fields keep their values after unregister.
     */
    public static ContentObserver userSetupObserver; // 用户配置完成状态观察者
    public static ContentResolver contentResolver; // 内容解析器
    public static ContentObserver deviceProvisionedObserver; // 设备配置完成状态观察者

    /**
     * 检查设备是否完成所有配置
     * @param context Android上下文
     * @return 是否完成所有配置
     */
    public static boolean isSetupComplete(Context context) {
        if (McsLog.isLogEnabled()) {
            StringBuilder logBuilder = new StringBuilder();
            // Each flag is read here and read again for the return value, so the logged values
            // come from separate reads.
            logBuilder.append("isUserSetupComplete(context): ").append(isUserSetupComplete(context))
                    .append(",isDeviceProvisioned(context): ").append(isDeviceProvisioned(context));
            McsLog.debugTagged(logTag, logBuilder.toString());
        }
        // Both flags must equal 1: with user_setup_complete at 1 and device_provisioned at 0, the
        // result is false.
        return isUserSetupComplete(context) && isDeviceProvisioned(context);
    }

    /**
     * 检查设备是否完成配置
     * @param context Android上下文
     * @return 是否完成配置
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isDeviceProvisioned(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // An absent setting reads as the default 0, so it counts as not provisioned; any value
        // other than 1, such as 2, is also false.
        int result = Settings.Global.getInt(contentResolver, "device_provisioned", 0);
        return result == 1;
    }

    /**
     * 检查用户是否完成配置
     * @param context Android上下文
     * @return 用户是否完成配置
     */
    @SuppressLint("ObsoleteSdkInt")
    public static boolean isUserSetupComplete(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // This flag is read from Settings.Secure, unlike device_provisioned, which lives in
        // Settings.Global; it also defaults to 0.
        int result = Settings.Secure.getInt(contentResolver, "user_setup_complete", 0);
        return result == 1;
    }

    /**
     * 注册配置状态观察者
     * @param context Android上下文
     */
    @SuppressLint("ObsoleteSdkInt")
    public static synchronized void register(Context context) {
        if (registered) {
            return;
        }
        // The flag is set before the observers are built, so any later call returns at the check
        // above.
        registered = true;
        // The main-looper handler delivers every onChange on the main thread, whichever thread
        // called register.
        Handler handler = new Handler(Looper.getMainLooper());
        contentResolver = context.getContentResolver();
        userSetupObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // Both flags are re-checked, not only the one that changed, because initialization
                // needs both to be 1.
                if (isSetupComplete(context)) {
                    McsInitializer.getInstance().initialize();
                } else {
                    InitRevealStrategyManager.getInstance().scheduleNextAlarm(2);
                }
            }
        };
        deviceProvisionedObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (isSetupComplete(context)) {
                    McsInitializer.getInstance().initialize();
                } else {
                    InitRevealStrategyManager.getInstance().scheduleNextAlarm(2);
                }
            }
        };
        // Passing false for notifyForDescendants limits notifications to this exact setting URI.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(userSetupCompleteKey),
                false, userSetupObserver);
        contentResolver.registerContentObserver(Settings.Global.getUriFor(deviceProvisionedKey),
                false, deviceProvisionedObserver);
    }

    /**
     * 注销配置状态观察者
     */
    public static synchronized void unregister() {
        if (!registered) {
            return;
        }
        registered = false;
        // These null checks only skip the unregister calls for fields that were never set.
        if (contentResolver != null) {
            if (userSetupObserver != null) {
                contentResolver.unregisterContentObserver(userSetupObserver);
            }
        }
        if (contentResolver != null) {
            if (deviceProvisionedObserver != null) {
                contentResolver.unregisterContentObserver(deviceProvisionedObserver);
            }
        }
    }
}
