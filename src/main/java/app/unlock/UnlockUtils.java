/*
 * Helpers for the device's user-unlock state: one asks UserManager whether the current user is
 * unlocked, the other listens for the moment that happens.
 */
package app.unlock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.UserManager;

import com.heytap.mcs.unlock.UnlockReceiver;

/**
 * 开机解锁工具类.
 */
public class UnlockUtils {

    public static final int MIN_API_LEVEL = Build.VERSION_CODES.N;

    /**
     * UserManager.isUserUnlocked exists only from API 24, the level kept in MIN_API_LEVEL.
     */
    public static boolean isUserUnlocked(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager.isUserUnlocked();
    }

    /**
     * 注册解锁广播接收器
     */
    public static void registerUnlockReceiver(Context context) {
        // Each call registers a new UnlockReceiver instance, and only ACTION_USER_UNLOCKED
        // broadcasts reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_UNLOCKED);
        UnlockReceiver receiver = new UnlockReceiver();
        context.registerReceiver(receiver, filter);
    }
}
