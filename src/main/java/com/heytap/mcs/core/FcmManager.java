package com.heytap.mcs.core;

import com.heytap.mcs.utils.DebugLog;

/**
 * FCM messages only wake the client: the message itself is fetched over the long connection,
 * so a wake-up brings the connection back when it is down.
 */
public class FcmManager {

    public void onFcmMessage(String pbName) {
        DebugLog.record("client", "FCM wake-up " + pbName);
        McsCore.getInstance().syncStatus();
    }
}
