/*
 * Pairs one IpInfo with one Ereason constant, each set and read through plain accessors.
 */
package com.heytap.mcs.model.httpresult;

import com.heytap.mcs.httpdns.IpInfo;

public class Reason {

    private IpInfo ipInfo;

    private Ereason reason;

    public IpInfo getIpInfo() {
        return ipInfo;
    }

    public Ereason getReason() {
        return reason;
    }

    public void setIpInfo(IpInfo ipInfo) {
        this.ipInfo = ipInfo;
    }

    public void setReason(Ereason reason) {
        this.reason = reason;
    }

    /**
     * Ereason is private, so only code inside Reason can name its five constants.
     */
    private enum  Ereason {
        LIST_NULL, LIST_SIGNATURE_ERROR,
        NETWORK_ERROR, SERVER_REFUSE, UNKNOWN
    }
}
