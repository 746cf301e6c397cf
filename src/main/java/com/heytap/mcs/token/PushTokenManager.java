package com.heytap.mcs.token;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.statistics.storage.PreferenceHandler;

/**
 * The device's FCM token: a new token is kept as the current one, the previous one as the old, and
 * the push server is told of it over the long connection until it has been sent once.
 */
public class PushTokenManager {
    public static final int MSG_TYPE_FCM_TOKEN = 6;
    private static final PushTokenManager INSTANCE = new PushTokenManager();
    private volatile String token;

    public static PushTokenManager getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void syncToken(Context context) {
        String current = token;
        if (TextUtils.isEmpty(current)) {
            return;
        }
        String stored = PreferenceHandler.getFcmToken(context);
        if (!current.equals(stored)) {
            PreferenceHandler.setOldFcmToken(context, stored);
            PreferenceHandler.setFcmToken(context, current);
            PreferenceHandler.setBoolean(context, PreferenceHandler.IS_FIRST_SEND_FCM_TOKEN, true);
        }
        if (PreferenceHandler.getBoolean(context, PreferenceHandler.IS_FIRST_SEND_FCM_TOKEN)
                && McsCore.getInstance().getConnection() != null
                && McsCore.getInstance().getConnection().publish(MSG_TYPE_FCM_TOKEN, current)) {
            PreferenceHandler.setBoolean(context, PreferenceHandler.IS_FIRST_SEND_FCM_TOKEN, false);
        }
    }
}
