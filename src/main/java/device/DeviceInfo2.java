package device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import android.os.SystemProperties;

/**
 * Static device and build lookups. Permission-gated getters return an empty string when the caller
 * passes false.
 */
public class DeviceInfo2 {
    public static final String TAG = "a";
    public static final int ANDROID_14_API = 34;
    public static final int ANDROID_13_API = 33;
    public static final int ANDROID_12_API = 32;
    public static final int ANDROID_11_API = 31;
    public static final int ANDROID_10_API = 30;


    public static final String PROP_BASEBAND_VERSION = "gsm.version.baseband";

    public static final String PROP_OTA_VERSION = "ro.build.version.ota";

    public static final String PROP_RUS_DEBUG_BOOT = "oplus.rus.debug.boot";

    public static final String PROP_CRYPTO_TYPE = "ro.crypto.type";

    public static final String CRYPTO_FILE = "file";

    /**
     * judge whether device is a tv or not
     *
     * @param context application context
     * @return return true is device is tv else return false
     */
    public static boolean isTv(Context context) {
        // for tvs
        boolean isTv = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LEANBACK);//android.software.leanback
        if (isTv) {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("deviceIsTv  is tv");
            }
            return true;
        } else {
            if (McsLog.isLogEnabled()) {
                McsLog.debug("deviceIsTv  is not tv");
            }
            return false;
        }
    }

    /**
     * Return the Android ID of this device.
     *
     * @param context application context
     * @param canRead readable phone status permission ?
     * @return android id, or empty string if it may not be read
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context, boolean canRead) {
        // Without the permission flag the Android ID is never read, and callers get an empty
        // string.
        if (canRead) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return "";

    }

    /**
     * get android sdk int
     *
     * @return the version of Android SDK
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * get android version
     *
     * @return android version
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * get os version number
     *
     * @return os version number
     */
    public static int getOsVersionNumber() {
        // Takes the major number of the ROM version: "V13.1.0" drops the V, splits on dots and
        // yields 13, and the default "V1.0.0" yields 1.
        String osVersion = getOplusRomVersion();
        if (TextUtils.isEmpty(osVersion)) {
            return 0;
        }

        osVersion = osVersion.replace("V", "");
        String[] osVersionNumbers = osVersion.split("\\.");

        if (osVersionNumbers.length == 0) {
            return 0;
        } else {
            try {
                // A non-numeric major part such as "13a" gives 0 instead of throwing.
                return Integer.parseInt(osVersionNumbers[0]);
            } catch (NumberFormatException e) {
                if (McsLog.isLogEnabled()) {
                    McsLog.errorTagged(TAG, "isOSSupportSaleModeManager: osVersionNumbers is not a valid number");
                }
                return 0;
            }
        }
    }

    /**
     * get BasebandVersion
     *
     * @param hasPermission has phone state permission ?
     * @return the version of BasebandVersion.
     */
    public static String getBasebandVersion(boolean hasPermission) {
        String baseBandVersion = "";
        if (hasPermission) {
            String version = SystemProperties.get(PROP_BASEBAND_VERSION);
            // An empty property leaves the result as an empty string.
            if (!TextUtils.isEmpty(version)) {
                baseBandVersion = version;
            }
        } else {
            return "";
        }

        return baseBandVersion;
    }


    /**
     * get brand
     *
     * @return brand
     */
    public static String getBrand() {
        String brand = "";
        try {
            // The sub-brand property takes priority, and Build.BRAND is used only when it is
            // empty. Any exception yields an empty string.
            brand = SystemProperties.get("ro.product.brand.sub", "");
            if (TextUtils.isEmpty(brand)) {
                brand = Build.BRAND;
            }
        } catch (Exception e) {
            // ignore
        }
        return brand;
    }

    public static String getPhoneSerial() {
        String phoneSerial = "";
        try {
            phoneSerial = SystemProperties.get("vendor.gsm.phoneserial");
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "getFpSNValue() :" + e.getLocalizedMessage());
            }
        }
        return phoneSerial;
    }


    /**
     * get device id
     *
     * @return device id
     */
    public static String getDeviceId() {
        return OplusNotifyHelper.getRegionMark();
    }

    /**
     * get model
     *
     * @return model
     */
    public static String getModel() {
        try {
            return SystemProperties.get("ro.product.model", "");
        } catch (Exception e) {
            McsLog.errorWithLineTag("getModel--Exception");
        }
        return "";
    }

    /**
     * get rom version
     *
     * @return rom version
     */
    public static String getOplusRomVersion() {
        // Never returns empty, because a missing property falls back to "V1.0.0".
        String value = SystemProperties.get("ro.build.version.oplusrom");
        if (TextUtils.isEmpty(value)) {
            value = "V1.0.0";
        }
        return value;
    }

    public static String getOtaPrefix() {

        try {
            String ota = SystemProperties.get(PROP_OTA_VERSION);
            if (ota != null) {
                // Keeps the text before the first underscore, so "ABC_123" gives "ABC". A value
                // without underscores is returned whole.
                String[] array = ota.split("_");
                String otaPrefix = array[0];

                // Only when the debug boot property equals 1 is every "PDTTest" occurrence
                // stripped, so "PDTTestABC" becomes "ABC".
                if (SystemProperties.getInt(PROP_RUS_DEBUG_BOOT, 0) == 1 &&
                        otaPrefix != null && otaPrefix.contains("PDTTest")) {
                    otaPrefix = otaPrefix.replace("PDTTest", "");
                }
                return otaPrefix;
            }
        } catch (Exception e) {
            McsLog.errorWithLineTag("getOtaPrefix--Exception");
        }

        // Returns null, not empty, when the property is null or reading it throws.
        return null;
    }

    /**
     * get ota version
     *
     * @return ota version
     */
    public static String getOtaVersion() {
        return SystemProperties.get(PROP_OTA_VERSION);
    }


    /**
     * get display id
     *
     * @return display id
     */
    public static String getDisplayId() {
        return SystemProperties.get("ro.build.display.id", "ROM");
    }

    /**
     * get serial number
     *
     * @param hasPermission has device info permission ?
     * @return serial number
     */
    @SuppressLint("HardwareIds")
    public static String getSerialNumber(boolean hasPermission) {
        if (!hasPermission) {
            return "";
        }
        // Fallback order is the platform helper, then the phone serial property, then
        // Build.getSerial(). Only the first source treats "unknown" as missing.
        String sn = OplusNotifyHelper.getSerialNumber(hasPermission);
        if (TextUtils.isEmpty(sn) || "unknown".equalsIgnoreCase(sn)) {
            sn = getPhoneSerial();
        }
        if (TextUtils.isEmpty(sn)) {
            sn = Build.getSerial();
        }
        return sn;
    }

    /**
     * get user agent
     *
     * @return user agent
     */
    public static String getUserAgent() {
        String userAgent = "";
        try {
            // Reads the JVM http.agent property, giving empty when it is unset.
            userAgent = System.getProperty("http.agent", "");
        } catch (Exception e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, "getUserAgent() :" + e.getLocalizedMessage());
            }
        }
        return userAgent;
    }

    /**
     * get region code
     *
     * @return region code
     */
    public static String getRegionCode() {
        return OplusNotifyHelper.getSystemRegion();
    }

    /**
     * judge is overseas region or not
     *
     * @param context application context
     * @return is overseas region ?
     */
    public static boolean isOverseas(Context context) {
        return OplusNotifyHelper.isExpVersion(context);
    }

    /**
     * judge is cn region or not
     *
     * @param context application context
     * @return is cn region ?
     */
    public static boolean isCnRegion(Context context) {
        return !OplusNotifyHelper.isExpVersion(context);
    }

    /**
     * judge is File encrypted or not
     *
     * @return is File?
     */
    public static boolean isFileEncrypted() {
        // The constant comes first, so a null property yields false instead of throwing.
        return CRYPTO_FILE.equals(SystemProperties.get(PROP_CRYPTO_TYPE));
    }
}
