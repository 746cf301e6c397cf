package com.heytap.mcs.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.mcs.McsApplication;
import com.heytap.mcs.log.Logger;

/**
 * Listen for unlock event.
 */
public class UnlockReceiver extends BroadcastReceiver {

  private static final String TAG = "UnlockReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.debug(TAG, "action:" + intent.getAction());
    // MCS startup runs only on the unlock action. The cast requires the app context to be
    // a McsApplication.
    if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())) {
      ((McsApplication) McsApplication.getAppContext()).initMcs();
    }
  }

}
