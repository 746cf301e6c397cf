/*
 * Holds one pass-through command as an integer type plus optional condition and parameter JSON
 * objects, built by parse from a raw message string. parse is lenient: it never throws
 * JSONException, and leaves type at 0 and either object null when its key is missing or parsing
 * stops early. The constructor stores the objects it is given by reference.
 */
package app.push.message;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.McsLog;

/**
 * 透传消息消息格式
 * {"cmdType":"", "cmdCondition":{}, "cmdParam":{}}
 */
public class SptDataMessage {

    public static final int CODE_20002 = 20002;
    public static final int CODE_20004 = 20004;
    public static final int CODE_301 = 301;
    public static final int CODE_20001 = 20001;


    public static final String KEY_CMD_TYPE = "cmdType";
    public static final String KEY_CMD_CONDITION = "cmdCondition";
    public static final String KEY_CMD_PARAM = "cmdParam";

    public static final int CMD_TYPE_0 = 0;

    public static final int CMD_TYPE_2 = 2;
    public static final int CMD_TYPE_3 = 3;
    public static final int CMD_TYPE_4 = 4;
    public static final int CMD_TYPE_5 = 5;

    public static final int CMD_TYPE_6 = 6;

    public static final int CMD_TYPE_7 = 7;

    public static final int CMD_TYPE_8 = 8;
    public static final int CMD_TYPE_9 = 9;

    public static final int CMD_TYPE_10 = 10;


    public static final int CMD_TYPE_11 = 11;

    public static final int CMD_TYPE_12 = 12;
    public static final int CMD_TYPE_13 = 13;

    public static final int CMD_TYPE_14 = 14;


    public static final int CODE_101 = 101;

    public final int type;
    public final JSONObject param;
    public final JSONObject condition;

    public SptDataMessage(int type, JSONObject param, JSONObject condition) {
        this.type = type;
        this.param = param;
        this.condition = condition;
    }


    /**
     * Fields are read in the order type, condition, param. A JSONException in any step skips the
     * later ones but keeps those already read, so a malformed cmdCondition also leaves param null
     * even if cmdParam is valid.
     */
    public static final SptDataMessage parse(String msg) {
        JSONObject sptObj = null;
        int type = 0;
        JSONObject condition = null;
        JSONObject param = null;
        try {
            sptObj = new JSONObject(msg);
            if (sptObj.has(KEY_CMD_TYPE)) {
                // optInt coerces numeric strings, so "cmdType":"5" gives 5, while a non-numeric
                // value gives 0.
                type = sptObj.optInt(KEY_CMD_TYPE);
            }
            if (sptObj.has(KEY_CMD_CONDITION)) {
                // Reading the value as a string and reparsing it accepts both a nested object and
                // a JSON-encoded string: {"a":1} and "{\"a\":1}" both yield {"a":1}.
                condition = new JSONObject(sptObj.optString(KEY_CMD_CONDITION));
            }
            if (sptObj.has(KEY_CMD_PARAM)) {
                param = new JSONObject(sptObj.optString(KEY_CMD_PARAM));
            }
        } catch (JSONException e) {
            McsLog.errorWithLineTag("processMessage-SptDataMessage :" + e.getMessage());
        }
        if (McsLog.isLogEnabled()) {
            McsLog.debug("SptDataMessage:type=" + type + ",condition=" + condition + ",param=" + param);
        }
        return new SptDataMessage(type, param, condition);
    }


}
