/*
 * Records consent: it enables notifications for the package for the current user, logs the
 * "notification_popup_window_yes" event and stores 1 as the package's alert status.
 */
package com.heytap.mcs.biz.activity;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;

import taldalor.api.AlertStatusKeys;

public class PositiveClickTask implements Runnable {
    public final PositiveClickListener listener;

    public PositiveClickTask(PositiveClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.saveAllowance(listener.context, listener.packageName, true);
        StatisticUtil.statisticNotificationDialog(listener.activity.getApplicationContext(), listener.packageName, "notification_popup_window_yes");
        String key = AlertStatusKeys.getAlertStatusKey(listener.packageName, listener.activity.getApplicationContext());
        // The alert key is built from the package name and the application context, and it is the
        // same key that the other outcomes write to.
        EnvConfigStore.getInstance().putAlertInt(key, 0x1);
    }
}
