/*
 * Pulls a PendingIntent from the voip_pending_intent extra, sends it and then finishes. It does
 * this for the launch intent and for any later intent delivered through onNewIntent. A task count
 * in MessageProcessStatusManager is raised in onCreate and lowered in onDestroy, so the two calls
 * stay paired over the activity's lifetime.
 */
package com.heytap.mcs.biz.message.processer.voipmessage;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import app.log.McsLog;

import app.push.dispatch2.MessageProcessStatusManager;

public class VOIPRedirectActivity extends Activity {

    public final void sendPendingIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        PendingIntent pendingIntent = null;
        try {
            pendingIntent = intent.getParcelableExtra("voip_pending_intent");
            if (pendingIntent != null) {
                pendingIntent.send();
            }
        } catch (Throwable e) {
            // Any failure, including a cancelled PendingIntent, is only logged, and finally still
            // closes the activity.
            McsLog.errorTaggedThrowable("VOIP PendingIntent send failed: ", e);
        } finally {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageProcessStatusManager.getInstance().increaseTaskCount();
        sendPendingIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageProcessStatusManager.getInstance().decreaseTaskCountAndJudgeExitProcess();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendPendingIntent(intent);
    }
}
