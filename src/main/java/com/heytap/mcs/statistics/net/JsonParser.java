/*
 * Reads the integer "code" from a server JSON reply to decide whether an upload succeeded. Two
 * conventions coexist. parsePushServerUploadResult succeeds only on code 0, while
 * parseUploadResult succeeds only on ServerConstants.REQUEST_SUCCESS, 1001. The code readers log
 * parse errors and return a fallback instead of throwing.
 */
package com.heytap.mcs.statistics.net;

import com.heytap.mcs.location.region.McsRegionUtil;
import com.heytap.mcs.log.Logger;

import org.json.JSONObject;

/**
 * @name JsonParser
 * @brief 解析Http响应
 */

class JsonParser {


    /**
     * Returns -1 when the text is not a JSON object and -2 when "code" is missing or not numeric,
     * so neither fallback can be read as success 0.
     */
    private static int getPushServerResponseCode(String content) {
        int code = -1;
        try {
            JSONObject jsonObject = new JSONObject(content);
            code = jsonObject.optInt("code", -2);
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }

        return code;
    }

    /**
     * Non-JSON text or a missing "code" leaves 0, which differs from 1001 and so counts as
     * failure.
     */
    private static int getServerResponseCode(String content) {
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(content);
            code = jsonObject.getInt("code");
        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }

        return code;
    }

    /**
     * parse upload result
     *
     * @return true/false
     */
    static boolean parsePushServerUploadResult(String content) {
        boolean success = false;

        try {
            int code = getPushServerResponseCode(content);
            success = code == 0;

            if (success) {
                Logger.i("MCS-statistics", "parsePushServerUploadResult success! ");
            } else if (code == 50) {
                Logger.w("MCS-statistics", "parsePushServerUploadResult[" + McsRegionUtil.getRegion() + "] error!");
            } else {
                Logger.w("MCS-statistics", "parsePushServerUploadResult error!");
            }

        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }

        return success;
    }

    /**
     * parse upload result
     *
     * @return true/false
     */
    static boolean parseUploadResult(String content) {
        boolean success = false;

        try {
            int code = getServerResponseCode(content);
            success = code == ServerConstants.REQUEST_SUCCESS;

            if (success) {
                Logger.i("MCS-statistics", "Parser success! ");
            } else {
                Logger.w("MCS-statistics", "Parser error!");
            }

        } catch (Exception e) {
            Logger.e("MCS-statistics", e);
        }

        return success;
    }
}
