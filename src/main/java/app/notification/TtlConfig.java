/*
 * Holds one set of show-time rules: a base ttlMinutes plus five per-importance overrides that
 * getShowTtlMillis chooses from by channel importance. fromJson builds one for a package from a
 * JSON string, and fromGlobal builds the shared default from the global bean. Both return null
 * when the show-time switch is off, and callers treat null as no expiry.
 */
package app.notification;

import com.heytap.mcs.config.ola.bean.GlobalShowTimeBean;

import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TtlConfig {
    public static final String KEY_PACKAGE_NAME = "app_package_name";
    public static final String KEY_SHOW_TIME = "showTime";
    public static final String KEY_SHOW_TIME_SWITCH = "showTimeSwitch";
    public static final String KEY_SHOW_TIME_DETAIL = "showTimeDetail";
    public static final String KEY_NOTIFICATION_IMPORTANCE = "notificationImportance";
    public static final String KEY_SHOW_TIME_DETAIL_01 = "showTimeDetail_01";
    public static final String KEY_SHOW_TIME_DETAIL_02 = "showTimeDetail_02";
    public static final String KEY_SHOW_TIME_DETAIL_03 = "showTimeDetail_03";
    public static final String KEY_SHOW_TIME_DETAIL_04 = "showTimeDetail_04";
    public static final String KEY_SHOW_TIME_DETAIL_05 = "showTimeDetail_05";
    public static final String DEFAULT_CONFIG = "default_config";
    public final String packageName;
    public final int ttlMinutes;

    /**
     * Always five entries from either factory; index i holds the minutes for channel importance i
     * + 1, and a 0 entry falls back to ttlMinutes.
     */
    public final int[] detailMinutes;

    public TtlConfig(String packageName, int ttl, int[] detail) {
        this.packageName = packageName;
        ttlMinutes = ttl;
        this.detailMinutes = detail;
    }

    /**
     * org.json opt getters give 0, an empty string or false for missing keys. So a missing
     * showTimeSwitch yields null, while a missing notificationImportance, being empty rather than
     * "0", still lets the detail values be read.
     */
    public static TtlConfig fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String name = json.optString(KEY_PACKAGE_NAME);
            int ttl = json.optInt(KEY_SHOW_TIME);
            String notificationImportance = json.optString(KEY_NOTIFICATION_IMPORTANCE);

            boolean localShowTTLStatus = json.optBoolean(KEY_SHOW_TIME_SWITCH);

            int[] showTTLDetailMinutes = new int[5];

            // With the switch on but importance "0" or no detail object, all five entries stay 0,
            // so every importance uses the base showTime.
            if (localShowTTLStatus) {
                if (json.optJSONObject(KEY_SHOW_TIME_DETAIL) != null && (!notificationImportance.equals("0"))) {
                    JSONObject localShowTTLDetail = json.optJSONObject(KEY_SHOW_TIME_DETAIL);
                    showTTLDetailMinutes[0] = localShowTTLDetail.optInt(KEY_SHOW_TIME_DETAIL_01);
                    showTTLDetailMinutes[1] = localShowTTLDetail.optInt(KEY_SHOW_TIME_DETAIL_02);
                    showTTLDetailMinutes[2] = localShowTTLDetail.optInt(KEY_SHOW_TIME_DETAIL_03);
                    showTTLDetailMinutes[3] = localShowTTLDetail.optInt(KEY_SHOW_TIME_DETAIL_04);
                    showTTLDetailMinutes[4] = localShowTTLDetail.optInt(KEY_SHOW_TIME_DETAIL_05);
                }

                return new TtlConfig(name, ttl, showTTLDetailMinutes);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged with its raw text and also ends in null, the same as a
            // disabled switch.
            McsLog.errorWithLineTag("get NotificationAssistantTtlConfig err: " + e + ", " + jsonStr);
        }
        return null;
    }

    /**
     * Applies the same rules as fromJson, but the result is tagged DEFAULT_CONFIG instead of a
     * package name, and a null bean gives null.
     */
    public static TtlConfig fromGlobal(GlobalShowTimeBean.GlobalShowTimeDataBean bean) {
        if (bean != null) {
            int ttl = bean.getShowTime();
            String notificationImportance = bean.getNotificationImportance();

            boolean localShowTTLStatus = bean.getShowTimeSwitch();

            int[] showTTLDetailMinutes = new int[5];

            if (localShowTTLStatus) {
                GlobalShowTimeBean.GlobalShowTimeDetailBean localShowTTLDetail = bean.getShowTimeDetail();
                if (localShowTTLDetail != null && (!notificationImportance.equals("0"))) {
                    showTTLDetailMinutes[0] = localShowTTLDetail.getShowTimeDetail01();
                    showTTLDetailMinutes[1] = localShowTTLDetail.getShowTimeDetail02();
                    showTTLDetailMinutes[2] = localShowTTLDetail.getShowTimeDetail03();
                    showTTLDetailMinutes[3] = localShowTTLDetail.getShowTimeDetail04();
                    showTTLDetailMinutes[4] = localShowTTLDetail.getShowTimeDetail05();
                }

                return new TtlConfig(DEFAULT_CONFIG, ttl, showTTLDetailMinutes);
            }
        }
        return null;
    }
}
