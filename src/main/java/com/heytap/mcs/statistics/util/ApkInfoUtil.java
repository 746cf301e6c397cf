/*
 * Reads the host app's identity for statistics reporting: app code, label, channel, package name
 * and version. App code and channel check PreferenceHandler first, then fall back to the manifest
 * meta-data or the "channel" asset. Only the channel is written back to preferences once it is
 * resolved. The other getters ask PackageManager about the current package and return a fixed
 * fallback when that lookup throws.
 */
package com.heytap.mcs.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.heytap.mcs.log.Logger;
import com.heytap.mcs.statistics.storage.PreferenceHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInfoUtil {
    /**
     * Chunk size for copying the channel asset into memory; a longer asset just takes more rounds
     * of the read loop.
     */
    private static final int IO_BUF_SIZE = 256;

    public static int getAppCode(Context context) {
        int appcode = PreferenceHandler.getAppCode(context);
        // A nonzero stored code always wins; zero counts as unset and starts the manifest lookup.
        if (0 != appcode) {
            Logger.log("MCS-statistics", "Get appcode is: " + appcode);
            return appcode;
        }
        Logger.log(
                "MCS-statistics",
                "Pref not set appcode or is 0, appcode will read from Manefest.xml!!!");

        String packageName = context.getPackageName();
        try {
            ApplicationInfo ai =
                    context.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                // Bundle.getInt yields 0 when the AppCode key is missing or not an int, so a
                // missing entry and a failed lookup both end as 0.
                appcode = ai.metaData.getInt("AppCode");
            }
        } catch (Exception E) {
            appcode = 0;
        }

        if (0 == appcode) {
            Logger.e(
                    "MCS-statistics",
                    "AppCode not set in AndroidManifest.xml !please read the document of OplusStatistics SDK.");
        }
        Logger.log("MCS-statistics", "AppCode read from Manefest.xml  is:" + appcode);
        // The manifest value is not saved to preferences, so each call repeats the lookup while
        // the stored code stays 0.
        return appcode;
    }

    public static String getAppName(Context context) {
        String appName = "app";
        try {
            PackageInfo packageinfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An app with no label resource has labelRes 0, so getString throws and the fallback
            // "app" is returned.
            int labelRid = packageinfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRid);
        } catch (Exception E) {
            Logger.logException("MCS-statistics", E);
        }
        return appName;
    }

    public static String getChannel(Context context) {
        String channel = PreferenceHandler.getChannel(context);
        // Any stored value other than the default marker short-circuits the asset read, including
        // an empty string saved by an earlier call.
        if (!channel.equals("_channel_default")) {
            return channel;
        }

        ByteArrayOutputStream outData = null;
        InputStream insteam = null;
        try {
            outData = new ByteArrayOutputStream();
            insteam = context.getAssets().open("channel");
            if (insteam != null) {
                byte[] bytes = new byte[IO_BUF_SIZE];
                int length = 0;
                while ((length = insteam.read(bytes)) != -1) {
                    outData.write(bytes, 0, length);
                    outData.flush();
                }

                // the "channel" asset holds the Base64-encoded channel name
                bytes =
                        Base64.decode(
                                outData.toByteArray(),
                                Base64.DEFAULT);
                channel = new String(bytes, "UTF-8").trim();
            }

            // A channel that decodes to whitespace only becomes an empty string after trim and is
            // handled here.
            if (TextUtils.isEmpty(channel)) {
                channel = "";
            }
        } catch (IOException ex) {
        } finally {
            if (outData != null) {
                try {
                    outData.close();
                } catch (IOException e) {
                }
            }
            if (insteam != null) {
                try {
                    insteam.close();
                } catch (IOException ex) {
                }
            }
        }

        // If the asset could not be opened or read, channel still holds the default marker and
        // that marker is stored, so the next call tries the asset again. A decoded or empty
        // channel is stored and is returned directly from then on.
        PreferenceHandler.setChannel(context, channel);

        return channel;
    }

    public static String getPackageName(Context context) {
        // The fallbacks "0" here, 0 in getVersionCode and "0" in getVersionName are what callers
        // receive when the package lookup throws.
        String pkgNmae = "0";
        try {
            PackageInfo packageinfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pkgNmae = packageinfo.packageName;
        } catch (Exception E) {
            Logger.logException("MCS-statistics", E);
        }
        return pkgNmae;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageinfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageinfo.versionCode;
        } catch (Exception E) {
            Logger.logException("MCS-statistics", E);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "0";
        try {
            PackageInfo packageinfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageinfo.versionName;
        } catch (Exception E) {
            Logger.logException("MCS-statistics", E);
        }
        return versionName;
    }
}
