/*
 * Static region helpers built on one cached region value, mRegion. It is filled once by initRegion
 * from RegionUtils and persisted through DeviceIdStore, and getRegionOrDefault falls back to the
 * DeviceInfo2 region code when it is empty. The country checks read that value, and the list
 * helpers match the locale, region code or time zone against comma-separated strings. mRegion and
 * region_initialized are shared static state with no locking.
 */
package com.heytap.mcs.biz.location.region;

import app.util.DeviceIdStore;

import android.content.Context;
import android.text.TextUtils;

import app.push.whitelist.ClientManager;
import device.DeviceInfo2;
import app.log.McsLog;
import modeswitch.McsDebugger;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.utils.RegionUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class McsRegionUtil {

    public static final String COUNTRY_IN = "IN";
    public static final String COUNTRY_CN = "CN";
    public static final String COUNTRY_US = "US";
    /**
     * Null before initRegion runs and "" after clearRegion.
     */
    public static String mRegion = null;

    /**
     * Matched by isEuRegion with contains, which is case-sensitive: "DE" matches, "de" does not,
     * unlike the equalsIgnoreCase country checks.
     */
    public static final HashSet<String> EU_COUNTRIES = new HashSet<String>() {{
        add("FR"); // France
        add("DE"); // Germany
        add("IT"); // Italy
        add("ES"); // Spain
        add("NL"); // Netherlands
        add("PL"); // Poland
        add("BE"); // Belgium
        add("TR"); // Turkey
        add("GB"); // United Kingdom
        add("EUEX");
    }};

    public static boolean isNonEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Empties the memory value and the stored file but leaves region_initialized true, so
     * getRegion returns "" afterwards and getRegionOrDefault uses the device region code.
     */
    public static void clearRegion(Context context) {
        mRegion = "";
        DeviceIdStore.clearRegionFile(context);
    }

    public static String getProviderRegion() {
        return DeviceInfo2.getDeviceId();
    }

    /**
     * initRegion does work only on its first call, so an empty result after that is returned as it
     * is.
     */
    public static String getRegion() {
        if (TextUtils.isEmpty(mRegion)) {
            initRegion();
        }
        return mRegion;
    }

    public static String getRegionOrDefault() {
        String region = getRegion();
        if (TextUtils.isEmpty(region)) {
            region = DeviceInfo2.getRegionCode();
        }
        return region;
    }

    /**
     * Language and country joined by an underscore, for example "en_US", which is the form
     * isLocaleInList compares against.
     */
    public static String getLocaleRegion() {
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    public static String getDefaultRegion() {
        return DeviceInfo2.getRegionCode();
    }

    public static TimeZone getDefaultTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Set before the work in initRegion, so a failing first attempt is never retried.
     */
    public static volatile boolean region_initialized = false;

    /**
     * Compares the persisted region with a freshly refreshed one. For example, stored "IN" and
     * refreshed "US" releases ClientManager and then saves "US". Stored "" and refreshed "US" only
     * saves, and equal values change nothing on disk.
     */
    public static void initRegion() {
        if (region_initialized) {
            return;
        }
        region_initialized = true;
        try {
            Context contextApp = BaseApplication.getAppContext();
            String persistRegion = DeviceIdStore.getRegion(contextApp);

            if (null == persistRegion) {
                persistRegion = "";
            }

            if (McsLog.isLogEnabled()) {
                McsDebugger.log("initMcsRegion, origin persistRegion=" + persistRegion);
                McsLog.debug("initMcsRegion, now persistRegion=" + persistRegion);
            }

            mRegion = RegionUtils.refreshRegion();

            if (!persistRegion.equals(mRegion)) {
                if (!TextUtils.isEmpty(persistRegion)) {
                    ClientManager.getInstance().release();
                }
                DeviceIdStore.saveRegion(contextApp, mRegion);
            }
        } catch (Throwable e) {
            McsLog.errorWithLineTag(e.getMessage());
        }
    }

    /**
     * Case-insensitive, and it uses the device region code when the cached region is empty.
     */
    public static boolean isChinaRegion() {
        return COUNTRY_CN.equalsIgnoreCase(getRegionOrDefault());
    }

    public static boolean checkRegionFlag(Context context) {
        return DeviceInfo2.isCnRegion(context);
    }

    public static boolean isIndiaRegion() {
        return COUNTRY_IN.equalsIgnoreCase(getRegionOrDefault());
    }


    /**
     * Each item must equal the whole locale string, ignoring case: "en_us,fr_FR" matches the
     * locale "en_US".
     */
    public static boolean isLocaleInList(String strList) {
        HashSet<String> list = splitToStringSet(strList);
        String locale = getLocaleRegion();
        for (String item : list) {
            if (locale.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against the DeviceInfo2 region code directly, not the cached mRegion.
     */
    public static boolean isRegionInList(String regionList) {
        HashSet<String> list = splitToStringSet(regionList);
        String region = DeviceInfo2.getRegionCode();
        for (String item : list) {
            if (region.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isRegionFlagEnabled(Context context) {
        return DeviceInfo2.isCnRegion(context);
    }

    /**
     * Only raw offsets are compared, so any zone with the same standard offset matches and
     * daylight time is ignored. For example, with a default zone at +05:30, the list
     * "Asia/Kolkata,Europe/Berlin" matches on its first item.
     */
    public static boolean isTimeZoneInList(String timeZoneList) {
        HashSet<TimeZone> list = parseTimeZoneSet(timeZoneList);
        TimeZone timeZone = TimeZone.getDefault();
        for (TimeZone item : list) {
            if (timeZone.getRawOffset() == item.getRawOffset()) {
                return true;
            }
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debug("User timezone offset :" + timeZone.getRawOffset() + ", not match :" + timeZoneList);
        }
        return false;
    }

    public static boolean isUsRegion() {
        return COUNTRY_US.equalsIgnoreCase(getRegionOrDefault());
    }


    public static boolean isEuRegion() {
        String region = getRegionOrDefault();
        return EU_COUNTRIES.contains(region);
    }


    /**
     * Splits on commas without trimming, so "CN, IN" yields "CN" and " IN", and the second will
     * not equal "IN". Duplicates collapse, and a null or empty input gives an empty set.
     */
    public static HashSet<String> splitToStringSet(String strList) {
        HashSet<String> set = new HashSet<String>();
        if (!TextUtils.isEmpty(strList)) {
            String[] split = strList.split(",");
            set.addAll(Arrays.asList(split));
        }
        return set;
    }

    public static HashSet<String> parseStringList(String strList) {
        return splitToStringSet(strList);
    }

    public static HashSet<String> parseRegionList(String regionList) {
        return splitToStringSet(regionList);
    }

    /**
     * TimeZone.getTimeZone returns GMT for an ID it does not recognize, so an unknown item counts
     * as offset zero.
     */
    public static HashSet<TimeZone> parseTimeZoneSet(String timeZoneList) {
        HashSet<TimeZone> set = new HashSet<TimeZone>();
        if (!TextUtils.isEmpty(timeZoneList)) {
            String[] split = timeZoneList.split(",");
            for (String item : split) {
                TimeZone timeZone = TimeZone.getTimeZone(item);
                if (null != timeZone) {
                    set.add(timeZone);
                }
            }
        }
        return set;
    }
}
