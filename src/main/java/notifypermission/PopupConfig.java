/*
 * Immutable holder for one package's popup settings, parsed by fromJson from the JSON text that
 * PermissionConfigStore keeps per package. fromJson returns null for empty text and, after
 * logging, for any missing or mistyped field. getColor turns the stored color text into an ARGB
 * int, and isEnabled reads the status code.
 */
package notifypermission;

import android.graphics.Color;
import android.text.TextUtils;

import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置实体类 - 返回的是json片段
 */
public class PopupConfig {
    public static final String KEY_PKG = "pkg";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_STATUS = "status";
    public static final String KEY_D_QUOTA = "dQuota";
    public static final String KEY_T_QUOTA = "tQuota";
    public static final String KEY_R_QUOTA = "rQuota";
    public static final String KEY_COLOR = "color";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUB_TITLE = "subTitle";
    public static final String KEY_BTN_TXT = "btnTxt";
    public static final String KEY_APP_TITLE = "appTitle";
    public static final String KEY_APP_SUB_TITLE = "appSubTitle";
    public static final int STATUS_ON = 0;
    public final static int STATUS_OFF = 1;
    public static final int DEFAULT_COLOR = 0xFF8EBBFF;
    public static final int DEFAULT_R_QUOTA = 2;

    public final String pkgName;
    public final String sign;
    public final int status;
    public final int dQuota;
    public final int tQuota;
    public final int rQuota;
    public final String colorText;
    public final String title;
    public final String subTitle;
    public final String btnText;
    public final String appTitle;
    public final String appSubTitle;

    public PopupConfig(String pkg, String sign, int status, int dQuota,
                       int tQuota, int rQuota, String colorText, String title,
                       String subTitle, String btnTxt, String appTitle, String appSubTitle) {
        this.pkgName = pkg;
        this.sign = sign;
        this.status = status;
        this.dQuota = dQuota;
        this.tQuota = tQuota;
        this.rQuota = rQuota;
        this.colorText = colorText;
        this.title = title;
        this.subTitle = subTitle;
        this.btnText = btnTxt;
        this.appTitle = appTitle;
        this.appSubTitle = appSubTitle;
    }

    /**
     * All keys except rQuota are read with getString or getInt, so leaving out any of them throws
     * JSONException and the method returns null instead of a partial object.
     */
    public static final PopupConfig fromJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            String pkg = json.getString(KEY_PKG);
            String sign = json.getString(KEY_SIGN);
            int status = json.getInt(KEY_STATUS);
            int dQuota = json.getInt(KEY_D_QUOTA);
            int tQuota = json.getInt(KEY_T_QUOTA);
            // Only rQuota is optional: a config without it gets DEFAULT_R_QUOTA, 2.
            int rQuota = json.optInt(KEY_R_QUOTA, DEFAULT_R_QUOTA);
            String color = json.getString(KEY_COLOR);
            String title = json.getString(KEY_TITLE);
            String subTitle = json.getString(KEY_SUB_TITLE);
            String btnTxt = json.getString(KEY_BTN_TXT);
            String appTitle = json.getString(KEY_APP_TITLE);
            String appSubTitle = json.getString(KEY_APP_SUB_TITLE);
            PopupConfig config = new PopupConfig(pkg, sign, status, dQuota,
                    tQuota, rQuota, color, title, subTitle, btnTxt, appTitle, appSubTitle);
            return config;
        } catch (JSONException e) {
            McsLog.error(e);
        }

        return null;
    }

    public int getColor() {
        try {
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; for example
            // "#FF0000" gives 0xFFFF0000. Null or malformed text throws, and the catch falls
            // through to DEFAULT_COLOR.
            return Color.parseColor(colorText);
        } catch (Exception ignore) {
        }

        return DEFAULT_COLOR;
    }

    public boolean isEnabled() {
        // Any status other than STATUS_ON, not only STATUS_OFF, counts as disabled.
        return status == STATUS_ON;
    }
}
