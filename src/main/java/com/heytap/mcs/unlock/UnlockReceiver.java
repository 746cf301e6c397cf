/*
 * Runs the application's deferred async start-up tasks once the device user is unlocked.
 */
package com.heytap.mcs.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.BaseApplication;
import com.heytap.mcs.application.McsApplication;

import app.log.McsLog;

/**
 * Listen for unlock event.
 */
public class UnlockReceiver extends BroadcastReceiver {

  private static final String TAG = "UnlockReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    // The check skips building the log string when logging is off.
    if (McsLog.isLogEnabled()) {
      McsLog.debugTagged(TAG, "action:" + intent.getAction());
    }
    // Any other action is ignored; the cast throws ClassCastException if the app context is not a
    // McsApplication.
    if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())) {
      ((McsApplication) BaseApplication.getAppContext()).initAsyncTasks();
    }
  }

}
