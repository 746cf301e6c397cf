/*
 * Stores a statistics whitelist in the global system setting "global_statistics_whitelist" as JSON
 * holding a package-name array and a threshold. It writes only when the value differs from what is
 * already there.
 */
package app.config7;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.McsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopStatisticConfig {

    public static final String PACKAGE_NAMES_KEY = "packageNames";
    public static final String THRESHOLD_KEY = "threshold";

    public static final String WHITELIST_KEY = "global_statistics_whitelist";


    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile DesktopStatisticConfig sInstance;

    public static DesktopStatisticConfig getInstance() {
        if (sInstance == null) {
            synchronized (DesktopStatisticConfig.class) {
                if (sInstance == null) {
                    sInstance = new DesktopStatisticConfig();
                }
            }
        }
        return sInstance;
    }



    public DesktopStatisticConfig() {
    }

    /**
     * packageNames must be JSON array text: "[\"a.b\"]" with threshold 5 becomes
     * {"packageNames":["a.b"],"threshold":5}. Null or empty text returns at once; text that is not
     * a JSON array raises JSONException, which is logged and leaves the setting unchanged.
     */
    public void saveWhitelist(Context context, int threshold, String packageNames) {
        if (TextUtils.isEmpty(packageNames)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(PACKAGE_NAMES_KEY, new JSONArray(packageNames));
            jsonObject.putOpt(THRESHOLD_KEY, threshold);

            String whitelist = jsonObject.toString();
            // Skip the write when the global setting already holds this value
            if (whitelist.equals(Settings.Global.getString(context.getContentResolver(), WHITELIST_KEY))) {
                return;
            }
            Settings.Global.putString(context.getContentResolver(), WHITELIST_KEY, whitelist);
            // Reads the setting back after the write, so the log shows what is actually stored.
            if (McsLog.isLogEnabled()) {
                McsLog.debug("desktopStatisticConfig--toJson " + jsonObject);
                McsLog.debug("desktopStatisticConfig--global_statistics_whitelist " + Settings.Global.getString(context.getContentResolver(), WHITELIST_KEY));
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("JSONException desktopStatisticConfig--toJson " + jsonObject);
        }
    }
}
