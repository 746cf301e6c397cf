/*
 * Reads facts about installed packages and the device: manifest meta-data, signing certificate
 * digests, a UTC label for the default time zone, and this app's own version. The app's
 * PackageInfo, version name and version code are cached in static volatile fields. getVersionCode
 * and getVersionName fill their caches lazily through getPackageInfo, and all three are
 * synchronized on the class. Failed lookups are logged and turned into null, empty strings or
 * defaults instead of being thrown.
 */
package app.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.log3.Logger2;
import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;

public class AppUtils {

    public static final String TAG = "AppUtils";

    /**
     * Caps the length of the string getSignMd5 returns.
     */
    public static final int MAX_VERSION_LENGTH = 32;
    /**
     * Sentinel meaning the version name is not resolved yet; getVersionName keeps querying while
     * the cache still equals it.
     */
    public static final String DEFAULT_VERSION = "v0";

    public static volatile String versionName = DEFAULT_VERSION;
    public static volatile int versionCode;

    public static volatile PackageInfo packageInfo;

    /**
     * Falls back to defaultValue when the package or its meta-data can't be read, or when the key
     * is absent.
     */
    public static boolean getMetaBoolean(final Context context, final String pkgName, final String key, boolean defaultValue) {
        final Bundle bundle = getMetaData(context, pkgName);
        if (bundle != null) {
            defaultValue = bundle.getBoolean(key, defaultValue);
        }
        Logger2.debugWithTag(TAG, "getMetaBoolean pkgName: " + pkgName + ", key: " + key + ", value: " + defaultValue);
        return defaultValue;
    }

    /**
     * Returns null for an empty name, an unknown package, missing meta-data or any exception from
     * the lookup.
     */
    public static Bundle getMetaData(final Context context, final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        Bundle metaData = null;
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                final Bundle gmsMetaData = applicationInfo.metaData;
                if (gmsMetaData != null) {
                    metaData = gmsMetaData;
                }
            }
            return metaData;
        } catch (final Exception e) {
            Logger2.debugWithTag(TAG, "getMetaData pkgName: " + pkgName + ", e: " + e);
        }
        return null;
    }

    /**
     * Only a successful lookup is cached; if the package can't be found the field stays null and
     * the next call tries again.
     */
    public static synchronized PackageInfo getPackageInfo(final Context context) {
        if (packageInfo != null) {
            return packageInfo;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getPackageInfo", e);
        }
        return packageInfo;
    }

    public static Signature[] getRawSignatures(final Context context, final String pkgName) {
        if (pkgName == null || context == null || pkgName.length() == 0) {
            return null;
        }
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getRawSignature", e);
            return null;
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.signatures;
    }

    /**
     * Each signature is parsed as an X.509 certificate, its DER bytes are hex-encoded in upper
     * case, and that text is hashed; a signature that fails to parse is logged and skipped.
     * Duplicates are dropped and the digests sorted, so the result doesn't depend on signature
     * order.
     */
    public static String getSignMd5(final Context context, final String pkgName) {
        final List<String> list = new ArrayList<>();
        final Signature[] signatures = getRawSignatures(context, pkgName);
        if (signatures == null) {
            return "";
        }
        try {
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            for (final Signature signature : signatures) {
                try (ByteArrayInputStream bais = new ByteArrayInputStream(signature.toByteArray())) {
                    final X509Certificate cert = (X509Certificate) certFactory.generateCertificate(bais);
                    final String md5Hex = Md5Util.md5Hex(Md5Util.toHexUpper(cert.getEncoded()));
                    if (!list.contains(md5Hex)) {
                        list.add(md5Hex);
                    }
                } catch (final CertificateException | IOException e) {
                    Logger2.errorWithTagAndCausePlain(TAG, "getSignFormPackage", e);
                }
            }
        } catch (final CertificateException e) {
            Logger2.errorWithTagAndCausePlain(TAG, "getSignFormPackage", e);
        }
        if (list.isEmpty()) {
            return "";
        }
        Collections.sort(list);
        final String[] arrays = list.toArray(new String[0]);
        final String info = join(arrays, ",");
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        // With 32-character hex digests, two certificates join to 65 characters ("a,b"), and this
        // cut leaves only the smaller digest.
        return (info.length() > MAX_VERSION_LENGTH) ? info.substring(0, MAX_VERSION_LENGTH) : info;
    }

    /**
     * Uses the raw offset, so daylight saving is not reflected. For -34200000 ms, truncating
     * division gives hours -9 and the absolute minutes are 30, so the label is "UTC-9:30" plus the
     * zone ID; 3600000 gives "UTC+1" plus the ID.
     */
    public static String getTimeZoneUtcDesc() {
        String utcDesc;
        try {
            final TimeZone timeZone = TimeZone.getDefault();
            final String timeZoneId = timeZone.getID();
            final int offset = timeZone.getRawOffset();
            final int hours = offset / (60 * 60 * 1000);
            final int minutes = Math.abs(offset / (60 * 1000) % 60);
            utcDesc = (minutes == 0) ? String.format(Locale.US, "UTC%+d %s", hours, timeZoneId) : String.format(Locale.US, "UTC%+d:%02d %s", hours, minutes, timeZoneId);
        } catch (final Exception e) {
            ErrorLogger.log("getTimeZoneUTCDesc e: ", e, TAG);
            utcDesc = "UTC+0 Unknown";
        }
        return utcDesc;
    }

    /**
     * Zero doubles as "not loaded", so the package is consulted on every call until a non-zero
     * code is obtained.
     */
    public static synchronized int getVersionCode(final Context context) {
        if (versionCode != 0) {
            return versionCode;
        }
        final PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    public static String getVersionDesc(final Context context) {
        return getVersionName(context) + '(' + getVersionCode(context) + ')';
    }

    /**
     * An empty package version name is ignored, which leaves the sentinel in place for a later
     * retry.
     */
    public static synchronized String getVersionName(final Context context) {
        if (!DEFAULT_VERSION.equals(versionName)) {
            return versionName;
        }
        final PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            final String packageVersionName = packageInfo.versionName;
            if (!TextUtils.isEmpty(packageVersionName)) {
                versionName = packageVersionName;
            }
        }
        return versionName;
    }

    /**
     * Appends d after every element and then cuts the final character, which is the trailing
     * delimiter when d is one character long, such as the comma getSignMd5 passes.
     */
    public static String join(final String[] r, final String d) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < r.length; i++) {
            sb.append(r[i]);
            sb.append(d);
        }
        return sb.substring(0, sb.toString().length() - 1);
    }
}
