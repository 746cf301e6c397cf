/*
 * Makes an activity's status bar transparent with content drawn beneath it, then picks status bar
 * icon color from the night mode setting.
 */
package com.heytap.mcs.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

public class StatusBarUtils {

  public static void setTransparentStatusBar(Activity activity) {
    if (activity == null) {
      return;
    }
    final Window window = activity.getWindow();
    window.setStatusBarColor(Color.TRANSPARENT);
    // The color set above shows only when translucent status is cleared and the window draws bar
    // backgrounds.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    WindowCompat.setDecorFitsSystemWindows(window, false);
    final int flags = window.getDecorView().getSystemUiVisibility();
    int setFlags = flags;
    if ((activity.getResources().getConfiguration().uiMode
        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
      // Night mode clears the light bar flag for light icons; otherwise it is set for dark icons.
      // Both branches clear fullscreen.
      setFlags &= ~(
          View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else {
      setFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      setFlags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
    window.getDecorView().setSystemUiVisibility(setFlags);
  }
}
