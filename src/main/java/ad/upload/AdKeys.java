/*
 * String constants whose values are lowercase, underscore-separated keys. The class holds no state
 * and no logic.
 */
package ad.upload;

public class AdKeys {
     /**
      * This field name is spelled differently from its value, while the other fields are
      * camel-case forms of theirs.
      */
     public static final String admob = "ad_mob";
     public static final String adsApk = "ads_apk";
     public static final String adAcs = "ad_acs";
     public static final String adOverseas = "ad_overseas";
     public static final String adSt = "ad_st";
     public static final String adMix = "ad_mix";
     public static final String adMonitor = "ad_monitor";
     public static final String adCarrier = "ad_carrier";
     public static final String adDscSt = "ad_dsc_st";
     public static final String ottApk = "ott_apk";
     public static final String adFeed = "ad_feed";
}
