/*
 * Listens for the config-update success broadcast. When the broadcast's update list names
 * SYS_MCS_CONFIG, it hands the same intent on to RomUpdateConfigService, so the work happens
 * outside the receiver.
 */
package com.heytap.mcs.config;

import packageutil.PackageHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.McsLog;

import java.util.List;
import java.util.Objects;

public class RomUpdateConfigReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        PackageHelper.isSameApp(context.getPackageName(), context.getPackageName());
        String action = intent.getAction();
        if (McsLog.isLogEnabled()) {
            McsLog.warn("RomUpdateConfigReceiver action = " + action);
        }
        if (Objects.equals(action, "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")) {
            List<String> stringArrayListExtra = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
            // A missing list, an empty list or one without SYS_MCS_CONFIG ends here without
            // starting the service.
            if (stringArrayListExtra == null || stringArrayListExtra.isEmpty() || !stringArrayListExtra.contains("SYS_MCS_CONFIG")) {
                return;
            }
            // Retargeting the received intent keeps its action and extras, so the service sees the
            // same success action it checks for.
            intent.setClass(context, RomUpdateConfigService.class);
            context.startService(intent);
        }
    }
}
