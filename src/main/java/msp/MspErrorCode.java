package msp;

/**
 * @ClassName MspErrorCode
 * @Description Msp错误码
 **/
public class MspErrorCode {

    /**
     * 调用成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 消息为：success
     */
    public static final String MSG_SUCCESS = "success";

    /**
     * 通用参数缺少
     */
    public static final int CODE_PARAMS_MISSING = 4000;
    /**
     * 消息为：{common params missing, please use MSP ApiProxy to wrap your module client}
     */
    public static final String MSG_PARAMS_MISSING = "common params missing, please use MSP ApiProxy to wrap your module client";

    /**
     * 隐私协议未授权
     */
    public static final int CODE_PRIVACY_NOT_AUTHORIZED = 4001;
    /**
     * 消息为：{Privacy policy is not authorized}
     */
    public static final String MSG_PRIVACY_NOT_AUTHORIZED = "Privacy policy is not authorized";

    /**
     * MSP需要升级
     */
    public static final int CODE_UPGRADE_NEEDED = 4002;
    /**
     * 消息为：{MSP need upgrade}
     */
    public static final String MSG_UPGRADE_NEEDED = "MSP need upgrade";

    /**
     * MSP升级失败
     */
    public static final int CODE_UPGRADE_FAILED = 4003;
    /**
     * 消息为：{MSP upgrade fail}
     */
    public static final String MSG_UPGRADE_FAILED = "MSP upgrade fail";

    /**
     * MSP升级被取消
     */
    public static final int CODE_UPGRADE_CANCELLED = 4004;
    /**
     * 消息为：{MSP upgrade cancel}
     */
    public static final String MSG_UPGRADE_CANCELLED = "MSP upgrade cancel";

    /**
     * MSP升级出现未知错误
     */
    public static final int CODE_UPGRADE_UNKNOWN_ERROR = 4005;
    /**
     * 消息为：{MSP upgrade unknown error}
     */
    public static final String MSG_UPGRADE_UNKNOWN_ERROR = "MSP upgrade unknown error";

    /**
     * MSP安装中
     */
    public static final int CODE_INSTALLING = 4006;
    /**
     * 消息为：{MSP is in installing}
     */
    public static final String MSG_INSTALLING = "MSP is in installing";

    /**
     * 调用方包名错误
     */
    public static final int CODE_CALLING_PACKAGE_ERROR = 4007;
    /**
     * 消息为：{Calling package error}
     */
    public static final String MSG_CALLING_PACKAGE_ERROR = "Calling package error";

    /**
     * Kit名称为空
     */
    public static final int CODE_KIT_NAME_EMPTY = 4008;
    /**
     * 消息为：{Kit name is empty}
     */
    public static final String MSG_KIT_NAME_EMPTY = "Kit name is empty";

    /**
     * Kit信息为空
     */
    public static final int CODE_KIT_INFO_NULL = 4009;
    /**
     * 消息为：{Kit info is null}
     */
    public static final String MSG_KIT_INFO_NULL = "Kit info is null";

    /**
     * 接口调用过于频繁
     */
    public static final int CODE_TOO_FREQUENT = 4010;
    /**
     * 消息为：{call method too frequency}
     */
    public static final String MSG_TOO_FREQUENT = "call method too frequency";
    /**
     * 隐私撤销
     */
    public static final int CODE_REVOKED = 30512;
    /**
     * 消息为：{MSP revoke privacy agreement}
     */
    public static final String MSG_REVOKED = "MSP revoke privacy agreement";
}
