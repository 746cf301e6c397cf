/*
 * Holds shared string keys for message fields such as app id, package, message id, user id and ack
 * type, plus two integer constants, with no behaviour of its own.
 */
package app.push.dispatch;

/**
 * 推送消息相关键常量
 */
public class PushMessageKeys {
    // 消息相关常量
    public static final String KEY_APP_ID = "appID";
    public static final String KEY_ACK_TYPE = "ackType";

    public static final String KEY_APP_PACKAGE = "appPackage";
    public static final String KEY_MESSAGE_ID = "messageID";

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_REGISTER = "register";
    public static final String KEY_MESSAGE = "message";

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;

}
