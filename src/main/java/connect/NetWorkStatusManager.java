/*
 * Detects a change between wifi and non-wifi network types across reconnects. initLastNetWorkType
 * seeds the baseline, and updateCurrentNetWorkType records the latest really available type.
 * isNetWorkTypeChanged compares the two and then copies current into last, so each change is
 * reported once. Types are coded -1 for none or unknown, -101 for wifi and -102 for everything
 * else.
 */
package connect;

import android.text.TextUtils;

import app.log.McsLog;

public class NetWorkStatusManager {

    private static final String TAG = "Connect_NetWorkStatusManager";

    private volatile int lastNetWorkType = -1;
    private volatile int currentNetWorkType = -1;

    private NetWorkStatusManager() {

    }

    private static class NetWorkStatusManagerHolder {
        private static NetWorkStatusManager instance = new NetWorkStatusManager();
    }

    public static NetWorkStatusManager getInstance() {
        return NetWorkStatusManagerHolder.instance;
    }


    public void initLastNetWorkType(String networkType) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "initLastNetWorkType:" + networkType
                    + " begin");
        }

        // TextUtils.equals is null-safe, so a null type is not treated as none and lands in the
        // -102 branch below.
        if (TextUtils.equals(networkType, "none")) {// none
            lastNetWorkType = -1;

            if (McsLog.logEnabled) {
                McsLog.debugTagged(TAG, "initLastNetWorkType:" + networkType
                        + " set -1 end");
            }
            return;
        }

        if ("wifi".equalsIgnoreCase(networkType)) {// wifi
            lastNetWorkType = -101;
        } else {// other
            lastNetWorkType = -102;
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "initLastNetWorkType lastNetWorkType:"
                    + lastNetWorkType + " end");
        }
    }


    public boolean isNetWorkTypeChanged() {
        // Example: a baseline seeded from "wifi" gives -101, and updating with carrier "cm" sets
        // -102. This then returns true once, and false on the next call until another update.
        boolean netWorkTypeChanged = currentNetWorkType != lastNetWorkType;

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "isNetWorkTypeChanged " + " -- currentNetWorkType:"
                    + currentNetWorkType + " lastNetWorkType:" + lastNetWorkType + " netWorkTypeChanged:"
                    + netWorkTypeChanged
            );
        }

        lastNetWorkType = currentNetWorkType;
        return netWorkTypeChanged;
    }


    public void updateCurrentNetWorkType(String carrierName,boolean isRealAvailable) {
        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(TAG, "updateCurrentNetWorkType " + " -- carrierName:"
                    + carrierName + " isNetWorkConnected :" + isRealAvailable + " begin"
            );
        }
        // Unavailable networks and empty names leave currentNetWorkType unchanged, so a drop in
        // connectivity alone never reads as a type change.
        if (!isRealAvailable){
            return;
        }

        if (TextUtils.isEmpty(carrierName)) {
            return;
        }

        int preCurrentNetWorkType = currentNetWorkType;

        if ("wifi".equalsIgnoreCase(carrierName)) {
            currentNetWorkType = -101;
        } else {
            currentNetWorkType = -102;
        }
        if (McsLog.logEnabled) {
            McsLog.debugTagged(TAG, "updateCurrentNetWorkType " +" -- carrierName:"
                            + carrierName + " preCurrentNetWorkType:" + preCurrentNetWorkType +
                    " currentNetWorkType:" + currentNetWorkType + " end"
            );
        }
    }

}
