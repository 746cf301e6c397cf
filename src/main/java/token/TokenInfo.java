/*
 * Holds the fields decoded from a token payload: expiry in seconds, target entity, package,
 * loading type, device id and trace id. parse maps the JSON keys et, dp, sp, dt, duid and traceId
 * onto these fields. It returns null for null input or malformed JSON.
 */
package token;

import app.log.McsLog;

import com.heytap.mcs.utils.ListJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo {
    public long expireTime;
    public String targetEntityName;
    public String packageName;
    public String loadingType;
    public String deviceId;
    public String traceId;
    public static final String TAG = TokenInfo.class.getSimpleName();

    //解析token信息
    public static TokenInfo parse(String sourceJsonStr) {
        // Null input returns null without attempting to parse. TokenValidator passes null here
        // whenever decryption fails.
        if (sourceJsonStr == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(sourceJsonStr);
            TokenInfo tokenInfo = new TokenInfo();
            // optLong and optString do not throw for missing keys; they give 0 and "". A payload
            // without et therefore gets expireTime 0, which checkToken treats as already expired.
            tokenInfo.setExpireTime(jsonObject.optLong("et"));
            tokenInfo.setTargetEntityName(jsonObject.optString("dp"));
            tokenInfo.setPackageName(jsonObject.optString("sp"));
            tokenInfo.setLoadingType(jsonObject.optString("dt"));
            tokenInfo.setDeviceId(jsonObject.optString("duid"));
            tokenInfo.setTraceId(jsonObject.optString("traceId"));
            return tokenInfo;
        } catch (JSONException e) {
            if (McsLog.isLogEnabled()) {
                McsLog.debugTagged(TAG, e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    //token到期的时间戳
    public long getExpireTimeMillis() {
        // Converts seconds to milliseconds, so et 1800 becomes 1,800,000 ms.
        return expireTime * 1000;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTargetEntityName() {
        return targetEntityName;
    }

    public String getLoadingType() {
        return loadingType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLoadingType(String loadingType) {
        this.loadingType = loadingType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String toJsonString() {
        return ListJsonUtils.toJson(this);
    }

}
