package salemode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.heytap.mcs.BaseApplication;

/**
 * Whether the device is a shop's display device: sale mode while the sale-mode app (the only
 * caller that SaleModeExportProvider accepts) is installed, demo mode while the platform's retail
 * demo setting is on.
 */
public class SaleModeChecker {
    public static final String saleModePackage = "com.oppo.daydreamvideo";

    public static boolean isSaleMode() {
        try {
            BaseApplication.getAppContext().getPackageManager().getApplicationInfo(saleModePackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDemoMode() {
        Context context = BaseApplication.getAppContext();
        return Settings.Global.getInt(context.getContentResolver(), "device_demo_mode", 0) == 1;
    }
}
