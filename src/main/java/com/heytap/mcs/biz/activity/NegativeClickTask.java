/*
 * Records a refusal: it disables notifications for the package for the current user, logs the
 * "notification_popup_window_no" event and stores -1 as the package's alert status.
 */
package com.heytap.mcs.biz.activity;

import com.heytap.mcs.biz.statistics.util.StatisticUtil;
import com.heytap.mcs.taldalor.mmkv.EnvConfigStore;

import taldalor.api.AlertStatusKeys;

public class NegativeClickTask implements Runnable {

    public final NegativeClickListener listener;

    public NegativeClickTask(NegativeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.saveAllowance(listener.context, listener.packageName, false);
        StatisticUtil.statisticNotificationDialog(listener.activity.getApplicationContext(), listener.packageName, "notification_popup_window_no");
        String key = AlertStatusKeys.getAlertStatusKey(listener.packageName, listener.activity.getApplicationContext());
        // -1 marks a refusal, against 1 from PositiveClickTask and 0 when the dialog closes
        // without a click.
        EnvConfigStore.getInstance().putAlertInt(key, -1);
    }
}
