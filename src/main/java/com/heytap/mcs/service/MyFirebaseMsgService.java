/*
 * Bridges Firebase Cloud Messaging into the push core: data messages pass their fcmPbName value to
 * the FCM manager, and new tokens are stored and then synced. Both callbacks return early when
 * NetworkUtil reports FCM unsupported, and the follow-up work runs on TaskExecutor rather than in
 * the callback.
 */
package com.heytap.mcs.service;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.heytap.mcs.core.McsCore;
import com.heytap.mcs.token.PushTokenManager;
import com.heytap.mcs.log.Logger;
import com.heytap.mcs.utils.NetworkUtil;
import com.heytap.mcs.utils.TaskExecutor;

public class MyFirebaseMsgService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Logger.debug("FCM onMessageReceived From: " + remoteMessage.getFrom());
        if (!NetworkUtil.isFcmSupported(getApplicationContext())) {
            return;
        }

        // Messages without a data payload are only logged. pbName is null when the data lacks
        // fcmPbName, and the hand-off is skipped if the push manager or its FCM manager is not yet
        // available.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug("receive FCM  data ");
            final String pbName = remoteMessage.getData().get("fcmPbName");
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (McsCore.getInstance().getPushManager() != null && McsCore.getInstance().getPushManager().getFcmManager() != null)
                        McsCore.getInstance().getPushManager().getFcmManager().onFcmMessage(pbName);
                }
            });
        }
    }

    @Override
    public void onNewToken(String s) {
        if (!NetworkUtil.isFcmSupported(getApplicationContext())) {
            Logger.debug("FCM Not support FCM ");
            return;
        }
        Logger.debug("FCM Refreshed token");
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // Empty tokens are ignored, and a token is stored before the sync task is queued.
        PushTokenManager.getInstance().setToken(s);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PushTokenManager.getInstance().syncToken(getApplicationContext());
            }
        });
    }
}
