/*
 * Negative download error codes in two bands: general errors from -10000 to -10008, with no
 * constants for -10006 and -10007, and a second band from -11000 to -11003.
 */
package market.api;

/**
 * 下载相关错误码
 */
public class DownloadErrorCodes {
    public static final int ERR_UNKNOWN = -10000;
    public static final int ERR_TIMEOUT = -10001;
    public static final int ERR_CANCELLED = -10002;
    public static final int ERR_NO_PERMISSION = -10003;
    public static final int ERR_INVALID_ARGS = -10004;
    public static final int ERR_NOT_FOUND = -10005;
    public static final int ERR_BUSY = -10008;

    public static final int ERR_SERVER = -11000;
    public static final int ERR_PACKAGE_MISMATCH = -11001;
    public static final int ERR_LIMIT = -11002;
    public static final int ERR_DISABLED = -11003;
}
