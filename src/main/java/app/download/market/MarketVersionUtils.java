package app.download.market;

import android.content.Context;
import android.content.pm.ProviderInfo;

import app.download3.ExternalDownloadBinders;

/**
 * The version of the app store that serves the download provider.
 */
public class MarketVersionUtils {
    /**
     * The store's version code, or -1 when no app serves the provider.
     */
    public static int getVersionCode(Context context) {
        try {
            ProviderInfo info = context.getPackageManager()
                    .resolveContentProvider(ExternalDownloadBinders.authority, 0);
            if (info == null) {
                return -1;
            }
            return (int) context.getPackageManager().getPackageInfo(info.packageName, 0).getLongVersionCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
