/*
 * Works out the device's region code and caches it in a static field. The market region is
 * preferred and the user region is used when it is empty. The country checks compare the cached or
 * fallback value with fixed codes.
 */
package com.heytap.mcs.utils;

import android.content.Context;
import android.text.TextUtils;

import app.log.McsLog;
import app.notify.oplus.OplusNotifyHelper;
import device.DeviceInfo2;

import java.util.HashSet;

/**
 * 区域判断
 */
public class RegionUtils {
  public static final String REGION_CN = "CN";
  public static final String REGION_IN = "IN";
  public static final String REGION_US = "US";
  /**
   * Built with an instance initializer in an anonymous HashSet subclass.
   */
  public static final HashSet<String> EU_REGIONS = new HashSet<String>() {
    {
      add("FR"); // France 法国
      add("DE"); // Germany 德国
      add("IT"); // Italy 意大利
      add("ES"); // Spain 西班牙
      add("NL"); // Netherlands 荷兰
      add("PL"); // Poland 波兰
      add("BE"); // Belgium 比利时
      add("TR"); // Turkey 土耳其
      add("GB"); // UK 英国
      add("EUEX");
    }
  };
  /**
   * Filled by refreshRegion; while null or empty, every getRegion call refreshes again.
   */
  public static String cachedRegion = null;

  /**
   * 获取当前地区
   */
  public static String getMarketRegion() {
    return OplusNotifyHelper.getRegionMark();
  }

  public static String getRegion() {
    if (TextUtils.isEmpty(cachedRegion)) {
      refreshRegion();
    }
    return cachedRegion;
  }

  public static String getRegionOrFallback() {
    String region = getRegion();
    // If the refresh still leaves the cache empty, the user region is read directly.
    return TextUtils.isEmpty(region) ? getUserRegion() : region;
  }

  public static String getUserRegion() {
    return DeviceInfo2.getRegionCode();
  }

  public static String refreshRegion() {
    try {
      String userRegion = "";
      // The user region is only queried when the market region is empty, so the log shows an empty
      // user region otherwise.
      String marketRegion = getMarketRegion();
      if (TextUtils.isEmpty(marketRegion)) {
        userRegion = getUserRegion();
      }

      if (McsLog.isLogEnabled()) {
        McsLog.debug("UserRegion=" + userRegion + ", MarketRegion=" + marketRegion);
      }
      cachedRegion = TextUtils.isEmpty(marketRegion) ? userRegion : marketRegion;
    } catch (Throwable throwable) {
      McsLog.errorWithLineTag(throwable.getMessage());
    }

    return cachedRegion;
  }

  public static boolean isChina() {
    // The comparison ignores case, so "cn" also counts as China.
    return REGION_CN.equalsIgnoreCase(getRegionOrFallback());
  }

  public static boolean isRegionEnabled(Context context) {
    return DeviceInfo2.isCnRegion(context);
  }

  public static boolean isIndia() {
    return REGION_IN.equalsIgnoreCase(getRegionOrFallback());
  }

  public static boolean isUnitedStates() {
    return REGION_US.equalsIgnoreCase(getRegionOrFallback());
  }

  public static boolean isEurope() {
    final String region = getRegionOrFallback();
    // Unlike the other checks, this lookup is exact and case-sensitive.
    return EU_REGIONS.contains(region);
  }
}
