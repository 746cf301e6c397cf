/*
 * Handles result bundles delivered to an OplusHansBundleCallback subclass, identified by a config
 * name. Only the app_revival_slot config is unpacked. For it, the handler reads a reason id, an
 * integer app list, an abnormal app name and a nested bundle carrying a message id and a package.
 * It reports a statistics event whenever the reason id is not 1, then logs the fields. Any other
 * config name is only logged, and a null bundle ends processing after an error log. The
 * application context held from construction is the only state, and it is used for the statistics
 * call.
 */
package app.push.message;

import android.content.Context;
import android.os.Bundle;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.oplus.app.OplusHansBundleCallback;

import java.util.ArrayList;

import app.log.McsLog;
import app.notification.StringLogHelper;

public class AppRevivalCallback extends OplusHansBundleCallback {

    public static final String TAG = "a";

    public static final String KEY_IBINDER = "IBinder";
    public static final String KEY_REASON_ID = "reasonId";
    public static final String KEY_APP_LIST = "appList";
    public static final String KEY_ABNORMAL_APP = "abnormalApp";
    public static final String KEY_BUNDLE = "bundle";

    public final static String CONFIG_APP_REVIVAL_SLOT = "app_revival_slot";
    public final Context context;

    public AppRevivalCallback(Context context) {
        this.context = context.getApplicationContext();
    }


    @Override
    public void resultCallback(String configName, Bundle bundle) {
        // The superclass handler runs first, even for a null bundle, before any checks here.
        super.resultCallback(configName, bundle);
        if (null == bundle) {
            if (McsLog.isLogEnabled()) {
                McsLog.errorTagged(TAG, "resultCallback: bundle is null");
            }
            return;
        }

        if (McsLog.isLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("resultCallback: configName = ")
                    .append(configName)
                    .append(", bundle = ")
                    .append(bundle.toString());
            McsLog.debugTagged(TAG, sb.toString());
        }

        if (CONFIG_APP_REVIVAL_SLOT.equals(configName)) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without reasonId is reported
            // below as a failure with reason "0".
            int reasonId = bundle.getInt(KEY_REASON_ID);
            ArrayList<Integer> slotAppList = bundle.getIntegerArrayList(KEY_APP_LIST);
            String abnormalApp = bundle.getString(KEY_ABNORMAL_APP);
            Bundle result = bundle.getBundle(KEY_BUNDLE);
            // These start empty for the case with no nested bundle. When the nested bundle exists,
            // getString can still replace them with null if a key is absent, and that null then
            // goes to the statistics call.
            String messageId = "";
            String pkgName = "";
            if (result != null) {
                messageId = result.getString("messageID");
                pkgName = result.getString("appPackage");
                if (McsLog.logEnabled) {
                    McsLog.debugTagged(TAG, "resultCallback data: messageId = " + messageId + ", pkgName = " + pkgName);
                }
            }
            if (1 != reasonId) {
                StatisticUtil.statisticEnhanceMessageLaunchEvent(context,
                        "push_transmit_open_fail", messageId, pkgName, String.valueOf(reasonId), null);
            }

            StringBuilder sb = new StringBuilder();
            sb.append("resultCallback: configName = ")
                    .append(configName)
                    .append(", reasonId = ")
                    .append(reasonId)
                    .append(", slotAppList = ")
                    .append(slotAppList)
                    .append(", abnormalApp = ")
                    .append(abnormalApp)
                    .append(", result = ")
                    .append(result);
            McsLog.debugTagged(TAG, sb.toString());
        } else {
            if (McsLog.logEnabled) {
                StringLogHelper.logConcatenated("resultCallback: configName is not app_revival_slot, configName = ", configName, TAG);
            }
        }
    }
}
