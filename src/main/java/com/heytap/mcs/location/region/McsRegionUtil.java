/*
 * Resolves the device's region once, caches it in a static field and persists it through
 * DeviceIdStore, then answers region, locale and time-zone membership checks from it. getRegion
 * lazily runs initRegion whenever the cache is null or empty, and clearRegion empties both cache
 * and stored value so the next getRegion resolves again. initRegion prefers the market region over
 * the user region and, on a change from a non-empty stored value, releases the ClientManager
 * before saving. The list checks split comma-separated strings into sets and compare each entry
 * with the device's current value.
 */
package com.heytap.mcs.location.region;

import android.content.Context;
import android.text.TextUtils;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import app.util.DeviceIdStore;
import device.DeviceInfo2;
import com.heytap.mcs.BaseApplication;
import app.push.whitelist.ClientManager;
import com.heytap.mcs.log.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class McsRegionUtil {

    /**
     * Matched with contains, which is case-sensitive, unlike the equalsIgnoreCase checks for CN,
     * US and IN.
     */
    private static final HashSet<String> EU_COUNTRIES = new HashSet<String>() {{
        add("FR"); add("DE"); add("IT"); add("ES"); add("NL"); add("PL"); add("BE");
        add("TR"); add("GB"); add("EUEX");
    }};

    private static final String COUNTRY_CN = "CN";
    private static final String COUNTRY_US = "US";
    private static final String COUNTRY_IN = "IN";

    /**
     * Null or empty means unresolved; getRegion treats both the same way.
     */
    private static String region = null;

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static void clearRegion(Context context) {
        region = "";
        DeviceIdStore.clearRegionFile(context);
    }

    public static String getMarketRegion() {
        return OplusNotifyHelper.getRegionMark();
    }

    public static String getRegion() {
        // If initRegion throws before assigning, or resolves to an empty string, the cache stays
        // empty and every later call resolves again.
        if (TextUtils.isEmpty(McsRegionUtil.region)) {
            initRegion();
        }

        return McsRegionUtil.region;
    }

    public static String getLocale() {
        // Gives for example "en_US"; a locale without a country gives "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }


    //判定用户国家
    public static String getUserRegion() {
        return DeviceInfo2.getRegionCode();
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static void initRegion() {
        try {
            final Context context = BaseApplication.getAppContext();

            String persistRegion = DeviceIdStore.getRegion(context);
            // Normalized so the equals comparison below works when nothing was stored yet.
            if (persistRegion == null) {
                persistRegion = "";
            }
            McsLog.debug("initMcsRegion, origin persistRegion=" + persistRegion);

            String marketRegion =  getMarketRegion();
            String userRegion =  getUserRegion();

            // Market region "" with user region "IN" gives "IN"; market region "EUEX" wins
            // whatever the user region is.
            String nowRegion = TextUtils.isEmpty(marketRegion) ? userRegion : marketRegion;
            McsLog.debug("UserRegion=" + userRegion + ", MarketRegion=" + marketRegion);

            McsLog.debug("initMcsRegion, now persistRegion=" + nowRegion);
            // The cache is set before persisting, so a failure while saving still leaves the new
            // value cached.
            McsRegionUtil.region = nowRegion;

            if (!persistRegion.equals(nowRegion)) {
                // Release happens only when a previous non-empty region is replaced; the first
                // save skips it.
                if (!TextUtils.isEmpty(persistRegion)) {
                        ClientManager.getInstance().release();
                }
                DeviceIdStore.saveRegion(context, nowRegion);
            }
        } catch (Throwable t) {
            McsLog.debug(t.getMessage());
        }
    }

    public static boolean isChina()  {
        return COUNTRY_CN.equalsIgnoreCase(getRegion());
    }

    public static boolean isUnitedStates() {
        return COUNTRY_US.equalsIgnoreCase(getRegion());
    }

    public static boolean isIndia() {
        return COUNTRY_IN.equalsIgnoreCase(getRegion());
    }

    public static boolean isEuropeanUnion() {
        String currentRegion = getRegion();
        return EU_COUNTRIES.contains(currentRegion);
    }

    public static boolean isLocaleInList(String localesStr) {
        HashSet<String> locales = parseLocaleList(localesStr);
        String userLocale = getLocale();

        for (String locale : locales) {
            // Entries are not trimmed, so "en_US, zh_CN" yields " zh_CN", which never matches.
            if (userLocale.equalsIgnoreCase(locale)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMarketRegionInList(String regionsStr) {
        HashSet<String> regions = parseRegionList(regionsStr);
        // Compared against the user region, not the market region or the cached region.
        String userRegion = getUserRegion();

        for (String region : regions) {
            if (userRegion.equalsIgnoreCase(region)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTimeZoneMatch(String timeZonePropertyValue) {
        HashSet<TimeZone> timeZones = parseTimeZones(timeZonePropertyValue);
        TimeZone userTZ = getTimeZone();

        for (TimeZone tz : timeZones) {
            // Only raw offsets are compared, so "GMT+08:00" matches Asia/Shanghai (both 28800000
            // ms), and daylight saving is ignored.
            if (userTZ.getRawOffset() == tz.getRawOffset()) {
                return true;
            }
        }
        Logger.i("User timezone offset :" + userTZ.getRawOffset() + ", not match :"  + timeZonePropertyValue);
        return false;
    }

    public static boolean isPropertyEnabled(Context context) {
        // Both property checks delegate to the same CN-region test and ignore everything else in
        // the context.
        return DeviceInfo2.isCnRegion(context);
    }

    public static boolean isPropertyEnabledForContext(Context context) {
        return DeviceInfo2.isCnRegion(context);
    }

    private static void noOp() {
    }

    private static HashSet<String> parseCommaList(String commaList) {
        HashSet<String> list = new HashSet<>();
        if (!TextUtils.isEmpty(commaList)) {
            // Duplicate entries collapse in the set, and split drops trailing empty entries, so
            // "CN,US," gives {CN, US}.
            list.addAll(Arrays.asList(commaList.split(",")));
        }
        return list;
    }

    private static HashSet<String> parseLocaleList(String localeList) {
        return parseCommaList(localeList);
    }

    private static HashSet<String> parseRegionList(String regionList) {
        return parseCommaList(regionList);
    }

    private static HashSet<TimeZone> parseTimeZones(String timeZoneList) {
        HashSet<TimeZone> timeZones = new HashSet<>();
        if (!TextUtils.isEmpty(timeZoneList)) {
            String[] tzStrings = timeZoneList.split(",");
            for (String tzString : tzStrings) {
                // An unrecognized ID yields GMT, so it matches any zone whose raw offset is zero.
                TimeZone tz = TimeZone.getTimeZone(tzString);
                if (tz != null) {
                    timeZones.add(tz);
                }
            }
        }
        return timeZones;
    }
}
