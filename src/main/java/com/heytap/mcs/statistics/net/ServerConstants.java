/*
 * Holds the numeric result codes of the statistics server; only REQUEST_SUCCESS is read here, by
 * JsonParser.parseUploadResult. Each code is a category number times 1000 plus 1, for example 13
 * gives 13001.
 */
package com.heytap.mcs.statistics.net;

/**
 * @name ServerConstants
 * @brief 服务端错误码
 */

public class ServerConstants {
    public static final int REQUEST_SUCCESS = 1001;
    public static final int NEED_UPDATE_CONFIG = 1002;
    public static final int REQUEST_IS_NULL = 2001;
    public static final int NO_HOST_FONND = 3001;
    public static final int INVALID_HOST = 4001;
    public static final int POST_METHOD_EXCEPTED = 5001;
    public static final int NO_URL_FONND = 6001;
    public static final int INVALID_URL = 7001;
    public static final int HTTP_CONTENT_IS_EMPTY = 8001;
    public static final int REQUEST_CONTENT_TOO_LARGE = 9001;
    public static final int COMPRESSED_PACKAGE_IS_EMPTY = 10001;
    public static final int DECOMPRESSION_FAILED = 11001;
    public static final int JSON_FORMAT_ERROR = 12001;
    public static final int SERVER_BUSY = 13001;
    public static final int UNDEFINED_ERROR = 99001;
}
