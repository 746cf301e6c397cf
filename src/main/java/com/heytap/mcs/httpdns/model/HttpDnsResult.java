/*
 * Holds an HTTPDNS response as a map from string keys to lists of IpInfo; the setter stores the
 * map and the getter returns it as is.
 */
package com.heytap.mcs.httpdns.model;

import com.heytap.mcs.taldalor.model.httpresult.IHttpResult;

import java.util.HashMap;
import java.util.List;

/**
 * @descri httpdns返回结构类
 */
public class HttpDnsResult implements IHttpResult {

    private HashMap<String, List<IpInfo>> mResult;

    public HashMap<String, List<IpInfo>> getResult() {
        return mResult;
    }

    public void setResult(HashMap<String, List<IpInfo>> result) {
        this.mResult = result;
    }
}
