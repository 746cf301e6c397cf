/*
 * Wraps a map from host name to a list of IpInfo entries; the setter stores the given map
 * reference as passed.
 */
package com.heytap.mcs.model.httpresult;

import com.heytap.mcs.httpdns.IpInfo;

import java.util.HashMap;
import java.util.List;

public class HttpDnsResult implements IHttpResult {

    private HashMap<String, List<IpInfo>> hostIpMap;

    public HashMap<String, List<IpInfo>> getHostIpMap() {
        return hostIpMap;
    }

    public void setHostIpMap(HashMap<String, List<IpInfo>> hostIpMap) {
        this.hostIpMap = hostIpMap;
    }
}
