package app.push.message2;

import org.json.JSONObject;

/**
 * What an app hands in to register for push, or to get or delete its token.
 */
public class RegisterParams {

    public String packageName;
    public int userId;
    public String appKey;
    public String appSecret;
    public String token;
    public String appSign;
    public JSONObject extra = new JSONObject();

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getToken() {
        return token;
    }

    public String getAppSign() {
        return appSign;
    }

    public JSONObject getExtra() {
        return extra;
    }
}
