/*
 * Holds a request's outcome for ResponseCallback: a code, a message, text content, optional JSON
 * data and a failure type.
 */
package app.result;

import org.json.JSONObject;

public class ApiResult {
    /**
     * Stays -2 until set; register code compares it against 0 for success.
     */
    public int mCode = -2;
    public JSONObject mData;
    /**
     * Starts as an empty string rather than null, and register code reads empty content as no
     * token.
     */
    public String mContent = "";
    public String mMessage;
    public String failedType = "";

    public int getCode() {
        return this.mCode;
    }

    public String getContent() {
        return this.mContent;
    }

    public JSONObject getData() {
        return this.mData;
    }

    public String getFailedType() {
        return this.failedType;
    }

    public String getMessage() {
        return this.mMessage;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setData(JSONObject data) {
        this.mData = data;
    }

    public void setFailedType(String failedType) {
        this.failedType = failedType;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    @Override
    public String toString() {
        return "mCode:" + this.mCode + ",mMessage:" + this.mMessage + ",mData:" + this.mData + ",mContent:" + this.mContent + " failedType:" + this.failedType;
    }
}
