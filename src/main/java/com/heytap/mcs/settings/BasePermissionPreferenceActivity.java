/*
 * Shows a settings screen whose single fragment is a notification permission switch, fed with the
 * launching intent's extras as its arguments. On create it styles the status bar, binds the
 * activity and inflates the layout, then raises a shared task count that onDestroy lowers again,
 * so each live instance holds exactly one count.
 */
package com.heytap.mcs.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.common.AppResources;
import app.permission2.NotificationPermissionSwitchFragment;
import app.push.dispatch2.MessageProcessStatusManager;
import com.heytap.mcs.utils.StatusBarUtils;
import binder.ActivityBinder;

public class BasePermissionPreferenceActivity extends AppCompatActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtils.setTransparentStatusBar(this);
    ActivityBinder.getInstance().bind(this);
    setContentView(AppResources.ResLayout.settings_activity);
    final Fragment prefsFragment = new NotificationPermissionSwitchFragment();

    prefsFragment.setArguments(getIntent().getExtras());
    // On recreation the fragment manager restores the earlier fragment itself, so a new one is
    // only placed on a first start.
    if (savedInstanceState == null) {
      // Create the Settings Fragment containing the UI
      getSupportFragmentManager().beginTransaction().replace(AppResources.ResId.settings,
          prefsFragment)
          .commit();
    }
    MessageProcessStatusManager.getInstance().increaseTaskCount();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    MessageProcessStatusManager.getInstance().decreaseTaskCountAndJudgeExitProcess();
  }

}
