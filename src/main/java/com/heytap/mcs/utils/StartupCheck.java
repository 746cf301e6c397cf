package com.heytap.mcs.utils;

import android.content.Context;

import app.unlock.UnlockUtils;

/**
 * The startup check: MCS starts only once the user has unlocked the device after boot. A start
 * before then asks for the unlock broadcast, whose receiver starts MCS again.
 */
public class StartupCheck {

    public static boolean isPassed(Context context) {
        return UnlockUtils.isUserUnlocked(context);
    }

    public static void requestPass(Context context) {
        UnlockUtils.registerUnlockReceiver(context);
    }
}
