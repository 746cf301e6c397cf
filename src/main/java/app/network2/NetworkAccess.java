package app.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import app.log3.Logger2;
import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;

/**
 * Network access permission and capability checker.
 * <p>
 * Checks user agreement and network availability
 * for push service eligibility.
 *
 */
public class NetworkAccess {

    public static final String TAG = "NetworkApi";

    /**
     * Checks if user has agreed to permissions
     *
     * @param context the context
     * @return true if user agreed or device provisioned
     */
    public static boolean hasUserAccess(Context context) {
        // Either flag being nonzero grants access. A missing setting reads as 0, and any exception
        // from the resolver yields false.
        try {
            int onePlusUserAgree = Settings.System.getInt(context.getContentResolver(), "oneplus_permission_agree", 0);
            boolean isUserAgree = onePlusUserAgree != 0;
            int deviceProvision = Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0);
            boolean isDeviceProvision = deviceProvision != 0;
            Logger2.debugWithTag("NetworkApi", "getNetworkAccess, " +
                    "User agree :" + isUserAgree + ", provisioned=" + isDeviceProvision);
            return isUserAgree || isDeviceProvision;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks access permission, network, and config
     *
     * @param context        the context
     * @param isConfigAccess access config level (-1 to disable)
     * @return true if all conditions met
     */
    public static boolean hasAccessAndNetworkWithConfig(Context context, int isConfigAccess) {
        if (context != null) {
            boolean access = NetworkAccess.hasUserAccess(context);
            boolean net = NetworkUtil.hasInternetCapability(context);
            // -1 is the only config value that blocks; 0 and any other value pass. All three
            // checks are evaluated before combining, so the failure log shows every value.
            boolean result = access && isConfigAccess != -1 && net;
            if (!result) {
                Logger2.errorMessage("hasAccessAndNetwork...." + "access:" + access + ", net:" + net + ", isConfigAccess:" + isConfigAccess);
            }
            return result;
        }
        return false;
    }

    /**
     * Checks access permission and network availability
     *
     * @param context the context
     * @return true if user agreed and has internet
     */
    public static boolean hasAccessAndNetwork(Context context) {
        // A null context returns false without logging.
        if (context != null) {
            boolean access = NetworkAccess.hasUserAccess(context);
            boolean net = NetworkUtil.hasInternetCapability(context);
            boolean result = access && net;
            if (!result) {
                Logger2.errorMessage("hasAccessAndNetwork...." + "access:" + access + ", net:" + net);
            }
            return result;
        }
        return false;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean hasInternetTransport(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        @Nullable NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (networkCapabilities == null) {
            return false;
        }
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
    }

    /**
     * Is mobile data enabled
     *
     * @param context the context
     * @return <b>true</b> if enabled
     */
    @Deprecated
    public static boolean isMobileDataEnabled(Context context) {
        // Only the exact string "1" counts as enabled; null, "0" and anything else return false.
        try {
            String value = Settings.Global.getString(context.getContentResolver(), "mobile_data");
            return "1".equals(value);
        } catch (Exception e) {
            return false;
        }
    }
}
