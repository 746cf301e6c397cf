/*
 * Starts device monitoring in three steps, always in the same order: it initialises StatusTracker,
 * registers one DeviceMonitorReceiver for screen, power-connection and package-removal broadcasts,
 * then registers the deep-sleep network-type observer. The async entry point runs the same steps
 * on ThreadPools.runAsync, so the caller does not wait. Inside registerReceiver any exception is
 * logged and not rethrown, so a failed registration leaves the app running without these
 * broadcasts.
 */
package app.monitor;

import android.content.Context;
import android.content.IntentFilter;

import com.heytap.onepush.connect.tools.ThreadPools;
import com.heytap.welsaria.devices.DeviceMonitorReceiver;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import app.log3.Logger2;
import app.network2.StatusTracker;
import app.power.PowerState;
import app.util3.ReceiverCompat;
import connectconfig.DeepSleepConfig;

public class DeviceMonitorSetup {
    public static final String TAG = "DeviceMonitor";

    public static void registerDeviceMonitor(Context context) {
        StatusTracker.init(context);
        registerReceiver(context);
        DeepSleepConfig.registerDeepSleepNetTypeObserver(context);
    }

    public static void registerDeviceMonitorAsync(Context context) {
        ThreadPools.runAsync(() -> {
            StatusTracker.init(context);
            registerReceiver(context);
            DeepSleepConfig.registerDeepSleepNetTypeObserver(context);
        });
    }

    public static void registerReceiver(Context context) {
        try {
            // A single receiver instance is registered under both filters, so screen, power and
            // package events all reach the same receiver.
            DeviceMonitorReceiver deviceMonitorReceiver = new DeviceMonitorReceiver();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            screenFilter.addAction("android.intent.action.SCREEN_OFF");
            screenFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            screenFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            ReceiverCompat.registerReceiverWithExported(context, deviceMonitorReceiver, screenFilter, false);
            // Package broadcasts carry a package: URI, so this filter needs the "package" data
            // scheme to match them. It stays separate because a filter with a data scheme would no
            // longer match the data-less screen and power intents.
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            packageFilter.addAction("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED");
            packageFilter.addDataScheme("package");
            ReceiverCompat.registerReceiverWithExported(context, deviceMonitorReceiver, packageFilter, false);
            // The receiver only sees later changes, so this seeds PowerState's active time and
            // charging flag from the current state.
            PowerState.updateActiveTime(PowerState.isInteractiveMode(context));
            PowerState.initChargingState(context);
            Logger2.debugWithTag("DeviceMonitor", "WelsaRiaReceiver register!");
        } catch (Exception e) {
            ErrorLogger.log("registerReceiver e = ", e, TAG);
        }
    }
}
