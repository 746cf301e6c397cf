/*
 * Reports whether the system UI package declares the boolean meta-data key
 * commercialization_notice_support as true; a missing package, missing meta-data or an absent key
 * all give false.
 */
package app.push.notify;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CommercializationNoticeChecker {

    public static boolean isCommercializationNoticeSupported(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo("com.android.systemui", PackageManager.GET_META_DATA).metaData;
            return metaData != null && metaData.getBoolean("commercialization_notice_support", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
