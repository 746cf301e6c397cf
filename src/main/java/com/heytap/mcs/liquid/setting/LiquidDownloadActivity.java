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
    fragment.q2(getIntent().getExtras());
    if (savedInstanceState == null) {
      T().r()
          .C(ResourceIds.Ids.settings, fragment)
          .q();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }
}
