/*
 * Hosts the settings screen. It makes the status bar transparent, sets the layout, and places a
 * LiquidFragment that gets this activity's intent extras as its arguments.
 */
package com.heytap.mcs.liquid.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import actions.ResourceIds;
import app.liquid.settings.LiquidFragment;
import com.heytap.mcs.utils.StatusBarUtils;

public class LiquidDownloadActivity extends AppCompatActivity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtils.setTransparentStatusBar(this);
    setContentView(ResourceIds.Layouts.settings_activity);

    final Fragment fragment = new LiquidFragment();
    fragment.setArguments(getIntent().getExtras());
    // The fragment is committed only on a first start. After recreation the fragment manager
    // restores the earlier fragment, so committing this one as well would add a duplicate.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(ResourceIds.Ids.settings, fragment)
          .commit();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }
}
