/*
 * Handles the app-switch-change broadcast by moving its work off the main thread. onReceive checks
 * the action and the extras, then hands a SwitchChangeTask to ThreadUtils. The task reads the
 * package name and the switch status from the extras. When the status is disabled, it cancels that
 * package's liquid tasks. It then relays the same extras to that package as a third-party
 * switch-change broadcast.
 */
package com.heytap.mcs.liquid.switchnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.McsLog;
import com.heytap.mcs.utils.ThreadUtils;

import liquid.dispatch.LiquidJob;
import liquid.dispatch.LiquidTaskManager;

public class AppDownloadLiquidSwitchCloseReceiver extends BroadcastReceiver {
  public static final String TAG = "AppDownloadLiquidSwitchCloseReceiver";
  @Override public void onReceive(final Context context, Intent intent) {
    if (McsLog.isLogEnabled()) {
      McsLog.d(TAG, "onReceive -- begin");
    }

    String action = intent.getAction();
    // Any other action, including a null one, is ignored.
    if (!TextUtils.equals(action, LiquidSwitchConstants.ACTION_APP_SWITCH_CHANGE)) {
      return;
    }
    final Bundle extras = intent.getExtras();
    if (extras == null) {
      return;
    }
    // The task keeps this Bundle and reads it later on another thread.
    ThreadUtils.executeFixed(new SwitchChangeTask(context, extras));
  }

  public static class SwitchChangeTask implements LiquidJob {

    public final Bundle extras;
    public final Context context;

    public SwitchChangeTask(Context context, Bundle extras) {
      this.extras = extras;
      this.context = context;
    }

    public final void sendSwitchBroadcast(Context context, String packageName) {
      if (context == null || TextUtils.isEmpty(packageName)) {
        return;
      }
      Intent intent = new Intent();
      // Setting the package makes the broadcast explicit, so only that app receives it. The extras
      // are forwarded unchanged.
      intent.setPackage(packageName);
      intent.setAction(LiquidSwitchConstants.ACTION_THIRD_SWITCH_CHANGE);
      intent.putExtras(extras);
      context.sendBroadcast(intent);
    }

    @Override public void run() {

      if (McsLog.isLogEnabled()) {
        McsLog.d(TAG, "onReceive -- begin");
      }

      Bundle extras = this.extras;
      if (extras == null) {
        return;
      }

      String packageName = extras.getString(LiquidSwitchConstants.KEY_LIQUID_PACKAGE_NAME, "");
      // A missing status reads as 0, which matches neither STATUS_ENABLED nor STATUS_DISABLED. In
      // that case nothing is cancelled, but the broadcast is still sent.
      int status = extras.getInt(LiquidSwitchConstants.KEY_SWITCH_STATUS_VALUE, 0);
      if (TextUtils.isEmpty(packageName)) {
        return;
      }
      if (McsLog.isWarnEnabled()) {
        McsLog.debugTagged(TAG,
            "onReceive switch changed: -- packageName:" + packageName + " status:" + status);
      }

      // Only the value -1 cancels tasks; no status starts tasks here.
      if (status == LiquidSwitchConstants.SwitchStatusConstants.STATUS_DISABLED) {
        LiquidTaskManager.getInstance().cancelTaskByPackage(packageName, false);
      }
      sendSwitchBroadcast(this.context, packageName);
    }
  }
}
