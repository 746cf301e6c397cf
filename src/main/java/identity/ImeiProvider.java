package identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the device's telephony identifiers. Each getter returns "" when the identifier cannot be
 * read, for example without the phone permission.
 */
public final class ImeiProvider {

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei(0);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The subscriber id, or "" when allowed is false.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi(Context context, boolean allowed) {
        if (!allowed) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }
}
