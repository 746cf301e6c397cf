/*
 * Holds constant key strings, each a snake_case spelling such as "app_key" or "user_id", so code
 * that stores and reads these values shares one spelling.
 */
package app.register;

public class IntentKeys {
    public static final String APP_KEY = "app_key";
    public static final String appId = "app_id";
    public static final String appSecret = "app_secret";
    public static final String appSign = "app_sign";
    public static final String callingPkg = "calling_pkg";
    public static final String isAppAutoRegister = "is_app_auto_register";
    public static final String messageId = "message_id";
    public static final String messagePathType = "message_path_type";
    public static final String messageType = "message_type";
    public static final String token = "token";
    public static final String userId = "user_id";
}
