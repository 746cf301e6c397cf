/*
 * Reads the current network's identity and type code, blanking the identity when the type is
 * unknown so that callers treat it as no network.
 */
package com.heytap.welsaria.connect.heartbeat;

import android.content.Context;

import com.heytap.welsaria.common.network.NetworkType;

import app.context.AppContextHolder;

import app.network2.NetworkInfo2;

public class NetworkLabel {
    public final String netDetail;
    public final int netType;

    public NetworkLabel(String netDetail, int netType) {
        this.netDetail = netDetail;
        this.netType = netType;
    }

    public static NetworkLabel currentLabel(boolean includeBssid) {

        Context context = AppContextHolder.getContext();
        NetworkInfo2 ni = new NetworkInfo2(context);
        String netDetail = ni.id;

        if (ni.type == NetworkType.UNKNOWN) {
            // An empty netDetail makes loadIni reset the live record and makes saveIni skip
            // saving.
            netDetail = "";
        }

        return new NetworkLabel(netDetail, ni.typeCode);
    }
}
