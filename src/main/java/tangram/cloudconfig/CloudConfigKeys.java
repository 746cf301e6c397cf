/*
 * Names the cloud configuration keys and groups them into the two default key lists that
 * CloudConfigManager2 hands to its config controllers.
 */
package tangram.cloudconfig;

/**
 * 配置key
 */
public class CloudConfigKeys {

    /**
     * 服务开关
     */
    public static final String SERVICE_SWITCH = "service_switch";

    /**
     * 通用配置
     */
    public static final String COMMON_CONFIG = "common_config";

    /**
     * ip 配置
     */
    public static final String IP_CONFIG = "ip_config";

    /**
     * ip 列表
     */
    public static final String PILOT_IP_LISTS = "welsaria_pilot_iplists";

    /**
     * 长链参数控制
     */
    public static final String LONG_LINK_PARAM = "long_link_param";

    /**
     * Default keys for any product id other than the secondary one, so the main product gets only
     * the pilot IP list key.
     */
    public static final String[] PILOT_KEYS = new String[]{
            PILOT_IP_LISTS
    };

    /**
     * Default keys for the secondary product; the pilot IP list key is not part of this list.
     */
    public static final String[] ALL_KEYS = new String[]{
            LONG_LINK_PARAM,
            SERVICE_SWITCH,
            COMMON_CONFIG,
            IP_CONFIG
    };

}
