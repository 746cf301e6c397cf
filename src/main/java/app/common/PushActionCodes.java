/*
 * Holds shared push constants: an action-name prefix, the key string "flag", and int message
 * codes. Being static final literals, the codes can serve as switch case labels.
 */
package app.common;

/**
 * 消息的唯一标示类
 */
public class PushActionCodes {
    public static final String ACTION_PREFIX = "com.heytap.mcs.action";

    public static final String FLAG_KEY = "flag";

    /**
     * Each MSG_CODE_n equals n. The codes are declared out of numeric order, and between 4096 and
     * 4122 no constant exists for 4098, 4105, 4106, 4109, 4110 or 4112.
     */
    public static final int MSG_CODE_4100 = 4100;
    public static final int MSG_CODE_4101 = 4101;
    public static final int MSG_CODE_4096 = 4096;
    public static final int MSG_CODE_4102 = 4102;
    public static final int MSG_CODE_4107 = 4107;
    public static final int MSG_CODE_4103 = 4103;
    public static final int MSG_CODE_4108 = 4108;
    public static final int MSG_CODE_4099 = 4099;
    public static final int MSG_CODE_4104 = 4104;
    public static final int MSG_CODE_4097 = 4097;
    public static final int MSG_CODE_4111 = 4111;
    public static final int MSG_CODE_4113 = 4113;
    public static final int MSG_CODE_4114 = 4114;
    public static final int MSG_CODE_4115 = 4115;
    public static final int MSG_CODE_4116 = 4116;
    public static final int MSG_CODE_4117 = 4117;
    public static final int MSG_CODE_4118 = 4118;
    public static final int MSG_CODE_4119 = 4119;
    public static final int MSG_CODE_4120 = 4120;
    public static final int MSG_CODE_4121 = 4121;
    public static final int MSG_CODE_4122 = 4122;

   }
