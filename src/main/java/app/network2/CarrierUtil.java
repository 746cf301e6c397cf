/*
 * Detects the mobile carrier from the SIM and keeps a process-wide network status string.
 * getCarrierCode reads the subscriber ID and classifies it by prefix through matchCarrierCode,
 * while getCarrierCodeOf classifies an exact code that getCarrierDisplayName then turns into a
 * display name. updateCarrierStatus rewrites carrierStatus, and hasStatusChanged compares it with
 * lastCarrierStatus. Change detection therefore depends on callers storing the previous value
 * through setLastCarrierStatus between updates.
 */
package app.network2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.heytap.mcs.addition.assistant.snapshot.ErrorLogger;
import app.log3.Logger2;
import androidx.annotation.Nullable;
import util.functional.Predicate2;

/**
 * Network carrier utility - detects mobile carrier from SIM card.
 * <p>
 * Maps MCC+MNC codes to Chinese carrier names.
 *
 */
public class CarrierUtil {

    public static final String TAG = "Carrier";

    /**
     * Shared by all callers; after updateCarrierStatus it holds one of WIFI, CM, CU, CT, DATA or
     * NONE, and it starts equal to NONE.
     */
    public static String carrierStatus = "none";
    /**
     * Changed only by setLastCarrierStatus or direct assignment, never by updateCarrierStatus.
     */
    public static String lastCarrierStatus = "none";

    public static final String DATA = "data";
    public static final String WIFI = "wifi";
    public static final String NONE = "none";
    public static final String CM = "cm";
    public static final String CU = "cu";
    public static final String CT = "ct";
    public static final String BN = "bn";
    public static final String TT = "tt";

    /**
     * Gets the carrier name from TelephonyManager
     *
     * @param context    the context
     * @param hasService whether to query the operator name
     * @return the carrier network operator name
     */
    public static String getCarrierName(Context context, boolean hasService) {
        // Also the result when the lookup throws, because the assignment in the try block never
        // happens.
        String name = "none";
        if (!hasService) {
            return name;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager makes this call throw, which the catch logs, so "none" is returned.
            name = tm.getNetworkOperatorName();
        } catch (Exception e) {
            ErrorLogger.log("getNetworkOperatorName e = ", e, TAG);
        }
        return name;
    }

    /**
     * Returns NONE without service, without SIM permission (subscriberId stays null and so counts
     * as empty), on an empty ID, or when an exception is caught. Otherwise the ID is matched by
     * prefix; for example, an ID beginning "46001" misses every CM code and matches CU.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getCarrierCode(Context context, boolean hasService, boolean hasSimPermission) {
        if (!hasService) {
            return NONE;
        }
        String subscriberId = null;
        try {
            if (hasSimPermission) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                subscriberId = telephonyManager.getSubscriberId();
            }
            if (TextUtils.isEmpty(subscriberId)) {
                return NONE;
            }
            // startsWith makes this a prefix test, so the full subscriber ID is compared against
            // each five-digit code.
            return matchCarrierCode(subscriberId::startsWith);
        } catch (Exception e) {
            Logger2.errorWithTagPlain(TAG, "getCarrierName e: " + e);
        } finally {
            Logger2.debugWithTag(TAG, "getProvidersName " + subscriberId + ", providersName:" + NONE);
        }
        return NONE;
    }

    public static String getCarrierStatus() {
        return carrierStatus;
    }

    /**
     * Uses exact matching, so "46011" maps to CT and then to its fixed name. Unknown codes,
     * including a full subscriber ID, fall to the default and give an empty string.
     */
    public static String getCarrierDisplayName(String providerName) {
        if (TextUtils.isEmpty(providerName)) {
            return "";
        }
        String providerNameRetVal = getCarrierCodeOf(providerName);
        switch (providerNameRetVal) {
            case BN:
                return "中国广电";
            case CM:
                return "中国移动";
            case CT:
                return "中国电信";
            case CU:
                return "中国联通";
            case TT:
                return "中国铁通";
            default:
                return "";
        }
    }

    /**
     * Scans the groups in the order CM, CU, CT, BN, TT and returns the first group where any code
     * passes the test. If no code in any group passes, it returns NONE.
     */
    public static String matchCarrierCode(Predicate2<String> test) {
        for (String code : CM_CODES) {
            if (test.test(code)) {
                return CM;
            }
        }
        for (String code : CU_CODES) {
            if (test.test(code)) {
                return CU;
            }
        }
        for (String code : CT_CODES) {
            if (test.test(code)) {
                return CT;
            }
        }
        for (String code : BN_CODES) {
            if (test.test(code)) {
                return BN;
            }
        }
        for (String code : TT_CODES) {
            if (test.test(code)) {
                return TT;
            }
        }
        return NONE;
    }

    /**
     * Only a string equal to one of the codes matches, for example "46020" gives TT; longer or
     * shorter strings give NONE.
     */
    public static String getCarrierCodeOf(String providerName) {
        return matchCarrierCode(providerName::equals);
    }

    public static String getLastCarrierStatus() {
        return lastCarrierStatus;
    }

    /**
     * Returns the SIM operator code, or null when the manager is missing or the call throws.
     */
    @Nullable
    public static String getMobileCarrierCode(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
            ErrorLogger.log("getMobileCarrierCode e: ", e, TAG);
        }
        return null;
    }

    /**
     * Both fields start as "none", so this is false until an update produces a different status.
     */
    public static boolean hasStatusChanged() {
        return !lastCarrierStatus.equals(carrierStatus);
    }

    /**
     * On a connected Wi-Fi network the status becomes WIFI. Otherwise the carrier code is looked
     * up and the INTERNET capability is checked. Only
     * CM, CU and CT are kept as the status; any other code becomes DATA, and a missing capability
     * gives NONE. isSingleConfig is passed on as hasService. lastCarrierStatus is left untouched
     * here.
     */
    public static String updateCarrierStatus(Context context, boolean isSingleConfig, boolean hasSimPermission) {
        if (NetworkUtil.isWifiConnected(context)) {
            carrierStatus = WIFI;
        } else {
            // The carrier is looked up even when the capability check below then discards it. BN
            // and TT results end up as DATA.
            String providerName = getCarrierCode(context, isSingleConfig, hasSimPermission);
            if (NetworkUtil.hasInternetCapability(context)) {
                if (CM.equals(providerName)) {
                    carrierStatus = CM;
                } else if (CU.equals(providerName)) {
                    carrierStatus = CU;
                } else if (CT.equals(providerName)) {
                    carrierStatus = CT;
                } else {
                    carrierStatus = DATA;
                }
            } else {
                carrierStatus = NONE;
            }
        }
        // The "from" value is only the previous status if the caller has stored it through
        // setLastCarrierStatus.
        Logger2.debugWithTag(TAG, "setCarrierStatus from:" + lastCarrierStatus + " to:" + carrierStatus);
        return carrierStatus;
    }

    public static void setLastCarrierStatus(String newStatus) {
        CarrierUtil.lastCarrierStatus = newStatus;
    }

    /**
     * Five-digit codes per group, used both as prefixes of a subscriber ID and as exact values.
     */
    public static final String[] CM_CODES = new String[]{"46000", "46002", "46004", "46007", "46008", "46099"};
    public static final String[] CU_CODES = new String[]{"46001", "46006", "46009", "46030"};
    public static final String[] CT_CODES = new String[]{"46003", "46005", "46011", "46012", "45502"};
    public static final String[] BN_CODES = new String[]{"46015"};
    public static final String[] TT_CODES = new String[]{"46020"};

}
