/*
 * Turns a page, event ID and key-value map into a JSON object through JsonProvider. It wraps the
 * object as a "common" CommonLogBean stamped with the current time and the immediate flag, then
 * queues it on RecordThread.
 */
package com.heytap.mcs.statistics.agent;

import android.content.Context;

import com.heytap.mcs.statistics.data.CommonLogBean;
import com.heytap.mcs.statistics.provider.JsonProvider;
import com.heytap.mcs.statistics.upload.thread.RecordThread;

import java.util.Map;

import org.json.JSONObject;

public class OnCommonAgent {
    public static void onCommonEvent(Context context, String page, String eventID, Map<String, String> map, boolean isImmediately) {
        JSONObject commonObject = JsonProvider.getCommonObject(context, page, eventID, map);
        recordCommonLog(context, "common", commonObject, isImmediately);
    }

    private static void recordCommonLog(Context context, String type, JSONObject json, boolean isImmediately) {
        // The timestamp is the wall-clock time at which the event is queued.
        CommonLogBean commonLogBean = new CommonLogBean(type, json, System.currentTimeMillis(), isImmediately);
        RecordThread.addTask(context, commonLogBean);
    }
}
