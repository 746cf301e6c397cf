/*
 * Holds a package's local quota and dQuota and builds them from JSON strings, with default_config
 * as the package name of the fallback entry. Both parsers return null for empty or malformed
 * input. A missing quota key becomes -1, which the greater-than-zero checks in
 * NotificationAssistant treat as off.
 */
package app.notification;

import android.text.TextUtils;

import app.log.McsLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotaEntity {
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_LOCAL_QUOTA = "localQuota";
    public static final String KEY_DQUOTA = "dQuota";
    public static final String DEFAULT_CONFIG = "default_config";
    public int localQuota;
    public int dQuota;
    public String packageName;

    public QuotaEntity(String packageName, int localQuota, int dQuota) {
        this.packageName = packageName;
        this.localQuota = localQuota;
        this.dQuota = dQuota;
    }

    public int getLocalQuota() {
        return localQuota;
    }

    public int getDQuota() {
        return dQuota;
    }

    /**
     * Example: {"localQuota":5} gives localQuota 5 and dQuota -1 under the default package name;
     * no package key is read.
     */
    public static QuotaEntity parseDefault(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);

            int localQuota = json.optInt(KEY_LOCAL_QUOTA, -1);
            int dQuota = json.optInt(KEY_DQUOTA, -1);

            return new QuotaEntity(DEFAULT_CONFIG, localQuota, dQuota);
        } catch (JSONException e) {
            McsLog.errorWithLineTag("get NotificationAssistantQuotaEntity" + e);
        }

        return null;
    }

    public static QuotaEntity parseEntity(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(content);

            // getString throws when packageName is missing or null, so the whole entry is dropped
            // and null is returned; the quota keys are optional.
            String packageName = json.getString(KEY_PACKAGE_NAME);
            int localQuota = json.optInt(KEY_LOCAL_QUOTA, -1);
            int dQuota = json.optInt(KEY_DQUOTA, -1);

            return new QuotaEntity(packageName, localQuota, dQuota);
        } catch (JSONException e) {
            McsLog.errorWithLineTag("get NotificationAssistantQuotaEntity" + e);
        }

        return null;
    }
}
