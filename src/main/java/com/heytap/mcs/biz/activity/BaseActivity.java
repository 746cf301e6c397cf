/*
 * Base activity that tracks the fold-mode value in the global setting and calls the subclass's
 * onFoldStateChanged() when a configuration change brings a different value.
 */
package com.heytap.mcs.biz.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import app.log.McsLog;
import app.util.SystemUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseActivity extends Activity {
    public static final String FOLD_MODE_KEY = "oplus_system_folding_mode";
    /**
     * -1 is both the starting value and the default read when the setting is missing, so a missing
     * setting never counts as a change.
     */
    public int foldState = -1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFoldState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // The setting is read on every configuration change, even where initFoldState() skipped
        // the read. On such devices a stored value other than -1 triggers one callback on the
        // first change.
        int currentFoldState = Settings.Global.getInt(getContentResolver(), FOLD_MODE_KEY, -1);
        if (McsLog.isDebugEnabled()) {
            McsLog.debug("currentFoldState : " + currentFoldState + "  foldState : " + foldState);
        }
        if (this.foldState != currentFoldState) {
            this.foldState = currentFoldState;
            onFoldStateChanged();
        }
    }

    public abstract void onFoldStateChanged();

    public final void initFoldState() {
        if (SystemUtil.isFoldDisplay(this)) {
            foldState = Settings.Global.getInt(getContentResolver(), FOLD_MODE_KEY, -1);
            if (McsLog.isDebugEnabled()) {
                McsLog.debug("support FoldDisplay state : " + foldState);
            }
        }
    }

}
