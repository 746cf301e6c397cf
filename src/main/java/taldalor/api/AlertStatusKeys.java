/*
 * Builds a per-app status key by joining the prefix, the package name, an underscore and that
 * package's uid for the current user, e.g. app_alert_statuscom.example_10086.
 */
package taldalor.api;

import android.content.Context;

import packageutil.PackageHelper;
import app.context.AppContextHolder;

/**
 * 功能:获取弹出框的状态键
 */
public class AlertStatusKeys {
    public static final String SHARE_PERFER_KEY = "app_alert_status";
    public static String getAlertStatusKey(String packageName, Context context){
        int uid = PackageHelper.getUidForUser(context,packageName, AppContextHolder.getUserId());
        return SHARE_PERFER_KEY  + packageName + "_" + uid;
    }
}
