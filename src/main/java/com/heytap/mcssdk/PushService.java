/*
 * Receives push work as an Android service: start intents go to MessageDispatcher with this object
 * as the callback, and each PushMessage given to processMessage is logged and dispatched under
 * DispatchConfig.get(); command and notification results are ignored.
 */
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.c.PushCallback;
import com.heytap.mcssdk.d.CommandResult;
import com.heytap.mcssdk.d.NotifyResult;
import com.heytap.mcssdk.d.PushMessage;
import com.heytap.mcssdk.e.Logger;

/**
 * Service that receives push intents and hands them to the message dispatcher.
 */

public class PushService extends Service implements PushCallback {

  @Override public void processMessage(Context context, PushMessage message) {
    Logger.log("mcssdk-processMessage:" + message.getContent());
    MessageDispatcher.dispatch(getApplicationContext(), message, DispatchConfig.get());
  }

  @Override public void onCommandResult(Context context, CommandResult commandResult) {}

  @Override public void onNotifyResult(Context context, NotifyResult notifyResult) {}

  @Override public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind, so this service works through started intents.
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    MessageDispatcher.dispatch(getApplicationContext(), intent, this);
    return super.onStartCommand(intent, flags, startId);
  }
}
