/*
 * Shared result codes: RESULT_OK is positive, errors are negative, plus two state values and
 * string type codes.
 */
package app.data;

public interface StatusCodes {
    /**
     * PathWhitelist compares String.valueOf(RESULT_OK), "1", against a provider result's "code".
     */
    int RESULT_OK = 1;

    int ERROR_UNKNOWN = -1;
    int ERROR_NETWORK = -2;
    int ERROR_STORAGE = -4;
    int ERROR_CANCELLED = -5;
    int ERROR_TIMEOUT = -6;
    int ERROR_INVALID = -7;
    int ERROR_PERMISSION = -8;
    int ERROR_SERVER = -9;

    int STATE_IDLE = 0;
    int STATE_ACTIVE = 1;

    String TYPE_CODE_10 = "10";
    String TYPE_CODE_11 = "11";
    String TYPE_CODE_41 = "41";
    String TYPE_CODE_32 = "32";
}
