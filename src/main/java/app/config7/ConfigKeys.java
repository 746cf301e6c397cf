/*
 * Holds key names for stored configuration values; "sms_push_state" is the key ConfigManager
 * writes that state under.
 */
package app.config7;

public class ConfigKeys {
    public static String encodedValue = "b3Bwbw==";

    public static final String SYS_MCS_CONFIG_KEY = "SYS_MCS_CONFIG";

    public static final String ROM_UPDATE_CONFIG_LIST_KEY = "ROM_UPDATE_CONFIG_LIST";

    public static final String SMS_PUSH_STATE_KEY = "sms_push_state";
}
