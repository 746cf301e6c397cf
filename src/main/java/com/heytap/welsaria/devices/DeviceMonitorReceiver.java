/*
 * Handles system broadcasts about package removal, screen and power state, plus an engineer-mode
 * action. onReceive only logs the action and hands it to AppExecutor, and dispatchAction routes it
 * on that executor. A removed package that is not being replaced has its token reloaded under a
 * wake lock. Screen changes update PowerState, and screen on also calls
 * ConnectClient.onLocalDisconnect. Power changes update the charging state, and exceptions thrown
 * while routing are logged, not rethrown.
 */
package com.heytap.welsaria.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import app.context.AppContextHolder;
import com.heytap.onepush.connect.ConnectClient;
import app.thread.AppExecutor;
import app.log3.Logger2;
import app.monitor.DeviceMonitorCallback;
import app.power.PowerState;
import app.power.WakeLockHolder;
import app.register.AppRegisterManager;
import app.result.ApiResult;
import app.push.UserIdUtils;

public class DeviceMonitorReceiver extends BroadcastReceiver {
    public static final String TAG = "DeviceMonitorReceiver";
    public static final String ORDER_KEY = "order";
    public static final String ACTION_MULTI_APP_PACKAGE_REMOVED = "oplus.intent.action.MULTI_APP_PACKAGE_REMOVED";
    public static final String ACTION_ENGINEER_MODE = "com.oem.engineermode.EngineerModeMain";

    /**
     * Delegates to logUninstall, so the result only reaches the debug log.
     */
    public static void reportUninstall(ApiResult apiResult) {
        logUninstall(apiResult);
    }

    public static void logUninstall(ApiResult result) {
        Logger2.debugWithTag(TAG, "handle app uninstall result:" + result);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        Logger2.debugWithTag(TAG, "DeviceMonitorReceiver action:" + action);
        // A switch on a String throws NullPointerException for null, so a null action is dropped
        // here before any work is queued.
        if (action == null) {
            return;
        }

        // The work runs off the broadcast thread; the lambda captures context and intent and reads
        // them after onReceive has returned.
        AppExecutor.getInstance().execute(() -> dispatchAction(action, context, intent));
    }

    public final void dispatchAction(final String action, final Context context, Intent intent) {
        try {
            switch (action) {
                case ACTION_ENGINEER_MODE:
                    handleEngineerMode(context, intent);
                    break;
                case ACTION_MULTI_APP_PACKAGE_REMOVED:
                    handlePackageRemoved(context, intent);
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    handlePackageRemoved(context, intent);
                    break;
                // Install and update broadcasts, SHUTDOWN and any action not listed lead to no
                // work.
                case Intent.ACTION_PACKAGE_REPLACED:
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                case Intent.ACTION_PACKAGE_ADDED:
                    break;
                case Intent.ACTION_SCREEN_ON:
                    onScreenChanged(true);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    onScreenChanged(false);
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    onPowerChanged(true);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    onPowerChanged(false);
                    break;
                case Intent.ACTION_SHUTDOWN:
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions from any handler stop here and are only logged.
            Logger2.errorWithTagPlain(TAG, "onReceive " + action + ", e: " + e);
        }
    }

    public final void handleEngineerMode(Context context, Intent intent) {
        // The order extra is only logged; nothing else acts on it.
        String order = intent.getStringExtra(ORDER_KEY);
        if (!TextUtils.isEmpty(order)) {
            Logger2.debugWithTag(TAG, "onEngineerMode order: " + order);
        }
    }

    public final void handlePackageRemoved(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            // For a URI such as package:com.example.app the scheme-specific part is
            // com.example.app.
            String packageName = data.getSchemeSpecificPart();
            BaseBundle extras = intent.getExtras();
            if (extras == null) {
                // Without extras the replacing flag cannot be read, so the broadcast is ignored.
                return;
            }
            int userId = UserIdUtils.getUserId(context, intent);
            boolean replacing = extras.getBoolean(Intent.EXTRA_REPLACING, false);
            extras.getBoolean(Intent.EXTRA_DATA_REMOVED, false);

            Logger2.debugWithTag(TAG, "Receiver: removed package is :" + packageName + ", replacing: " + replacing + ", userId: " + userId);

            // replacing is true when the removal is part of an update, so only a real removal with
            // a non-empty name reloads the token.
            if (!TextUtils.isEmpty(packageName) && !replacing) {
                handleAppRemoved(context, packageName, userId);
            }
        }
    }

    public final void handleAppRemoved(Context context, String packageName, int userId) {
        // The wake lock tag carries the package name; the finally below releases the lock whether
        // reloadToken returns or throws.
        WakeLockHolder.acquireWakeLockDefault(AppContextHolder.getContext(), "deleteToken#" + packageName);
        try {
            Logger2.debugWithTag(TAG, "handleAppHasBeenRemoved packageName=" + packageName + ", userId=" + userId);
            AppRegisterManager.SingletonHolder.get().reloadToken(context, packageName, userId, new DeviceMonitorCallback(0));

        } finally {
            WakeLockHolder.releaseWakeLock();
        }
    }

    public final void handleSkippedEvent(Context context, Intent intent) {
    }

    public final void handleUnusedEvent(Context context, Intent intent) {
    }

    public final void handleIgnoredEvent(Context context, Intent intent) {
    }

    public final void onScreenChanged(boolean screenOn) {
        PowerState.updateActiveTime(screenOn);
        // Only screen on triggers onLocalDisconnect; screen off only updates the active time.
        if (screenOn) {
            ConnectClient.getInstance().onLocalDisconnect();
        }
    }

    public final void onPowerChanged(boolean charging) {
        PowerState.updateChargingState(charging);
    }
}
