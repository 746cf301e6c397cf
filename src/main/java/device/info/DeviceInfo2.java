/*
 * Reads device and build details, mostly from Android system properties via SystemProperties, with
 * Build, Settings.Secure and the JVM http.agent property as other sources. Every method is static
 * and keeps no state. The two methods that take hasPrivacyPermission return an empty string
 * without reading anything when it is false. Several getters use fallbacks or catch exceptions to
 * return a string instead of failing, but getOtaPrefix can return null.
 */
package device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.log3.Logger2;

import android.os.SystemProperties;

public class DeviceInfo2 {

    /**
     * Used as the log tag in getUserAgent.
     */
    public static final String TAG = DeviceInfo2.class.getSimpleName();

    /**
     * api 34
     */
    public static final int SDK_34 = 34;

    /**
     * api 33
     */
    public static final int SDK_33 = 33;

    /**
     * api 32
     */
    public static final int SDK_32 = 32;

    /**
     * api 31
     */
    public static final int SDK_31 = 31;

    /**
     * api 30
     */
    public static final int SDK_30 = 30;

    /**
     * baseband property
     */
    public static final String BASEBAND_PROPERTY = "gsm.version.baseband";

    /**
     * ota property
     */
    public static final String OTA_VERSION_PROPERTY = "ro.build.version.ota";

    /**
     * debug boot property
     */
    public static final String DEBUG_BOOT_PROPERTY="oplus.rus.debug.boot";

    /**
     * crypto type property
     */
    public static final String CRYPTO_TYPE_PROPERTY = "ro.crypto.type";

    /**
     * crypto type file
     */
    public static final String FILE_CRYPTO_TYPE = "file";

    /**
     * android id
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(final Context context, final boolean hasPrivacyPermission) {
        if (hasPrivacyPermission) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Without permission the caller gets an empty string rather than null, so it can use the
        // result without a null check.
        return "";
    }

    /**
     * sdk version
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * os version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * get the baseband version.
     */
    public static String getBasebandVersion(final boolean hasPrivacyPermission) {
        if (!hasPrivacyPermission) {
            return "";
        }
        // try to get the baseband version with system property
        final String baseband = SystemProperties.get(BASEBAND_PROPERTY);
        // TextUtils.isEmpty is also true for null, so a missing property is returned as "" as
        // well.
        return !TextUtils.isEmpty(baseband) ? baseband : "";
    }

    /**
     * get the phone brand.
     */
    public static String getBrand() {
        String brand = "";
        try {
            brand = SystemProperties.get("ro.product.brand", "");
            // An empty ro.product.brand falls back to Build.BRAND. If an exception is thrown, the
            // initial "" is returned.
            if (TextUtils.isEmpty(brand)) {
                brand = Build.BRAND;
            }
        } catch (Exception ignored) {
        }
        return brand;
    }

    /**
     * get the phone model.
     */
    public static String getModel() {
        String model = "";
        try {
            model = SystemProperties.get("ro.product.model", "");
        } catch (Exception e) {
            // After a failure the method returns the initial empty string.
            Logger2.errorMessage("getModel--Exception");
        }
        return model;
    }

    /**
     * get the firmware version.
     */
    public static String getFirmwareVersion() {
        String version = SystemProperties.get("ro.vendor.build.op.firmware.version");
        // An unset or empty property is reported as "V1.0.0".
        return TextUtils.isEmpty(version) ? "V1.0.0" : version;
    }

    /**
     * get the ota prefix.
     */
    public static String getOtaPrefix() {
        try {
            String otaVersion = SystemProperties.get(OTA_VERSION_PROPERTY);
            if (otaVersion != null) {
                // Keeps the text before the first underscore, so "X_1" gives "X". A value with no
                // underscore is kept whole, and an empty value gives "".
                String tempStr = otaVersion.split("_")[0];
                int otaFlag = SystemProperties.getInt(DEBUG_BOOT_PROPERTY, 0);
                // Only when the debug boot property is exactly 1 does this strip every "PDTTest"
                // occurrence, for example "PDTTestX" becomes "X". Otherwise the prefix is returned
                // unchanged.
                if (otaFlag == 1 && tempStr != null && tempStr.contains("PDTTest")) {
                    return tempStr.replace("PDTTest", "");
                }
                return tempStr;
            }
        } catch (Exception e) {
            Logger2.errorMessage("getOtaPrefix--Exception");
        }
        // Reached only when the property read returns null or an exception is thrown.
        return null;
    }

    /**
     * get the ota version.
     */
    public static String getOtaVersion() {
        return SystemProperties.get(OTA_VERSION_PROPERTY);
    }

    /**
     * get the Display ID
     */
    public static String getDisplayId() {
        // Returns "ROM" when the property is unset.
        return SystemProperties.get("ro.build.display.id", "ROM");
    }

    /**
     * get the user agent
     *
     * @return a user agent string
     */
    public static String getUserAgent() {
        String useragent = "";
        try {
            // Returns "" when http.agent is not set.
            useragent = System.getProperty("http.agent", "");
        } catch (Exception e) {
            Logger2.debugWithTag(TAG, "getUserAgent() :" + e.getLocalizedMessage());
        }
        return useragent;
    }

    /**
     * is Crypto type file
     *
     * @return the crypto type
     */
    public static boolean isFileCryptoType() {
        // Calling equals on the constant handles a null property value safely. The result is true
        // only for exactly "file".
        return FILE_CRYPTO_TYPE.equals(SystemProperties.get(CRYPTO_TYPE_PROPERTY));
    }
}
