/*
 * String constants for the ROM XML channel and package config: field keys, the channel state
 * levels from "-2" to "2", and the "0"/"1" flag values. Several constants share a value.
 * FLAG_ENABLED equals FLAG_ON and FLAG_DISABLED equals FLAG_OFF. A check against either constant
 * of such a pair matches the same text.
 */
package rom.update;

/**
 * ROM XML 通道配置字段
 */
public class NotificationChannelKeys {
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";
    public static final String KEY_STATE = "state";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_BANNER = "banner";
    public static final String KEY_LOCK_SCREEN = "lock_screen";
    public static final String KEY_BADGE_OPTION = "badge_option";
    public static final String KEY_BADGE = "badge";

    /**
     * Sits in the channel key group, before the package keys that start below.
     */
    public static final String KEY_PROMOTE = "promote";
    /**
     * ROM XML 包配置字段
     */
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_PERMISSION = "permission";
    /**
     * Holds the same text as KEY_SOUND. The vibrate, banner and badge package keys likewise equal
     * their channel counterparts, so both groups read the same XML attribute names.
     */
    public static final String KEY_SOUND_CHANNEL = "sound";
    public static final String KEY_VIBRATE_CHANNEL = "vibrate";
    public static final String KEY_BANNER_CHANNEL = "banner";
    public static final String KEY_LOCK = "lock";
    public static final String KEY_BADGE_CHANNEL = "badge";
    public static final String KEY_BADGE_SUPPORT = "badgeSupport";

    /**
     * 判断rom xml 配置项是否有修改
     */
    public static final String KEY_XML_NO_CHANGES = "xml_data_no_changes";

    /**
     * id protected
     */
    public static final String STATE_TWO = "2";

    /**
     * id important
     */
    public static final String STATE_ONE = "1";

    /**
     * id normal
     */
    public static final String STATE_ZERO = "0";

    /**
     * id low
     */
    public static final String STATE_MINUS_ONE = "-1";

    /**
     * id none
     */
    public static final String STATE_MINUS_TWO = "-2";


    /**
     * 通知栏的总开关通知设置-默认开启
     */
    public static final String FLAG_ENABLED = "1";

    /**
     * 通知栏的总开关通知设置-默认关闭
     */
    public static final String FLAG_DISABLED = "0";

    /**
     * 设置项默认关闭
     */
    public static final String FLAG_OFF = "0";

    /**
     * 设置项默认开启
     */
    public static final String FLAG_ON = "1";

    /**
     * Same value as STATE_TWO, so the two compare as equal text.
     */
    public static final String STATE_TWO_ALT = "2";
}
