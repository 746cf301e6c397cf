/*
 * Decides, field by field, whether statistics may report a value, by testing single-bit flags
 * against the integer mask in the current MCS config. Each ban method returns true when its bit is
 * clear in that mask.
 */
package com.heytap.mcs.biz.statistics;

import app.config7.ConfigManager;

public class McsStatConfig {

    /**
     * Flags occupy bits 0 to 13, from FLAG_ADDRESS = 1 up to FLAG_IPV6 = 1 << 13 = 8192, so each
     * one is tested with a single AND.
     */
    public static final int FLAG_ADDRESS = 1;
    public static final int FLAG_IMEI = FLAG_ADDRESS << 1;
    public static final int FLAG_IMSI = FLAG_ADDRESS << 2;
    public static final int FLAG_MEID = FLAG_ADDRESS << 3;
    public static final int FLAG_PCB_NUMBER = FLAG_ADDRESS << 4;
    public static final int FLAG_SERIAL = FLAG_ADDRESS << 5;
    public static final int FLAG_BASE_BAND = FLAG_ADDRESS << 6;
    public static final int FLAG_WIFI_MAC = FLAG_ADDRESS << 7;
    public static final int FLAG_BT_MAC = FLAG_ADDRESS << 8;
    public static final int FLAG_ANDROID_ID = FLAG_ADDRESS << 9;
    public static final int FLAG_OPERATOR = FLAG_ADDRESS << 10;
    public static final int FLAG_WIFI_SSID = FLAG_ADDRESS << 11;
    public static final int FLAG_IPV4 = FLAG_ADDRESS << 12;
    public static final int FLAG_IPV6 = FLAG_ADDRESS << 13;

    /**
     * -1 has every bit set, so as the configured mask it makes every ban method return false.
     */
    public static final int FLAG_STAT_ALL = -1;

    /**
     * Clears ten flags and leaves all other bits set, so of the defined flags only FLAG_BASE_BAND,
     * FLAG_OPERATOR, FLAG_IPV4 and FLAG_IPV6 stay allowed. For example, banImei computes 2 & mask
     * = 0 and returns true.
     */
    public static final int FLAG_STAT_WESTERN_EUROPE = ~(FLAG_ADDRESS | FLAG_IMEI | FLAG_IMSI
            | FLAG_MEID | FLAG_PCB_NUMBER | FLAG_SERIAL | FLAG_BT_MAC | FLAG_WIFI_MAC
            | FLAG_ANDROID_ID | FLAG_WIFI_SSID);


    public static boolean banAddress() {
        return isFlagForbidden(FLAG_ADDRESS);
    }

    public static boolean banImei() {
        return isFlagForbidden(FLAG_IMEI);
    }

    public static boolean banImsi() {
        return isFlagForbidden(FLAG_IMSI);
    }

    public static boolean banMeid() {
        return isFlagForbidden(FLAG_MEID);
    }

    public static boolean banPcbNumber() {
        return isFlagForbidden(FLAG_PCB_NUMBER);
    }

    public static boolean banSerial() {
        return isFlagForbidden(FLAG_SERIAL);
    }

    public static boolean banBtMac() {
        return isFlagForbidden(FLAG_BT_MAC);
    }

    public static boolean banBaseBand() {
        return isFlagForbidden(FLAG_BASE_BAND);
    }

    public static boolean banWifiMac() {
        return isFlagForbidden(FLAG_WIFI_MAC);
    }

    public static boolean banAndroidId() {
        return isFlagForbidden(FLAG_ANDROID_ID);
    }

    /**
     * Returns false without reading the mask, so FLAG_OPERATOR has no effect here.
     */
    public static boolean banOperatorName() {
        return false;
    }

    public static boolean banWifiSsid() {
        return isFlagForbidden(FLAG_WIFI_SSID);
    }

    public static boolean banIpv4() {
        return isFlagForbidden(FLAG_IPV4);
    }

    public static boolean banIpv6() {
        return isFlagForbidden(FLAG_IPV6);
    }


    private static boolean isFlagForbidden(int flag) {
        return !isFlagAllow(flag);
    }

    /**
     * The mask is read from ConfigManager on every call, so a config change applies to the next
     * check; a mask of 0 makes every other ban method return true.
     */
    private static boolean isFlagAllow(int flag) {
        return (flag & ConfigManager.getInstance().getMcsConfig().getMcsStatisticConfig()) != 0;
    }
}
