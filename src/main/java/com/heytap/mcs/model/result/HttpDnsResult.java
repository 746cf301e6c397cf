/*
 * Wraps a single map from a string key to a list of IpInfo entries, read and replaced through a
 * plain getter and setter.
 */
package com.heytap.mcs.model.result;

import com.heytap.mcs.model.IpInfo;

import java.util.HashMap;
import java.util.List;

public class HttpDnsResult  implements IHttpResult {
    private HashMap<String, List<IpInfo>> ipMap;

    public HashMap<String, List<IpInfo>> getIpMap() {
        return this.ipMap;
    }

    public void setIpMap(HashMap<String, List<IpInfo>> ipMap) {
        this.ipMap = ipMap;
    }
}
