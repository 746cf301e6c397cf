package com.heytap.mcs.core;

/**
 * The core's push channels besides the long connection: the FCM wake-up channel.
 */
public class PushManager {
    private final FcmManager fcmManager = new FcmManager();

    public FcmManager getFcmManager() {
        return fcmManager;
    }
}
