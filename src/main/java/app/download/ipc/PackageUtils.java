/*
 * Static helpers over PackageManager: whether a package is installed, its version code, a status
 * derived from that and launching its main activity, plus base64 decoding of two stored constants.
 * Failures are caught and mapped to a fallback (false, -1, UNINITIALIZED or no launch) instead of
 * being thrown.
 */
package app.download.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.heytap.market.external.download.api.ZendaLioStatus;

import androidx.annotation.NonNull;

/**
 * 包安装相关功能类
 */
public class PackageUtils {
    /**
     * Base64 text, read in decoded form through getDecodedValue and getDecodedAltValue.
     */
    public static final String ENCODED_VALUE = "Y29tLm9wcG8ubWFya2V0";
    public static final String ENCODED_VALUE_ALT = "Y29tLmhleXRhcC5tYXJrZXQ=";

    public static Context getAppContext(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext != null ? applicationContext : context;
    }

    public static final String getDecodedAltValue() {
        return decodeBase64(ENCODED_VALUE_ALT);
    }

    public static String decodeBase64(String value) {
        // Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the platform default
        // charset.
        return new String(Base64.decode(value.getBytes(), 0));
    }

    public static boolean isPackageInstalled(@NonNull Context context, @NonNull String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (null == packageInfo) {
                return false;
            }
        } catch (Exception e) {
            // getPackageInfo throws NameNotFoundException for an unknown package, which lands here
            // and reads as not installed.
            return false;
        }
        return true;
    }

    public static int getVersionCode(@NonNull Context context, @NonNull String pkgName) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means the package is unknown or its info could not be read.
        return -1;
    }

    public static final String getDecodedValue() {
        return decodeBase64(ENCODED_VALUE);
    }

    public static ZendaLioStatus getDownloadStatus(@NonNull Context context, @NonNull String pkgName) {
        ZendaLioStatus status = ZendaLioStatus.UNINITIALIZED;
        if (isPackageInstalled(context, pkgName)) {
            status = ZendaLioStatus.INSTALLED;
        }
        return status;
    }

    /*
       启动指定包名的应用
     */
    public static void launchApp(@NonNull Context context, @NonNull String pkgName) {
        try {
            PackageManager manager = context.getPackageManager();
            // A missing package manager or empty name returns quietly; a package with no launch
            // activity gives a null intent and is skipped too.
            if (manager == null || TextUtils.isEmpty(pkgName)) {
                return;
            }
            Intent intent = manager.getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                // NEW_TASK is required when context is not an activity; RESET_TASK_IF_NEEDED lets
                // the target's existing task be reset when it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
