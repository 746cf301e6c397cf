/*
 * Integer result codes and message strings for this API. 0 means success, 1001 to 1010 are single
 * SDK-level codes, and three large bases (10000000, 20000000, 50000000) each serve as both an
 * error prefix and its unknown-error code.
 */
package com.heytap.msp.opos.sv.api.params;

public class ErrorCode {
    //common error code

    /**
     * 正确
     */
    public static final int ERROR_CODE_SUCCESS = 0;

    //sdk　error code
    /**
     * 系统不支持
     */
    public static final int ERROR_CODE_KIT_VERSION_NOT_SUPPORT = 1002;

    /**
     * 初始化sdk失败
     */
    public static final int ERROR_CODE_INIT_ERROR = 1001;

    /**
     * 请求参数错误
     */
    public static final int ERROR_CODE_REQUEST_PARAMS_INVALID = 1003;

    public static final int ERROR_CODE_MSP_SDK_ERROR = 1004;

    /**
     * 进程间未知错误
     */
    public static final int ERROR_CODE_IPC_ERROR = 1005;

    /**
     * sdk内部错误
     */
    public static final int ERROR_CODE_INNER_ERROR = 1006;


    public static final int ERROR_CODE_REORDER_LIMIT_ERROR = 1007;

    public static final int ERROR_CODE_REORDER_RESULT_IS_NULL = 1008;


    public static final int ERROR_CODE_TIMEOUT = 1009;

    public static final int ERROR_CODE_OUID_STATUS_ERROR = 1010;

    /**
     * The prefix and the unknown-error code share one value, so the two cannot be told apart by
     * number; the same holds for the 20000000 and 50000000 pairs.
     */
    public static final int ERROR_CODE_CSC_ERROR_PREFIX = 10000000;
    public static final int ERROR_CODE_CSC_UNKNOWN_ERROR = 10000000;

    public static final int ERROR_CODE_CSC_SV_UNKNOWN_ERROR = 20000000;
    public static final int ERROR_CODE_CSC_SV_ERROR_PREFIX = 20000000;

    /**
     * MSP provider 返回错误
     */
    public static final int ERROR_CODE_MSP_UNKNOWN_ERROR = 50000000;
    public static final int ERROR_CODE_MSP_ERROR_PREFIX = 50000000;


    /**
     * The message prefixes end in a colon and space, ready for a detail string to follow, and pair
     * by name with the code prefixes above.
     */
    public static final String ERROR_MSG_SUCCESS = "success";
    public static final String ERROR_MSG_UNKNOWN_ERROR = "unknown error";
    public static final String ERROR_MSG_CSC_ERROR_PREFIX = "csc client error: ";
    public static final String ERROR_MSG_CSC_SV_ERROR_PREFIX = "csc sv error: ";
    public static final String ERROR_MSG_MSP_ERROR_PREFIX = "msp error: ";
}
