/*
 * Single shared instance that answers whether the system UI package declares support for a top
 * fold display.
 */
package app.push.notify;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.heytap.mcs.BaseApplication;

public class SystemUiSupport {

    private static final SystemUiSupport INSTANCE = new SystemUiSupport();

    public static SystemUiSupport getInstance() {
        return INSTANCE;
    }

    // Read from the system UI package's manifest metadata, as CommercializationNoticeChecker does.
    public boolean isTopFoldSupported() {
        try {
            Bundle metaData = BaseApplication.getAppContext().getPackageManager().getApplicationInfo("com.android.systemui", PackageManager.GET_META_DATA).metaData;
            // A missing metadata bundle or key counts as not supported.
            return metaData != null && metaData.getBoolean("top_fold_display_support", false);
        } catch (PackageManager.NameNotFoundException e) {
            // No system UI package installed also means not supported.
            return false;
        }
    }
}
