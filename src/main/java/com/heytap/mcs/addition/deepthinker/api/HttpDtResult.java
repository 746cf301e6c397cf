package com.heytap.mcs.addition.deepthinker.api;

import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;

/**
 * The ads trigger service's answer to a device-event request, read from its JSON by Gson.
 */
public class HttpDtResult implements IHttpResult {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
