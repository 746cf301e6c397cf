package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.network2.CarrierUtil;
import app.network2.NetworkUtil;

/**
 * The network type as the connection, the receivers and the HTTP requests report it: "wifi",
 * "2g" to "5g", "data" for another mobile type, or "none"; its numeric codes; and the carrier.
 */
public class NetworkApiService {
    public static final int TYPE_WIFI = -101;
    public static final int TYPE_MOBILE = -102;

    /** The type seen by the last checkNetworkChanged, and the one it is compared against. */
    public static volatile String networkTypeName;
    public static volatile String lastNetworkTypeName;

    public static NetworkInfo getNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** -101 for Wi-Fi; for mobile data 1 (2G), 2 (3G), 3 (4G) or 20 (5G), else 0; -1 when offline. */
    public static int getNetworkTypeCode(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 20;
            default:
                return 0;
        }
    }

    /** -101 for Wi-Fi, -102 for mobile data, -1 when offline. */
    public static int getNetWorkType(Context context) {
        int code = getNetworkTypeCode(getNetworkInfo(context));
        return code == TYPE_WIFI || code == -1 ? code : TYPE_MOBILE;
    }

    public static String getNetworkType(Context context) {
        switch (getNetworkTypeCode(getNetworkInfo(context))) {
            case -1:
                return CarrierUtil.NONE;
            case TYPE_WIFI:
                return CarrierUtil.WIFI;
            case 1:
                return "2g";
            case 2:
                return "3g";
            case 3:
                return "4g";
            case 20:
                return "5g";
            default:
                return CarrierUtil.DATA;
        }
    }

    /** Reads the type again; true when it differs from the type last recorded. */
    public static boolean checkNetworkChanged(Context context) {
        networkTypeName = getNetworkType(context);
        return !TextUtils.equals(networkTypeName, lastNetworkTypeName);
    }

    public static String getWifiSsid(Context context, boolean allowed) {
        return allowed ? NetworkUtil.getWifiSsid(context) : "";
    }

    public static String getCarrierInfo(Context context, boolean allowed) {
        return CarrierUtil.getCarrierName(context, allowed);
    }

    public static String getNetworkInfo(Context context, boolean allowOperatorName, boolean allowImsi) {
        return getNetworkType(context) + "/" + getOperatorSp(context, allowOperatorName, allowImsi);
    }

    /** The carrier code ("cm", "cu", "ct" ...) that the server's ip entries name as their sp. */
    public static String getOperatorSp(Context context, boolean allowOperatorName, boolean allowImsi) {
        return CarrierUtil.getCarrierCode(context, allowOperatorName, allowImsi);
    }

    /** True on mobile data of a network outside China (country code 460). */
    public static boolean isOverseasNetwork(Context context) {
        if (getNetWorkType(context) != TYPE_MOBILE) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return !TextUtils.isEmpty(operator) && !operator.startsWith("460");
    }
}
