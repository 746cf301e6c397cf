package com.heytap.mcs.biz.statistics.util;

import org.json.JSONObject;

public final class OBusTrackUtil {

    /**
     * Only a message_path_type of exactly "welsaria" selects 143701. A null object or any other
     * value gives 20123.
     */
    public static long getAppId(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("message_path_type") && "welsaria".equals(jsonObject.optString("message_path_type"))) {
            return 143701;
        } else {
            return 20123;
        }
    }
}
