/*
 * Registers a revival callback with the platform freeze manager through a single shared instance.
 * registerAppRevival first probes for the OplusHansBundleCallback class, and only if it loads puts
 * an AppRevivalCallback binder under the IBinder key of a Bundle and sends it with the revival
 * action. A thrown request is logged and counted in runtime status config, and the boolean result
 * is logged when logging is on.
 */
package revival;

import android.content.Context;
import android.os.Bundle;

import com.heytap.mcs.config.runtime.RuntimeStatusConfigMMKVManager;
import com.oplus.app.OplusHansFreezeManager;

import app.notification.LogHelper;
import app.push.message.AppRevivalCallback;
import app.log.McsLog;

public class AppRevivalRegistrar {
    public static final String BINDER_KEY = "IBinder";
    public static final String REVIVAL_ACTION = "mcs_resgister_app_revival";
    public static final String TAG;

    static {
        TAG = "a";
    }

    /**
     * INSTANCE is built through the marker constructor when this holder class is first loaded.
     */
    public static class SingletonHolder {
        public static final AppRevivalRegistrar INSTANCE = new AppRevivalRegistrar(0);

        public static AppRevivalRegistrar getInstance() {
            return INSTANCE;
        }
    }

    public AppRevivalRegistrar() {
    }

    public static AppRevivalRegistrar getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Class presence serves as the feature check; any Throwable from loading it, errors included,
     * yields false.
     */
    public boolean isSupportFreezeManager() {
        try {
            Class.forName("com.oplus.app.OplusHansBundleCallback");
            return true;
        } catch (Throwable e) {
            if (!McsLog.isLogEnabled()) {
                return false;
            }
            McsLog.debugTagged(TAG, "isSupportFreezeManager: OplusHansBundleCallback class not found.");
            return false;
        }
    }

    public void registerAppRevival(Context context) {
        Bundle bundle = new Bundle();
        // Stays false when the feature is missing or the request throws, so the final log reports
        // false in both cases.
        boolean result = false;
        if (isSupportFreezeManager()) {
            try {
                bundle.putBinder(BINDER_KEY, new AppRevivalCallback(context));
                result = OplusHansFreezeManager.getInstance().requestAction(context, REVIVAL_ACTION, bundle);
            } catch (Throwable th) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorTagged(TAG, "requestBindServiceAction: requestAction Throwable: " + th.getMessage());
                }
                RuntimeStatusConfigMMKVManager.getInstance().incrementCount("register_app_revival_failed_count");
            }
        }
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("requestBindServiceAction: result = ", result, TAG);
        }
    }

    public AppRevivalRegistrar(int unusedMarker) {
    }
}
