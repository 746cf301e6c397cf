/*
 * Shared constant values: a run of integer codes, key and value strings for action extras, the
 * scenes and result names, three small integers and an action message name string. The class holds
 * no state or logic.
 */
package app.action;

public class ActionConstants {

    /**
     * The fifteen codes from here through CODE_DONE rise by one each, so every value in the block
     * is distinct and the block has no gaps.
     */
    public static final int CODE_REQUEST = 8192;
    public static final int CODE_RESPONSE = 8193;
    public static final int CODE_RESULT = 8194;
    public static final int CODE_SCENE = 8195;
    public static final int CODE_DATA = 8196;
    public static final int CODE_STATUS = 8197;
    public static final int CODE_ERROR = 8198;
    public static final int CODE_CANCEL = 8199;
    public static final int CODE_TIMEOUT = 8200;
    public static final int CODE_RETRY = 8201;
    public static final int CODE_ACK = 8202;
    public static final int CODE_NOTIFY = 8203;
    public static final int CODE_SYNC = 8204;
    public static final int CODE_QUERY = 8205;
    public static final int CODE_DONE = 8206;

    public static final String KEY_AC_TYPE = "acType";
    public static final String KEY_ACTION_PKG_NAME = "actionPkgName";


    public static final String SCENES_NAME = "McsActionScenes";
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String VALUE_TYPE_1 = "1";
    public static final String VALUE_TYPE_2 = "2";

    public static final String RESULT_NAME = "McsActionResult";

    public static final int DEFAULT_VALUE = 0;
    public static final int LIMIT_VALUE = 100;
    public static final int ONE_VALUE = 1;

    public static final String ACTION_MESSAGE_NAME = "com.heytap.mcs.action.message";
}
