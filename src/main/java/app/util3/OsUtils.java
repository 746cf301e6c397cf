/*
 * Reads the app's own version code and name from PackageManager on demand and caches them in
 * static fields. It also exposes SDK level flags computed once when the class loads. The flags are
 * fixed for the life of the process, so the isSdkNNOrLater getters just return them;
 * ReceiverCompat branches on these getters.
 */
package app.util3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

import app.log3.Logger2;

public class OsUtils {
    public static final String TAG = "OsUtils";
    /**
     * Cache for getAppVersionCode; a value of 0 or less means it has not been read yet.
     */
    public static int versionCode;
    /**
     * Cache for getAppVersionName; empty means it has not been read yet.
     */
    public static String versionName = "";
    /**
     * Evaluated once at class initialization from Build.VERSION.SDK_INT, so every getter below
     * returns the value captured then.
     */
    public static final boolean SDK_34_OR_LATER = getSdkInt() >= 34;
    public static final boolean SDK_33_OR_LATER = getSdkInt() >= 33;
    public static final boolean SDK_31_OR_LATER = getSdkInt() >= 31;
    public static final boolean SDK_30_OR_LATER = getSdkInt() >= 30;
    public static final boolean SDK_29_OR_LATER = getSdkInt() >= 29;
    public static final boolean SDK_28_OR_LATER = getSdkInt() >= 28;

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getAppVersionCode(@NonNull Context context) {
        // Queries PackageManager again on every call until a positive code has been stored. If the
        // lookup throws, the error is logged and the current value, 0 at first, is returned.
        if (versionCode <= 0) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                if (packageInfo != null) {
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.errorWithTagPlain(TAG, "getAppVersionCode e: " + e);
            }
        }

        return versionCode;
    }

    public static String getAppVersionName(@NonNull Context context) {
        // If the package reports a null name, the cache stays empty and the next call queries
        // again, returning null in the meantime.
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.errorWithTagPlain(TAG, "getAppVersionName e: " + e);
            }
        }
        return versionName;
    }

    public static String getLanguageTag() {
        Locale locale = Locale.getDefault();
        // Returns a BCP 47 tag such as "en-US" for the default locale.
        return locale.toLanguageTag();
    }

    public static boolean isSdk28OrLater() {
        return SDK_28_OR_LATER;
    }

    public static boolean isSdk29OrLater() {
        return SDK_29_OR_LATER;
    }

    public static boolean isSdk30OrLater() {
        return SDK_30_OR_LATER;
    }

    public static boolean isSdk31OrLater() {
        return SDK_31_OR_LATER;
    }

    public static boolean isSdk33OrLater() {
        return SDK_33_OR_LATER;
    }

    public static boolean isSdk34OrLater() {
        return SDK_34_OR_LATER;
    }
}
