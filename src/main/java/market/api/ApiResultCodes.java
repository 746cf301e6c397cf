/*
 * Shared integer result codes: 200 is the only success value, and every failure code is negative,
 * grouped as general failures from -100 to -109 and a second group from -200 to -202.
 */
package market.api;

/**
 * 通用结果码
 */
public class ApiResultCodes {
    public static final int CODE_SUCCESS = 200;

    public static final int CODE_FAILED = -100;
    public static final int CODE_NETWORK_ERROR = -101;
    public static final int CODE_TIMEOUT = -102;
    public static final int CODE_CANCELLED = -103;
    public static final int CODE_NO_PERMISSION = -104;
    public static final int CODE_INVALID_PARAM = -105;
    public static final int CODE_NOT_FOUND = -106;
    public static final int CODE_BUSY = -107;
    public static final int CODE_SERVER_ERROR = -108;
    public static final int CODE_LIMIT = -109;

    public static final int CODE_PENDING = -200;
    public static final int CODE_PACKAGE_MISMATCH = -201;
    public static final int CODE_DISABLED = -202;
}
