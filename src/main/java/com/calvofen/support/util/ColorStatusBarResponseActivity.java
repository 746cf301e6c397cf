/*
 * Ties the receiver to the resume and pause cycle: onResume creates and registers a new receiver,
 * and onPause unregisters the one held in the field.
 */
package com.calvofen.support.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.log.McsLog;

/**
 * Calls onStatusBarClicked for each "com.calvofen.clicktop" broadcast received while the activity is
 * resumed.
 */
public class ColorStatusBarResponseActivity extends Activity {
    private final String tag = "ColorStatusBarResponseActivity";
    private BroadcastReceiver statusBarReceiver;

    /**
     * Each call builds a new receiver and overwrites the field, so every registration must be
     * paired with the unregister in onPause.
     */
    private void registerStatusBarReceiver() {
        this.statusBarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                McsLog.i(ColorStatusBarResponseActivity.this.tag, "The broadcast receiever was registered successfully and receives the broadcast");
                ColorStatusBarResponseActivity.this.onStatusBarClicked();
                // The timestamp is logged after onStatusBarClicked returns, so it marks when the
                // handler finished.
                McsLog.i(ColorStatusBarResponseActivity.this.tag, "onStatusBarClicked is called at time :" + System.currentTimeMillis());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calvofen.clicktop");
        registerReceiver(this.statusBarReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.statusBarReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerStatusBarReceiver();
    }

    /**
     * Does nothing here; subclasses override it to react to the broadcast.
     */
    public void onStatusBarClicked() {
    }
}
